package com.ibm.voice.server.vc.media;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

abstract class G711OutputStream extends AudioFilterOutputStream implements
        G711Constants {
    private static final String CNAME = "G711OutputStream";

    OutputStream out = null;
    String mediaType = null;
    boolean headerParsed = false;
    ByteBuffer headerBuffer = null;
    int chunkIDdataPos = -1;
    int encodingFilter = -1;
    boolean convertEncoding = false;

    public G711OutputStream(OutputStream outputStream, String mediaType,
            int encodingFilter) {
        super(outputStream, mediaType);
        this.out = outputStream;
        this.mediaType = mediaType;
        this.encodingFilter = encodingFilter;
        if (encodingFilter == 6
                && (mediaType != null && mediaType.equals("audio/basic"))) {
            convertEncoding = true;
        } else if (encodingFilter == 7
                && (mediaType != null && mediaType.equals("audio/x-alaw-basic")))
            convertEncoding = true;
    }

    /**
     * Writes the specified byte to this output stream. The general contract for
     * <code>write</code> is that one byte is written to the output stream.
     * The byte to be written is the eight low-order bits of the argument
     * <code>b</code>. The 24 high-order bits of <code>b</code> are ignored.
     * <p>
     * For a mediaType other than audio/basic or audio/x-alaw-basic, the bytes
     * are first parsed as a WAV header; once the header is complete, the
     * following bytes are converted as necessary and written. It processes in
     * a streaming fasion, writing the output converted character as it is
     * input.
     * </p>
     * If the mediaType is one of the following:
     * <ul>
     * <li>audio/basic</li>
     * <li>audio/x-alaw-basic</li>
     * </ul>
     * no header is parsed and each byte is converted as necessary and written
     * directly to the output stream.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     * 
     * @see java.io.FilterOutputStream#out
     */

    public void write(int b) throws IOException {
        if ("audio/basic".equals(mediaType) || "audio/x-alaw-basic".equals(mediaType)) {
            b = convertEncoding(b);
            out.write(b);
        } else if (!headerParsed) {
            if (parseWAVHeader(b)) {
                while (headerBuffer.hasRemaining()) {
                    b = convertEncoding(headerBuffer.get());
                    out.write(b);
                }
            }
        } else {
            b = convertEncoding(b);
            out.write(b);
        }
    }

    /**
     * Writes <code>b.length</code> bytes from the specified byte array to
     * this output stream. The general contract for <code>write(b)</code> is
     * that it should have exactly the same effect as the call
     * <code>write(b, 0, b.length)</code>.
     * <p>
     * See write(int) for a description of the conversion.
     * 
     * @param b
     *            the data.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     * 
     * @see java.io.FilterOutputStream#write(byte[], int, int)
     */

    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes <code> len </code> bytes from the specified byte array starting
     * at offset <code> off </code> to this wrapped output stream. The general
     * contract for write(b, off, len) is that some of the bytes in the array
     * <code>b</code> are written to the output stream in order; element
     * <code>b[off]</code> is the first byte written and
     * <code>b[off+len-1]</code> is the last byte written by this operation.
     * This operation repeatedly calls on the single byte write method.
     * 
     * <p>
     * See write(int) for a narrative description of the conversion.
     * 
     * @param b
     *            the data.
     * @param off
     *            the start offset in the data.
     * @param len
     *            the number of bytes to write.
     * 
     * @exception IOException
     *                if an I/O error occurs.
     */

    public void write(byte b[], int off, int len) throws IOException {
        for (int i = off; i < len + off; i++) {
            write(b[i]);
        }
    }

    int convertEncoding(int b) {
        if (convertEncoding) {
            switch (encodingFilter) {
            case 6:
                b = a8tou8_lut[(byte) b & 0xff];
                break;
            case 7:
                b = u8toa8_lut[(byte) b & 0xff];
                break;
            default:
                break;
            }
        }
        return b;
    }

    boolean parseWAVHeader(int b) {
        if (headerBuffer == null)
            headerBuffer = ByteBuffer.wrap(new byte[Integer.getInteger(
                    "wavheader.size", 100).intValue()]);
        if (headerBuffer.hasRemaining()) {
            byte b1 = (byte) b;
            headerBuffer.put(b1);
            int pos = headerBuffer.position();
            if (pos >= 35) {
                if (chunkIDdataPos == -1) {
                    byte b4 = headerBuffer.get(pos - 4);
                    byte b3 = headerBuffer.get(pos - 3);
                    byte b2 = headerBuffer.get(pos - 2);
                    if (b4 == 'd' && b3 == 'a' && b2 == 't' && b1 == 'a') {
                        chunkIDdataPos = pos;
                    }
                } else if (pos == chunkIDdataPos + 4) {
                    int compressionCode = headerBuffer.get(20)
                            | headerBuffer.get(21);
                    if (compressionCode != encodingFilter)
                        convertEncoding = true;
                    headerBuffer.limit(pos);// header consumed, nothing left to replay
                    headerBuffer.position(pos);
                    headerParsed = true;
                }
            }
            if (!headerParsed && !headerBuffer.hasRemaining()) {
                headerBuffer.flip();
                headerParsed = true;
            }
        } else {
            headerBuffer.flip();
            headerParsed = true;
        }
        return headerParsed;
    }

}
