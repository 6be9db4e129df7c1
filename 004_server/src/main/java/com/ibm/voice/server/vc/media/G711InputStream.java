package com.ibm.voice.server.vc.media;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Class to filter sources to convert wrapped mediaType of audio/x-alaw-basic
 * or audio/x-wav to raw audio bytes in the specified encoding.
 * 
 */

abstract class G711InputStream extends AudioFilterInputStream implements
        G711Constants {

    /**
     * Constructor
     * 
     * @param inputStream
     *            The InputStream to filter.
     * @param mediaType
     *            The media type of the InputStream:
     *            <ul>
     *            <li>audio/x-alaw-basic</li>
     *            <li>audio/x-wav</li>
     *            </ul>
     * @param encodingFilter
     *            The raw audio encoding of the filtered InputStream (WAV format tag: 6 A-law, 7 mu-law)
     */
    public G711InputStream(InputStream inputStream, String mediaType,
            int encodingFilter) {
        super(inputStream, mediaType);
        this.in = inputStream;
        this.mediaType = mediaType;
        this.encodingFilter = encodingFilter;
        chunkIDdataPos = -1;
        auHeaderSize = -1;
        headerParsed = false;
        convertEncoding = false;
        bytesRead = 0;
        if (encodingFilter == 6
                && (mediaType != null && mediaType.equals("audio/x-wav")))
            convertEncoding = true;
        else if (encodingFilter == 7
                && (mediaType != null && mediaType.equals("audio/x-alaw-basic")))
            convertEncoding = true;
        headerBuffer = ByteBuffer.wrap(new byte[Integer.getInteger(
                "wavheader.size", 100).intValue()]);
    }

    /**
     * Reads the next byte of data from this input stream. The value byte is
     * returned as an <code>int</code> in the range <code>0</code> to
     * <code>255</code>. If no byte is available because the end of the stream
     * has been reached, the value <code>-1</code> is returned. This method
     * blocks until input data is available, the end of the stream is detected,
     * or an exception is thrown.
     * 
     * @return the next byte of data, or <code>-1</code> if the end of the
     *         stream is reached.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     */
    public int read() throws IOException {
        int b = -1;
        if (!headerParsed) {
            if ("audio/x-alaw-basic".equals(mediaType) || "audio/basic".equals(mediaType)) {
                while (!parseAUHeader(b = in.read()))
                    ;
                b = nextAfterHeader();
            } else if ("audio/x-wav".equals(mediaType)) {
                while (!parseWAVHeader(b = in.read()))
                    ;
                b = nextAfterHeader();
            } else {
                b = sniff();
            }
        } else if (headerBuffer.hasRemaining()) {
            b = ((int) headerBuffer.get() & 0xff);
        } else
            b = in.read();
        if (sampleDataSize != -1 && ++bytesRead > sampleDataSize)
            b = -1;
        switch (b) {
        case -1:
            break;
        default:
            b = convertEncoding(b);
            break;
        }
        return b;
    }

    /**
     * Reads some number of bytes from the input stream and stores them into the
     * buffer array <code>b</code>. The number of bytes actually read is
     * returned as an integer. This method blocks until input data is available,
     * end of file is detected, or an exception is thrown.
     * 
     * 
     * @param b
     *            the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or <code>-1</code>
     *         is there is no more data because the end of the stream has been
     *         reached.
     * @exception IOException
     *                if an I/O error occurs.
     * @see java.io.FileInputStream#read(byte[], int, int)
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads up to <code>len</code> bytes of data from the input stream into
     * an array of bytes. An attempt is made to read as many as <code>len</code>
     * bytes, but a smaller number may be read. The number of
     * bytes actually read is returned as an integer.
     * 
     * This method blocks until input data is available, end of file is detected,
     * or an exception is thrown.
     * 
     * 
     * @param b
     *            the buffer into which the data is read.
     * @param off
     *            the start offset of the data.
     * @param len
     *            the maximum number of bytes read.
     * @return the total number of bytes read into the buffer, or <code>-1</code>
     *         if no byte was read.
     * @exception IOException
     *                if an I/O error occurs.
     * @see java.io.FileInputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len) throws IOException {
        int bB;
        int ct = 0;
        for (int i = off; i < len + off; i++) {
            if ((bB = read()) == -1)
                break;
            b[i] = (byte) bB;
            ct++;
        }
        if (ct == 0)
            ct = -1;
        return ct;
    }

    int convertEncoding(int b) {
        if (convertEncoding) {
            switch (encodingFilter) {
            case 7:
                b = a8tou8_lut[(byte) b & 0xff];
                break;
            case 6:
                b = u8toa8_lut[(byte) b & 0xff];
                break;
            default:
                break;
            }
        }
        return b;
    }

    boolean parseWAVHeader(int b) {
        if (headerBuffer.hasRemaining()) {
            byte b1 = (byte) b;
            headerBuffer.put(b1);
            int pos = headerBuffer.position();
            if (pos >= 35) {
                byte b4 = headerBuffer.get(pos - 4);
                byte b3 = headerBuffer.get(pos - 3);
                byte b2 = headerBuffer.get(pos - 2);
                if (chunkIDdataPos == -1) {
                    if (b4 == 'd' && b3 == 'a' && b2 == 't' && b1 == 'a') {
                        chunkIDdataPos = pos;
                    }
                } else if (pos == chunkIDdataPos + 4) {
                    sampleDataSize = ((b1 & 0xff) << 24)
                            | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 8)
                            | (b4 & 0xff);
                    int compressionCode = headerBuffer.get(20)
                            | headerBuffer.get(21);
                    convertEncoding = compressionCode != encodingFilter;
                    headerBuffer.limit(pos);// header consumed, nothing left to replay
                    headerBuffer.position(pos);
                    headerParsed = true;
                }
            }
        } else {
            replayHeader(b);
        }
        return headerParsed;
    }

    boolean parseAUHeader(int b) {
        if (headerBuffer.hasRemaining()) {
            byte b1 = (byte) b;
            headerBuffer.put(b1);
            int pos = headerBuffer.position();
            if (pos == 24) {
                byte bb0 = headerBuffer.get(pos - 24);
                byte bb1 = headerBuffer.get(pos - 23);
                byte bb2 = headerBuffer.get(pos - 22);
                byte bb3 = headerBuffer.get(pos - 21);
                if (bb0 == '.' && bb1 == 's' && bb2 == 'n' && bb3 == 'd') {
                    auHeaderSize = ((headerBuffer.get(pos - 20) & 0xff) << 24)
                            | ((headerBuffer.get(pos - 19) & 0xff) << 16)
                            | ((headerBuffer.get(pos - 18) & 0xff) << 8)
                            | (headerBuffer.get(pos - 17) & 0xff);
                    int encoding = ((headerBuffer.get(pos - 12) & 0xff) << 24)
                            | ((headerBuffer.get(pos - 11) & 0xff) << 16)
                            | ((headerBuffer.get(pos - 10) & 0xff) << 8)
                            | (headerBuffer.get(pos - 9) & 0xff);
                    convertEncoding = ((encodingFilter == 7) && (encoding == 27))
                            || ((encodingFilter == 6) && (encoding == 1));
                    if (auHeaderSize == 24) {
                        headerBuffer.limit(pos);
                        headerBuffer.position(pos);
                        headerParsed = true;
                    }
                }
            } else if (auHeaderSize != -1 && pos == auHeaderSize) {
                headerBuffer.limit(pos);
                headerBuffer.position(pos);
                headerParsed = true;
            }
        } else {
            replayHeader(b);
        }
        return headerParsed;
    }

    private void replayHeader(int b) {
        headerBuffer.flip();
        ByteBuffer replay = ByteBuffer.allocate(headerBuffer.remaining() + 1);
        replay.put(headerBuffer);
        if (b != -1)
            replay.put((byte) b);
        replay.flip();
        headerBuffer = replay;
        headerParsed = true;
    }

    private int nextAfterHeader() throws IOException {
        if (headerBuffer.hasRemaining())
            return ((int) headerBuffer.get() & 0xff);
        return in.read();
    }

    int sniff() throws IOException {
        int b = -1;
        byte[] buf = new byte[4];
        for (int i = 0; i < 4; i++)
            buf[i] = (byte) in.read();
        headerBuffer.put(buf);
        if (buf[0] == '.' && buf[1] == 's' && buf[2] == 'n' && buf[3] == 'd') {
            while (!parseAUHeader(b = in.read()))
                ;
            b = nextAfterHeader();
        } else if (buf[0] == 'R' && buf[1] == 'I' && buf[2] == 'F'
                && buf[3] == 'F') {
            while (!parseWAVHeader(b = in.read()))
                ;
            b = nextAfterHeader();
        } else {
            headerBuffer.flip();
            headerBuffer.limit(buf.length);
            headerParsed = true;
            b = (int) headerBuffer.get() & 0xff;
        }
        return b;
    }

    private String mediaType;
    private InputStream in;
    private boolean headerParsed;
    private ByteBuffer headerBuffer;
    private int sampleDataSize = -1;
    private int chunkIDdataPos;
    private int bytesRead;
    private int encodingFilter;
    private boolean convertEncoding;
    private int auHeaderSize = -1;
}
