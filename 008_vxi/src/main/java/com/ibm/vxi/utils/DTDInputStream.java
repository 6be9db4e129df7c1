/*
 * Wraps a VoiceXML byte stream and, when no DOCTYPE declaration comes before the <vxml tag,
 * inserts one just before that tag. The 2.1 DTD is chosen when the tag text names version 2.1, and
 * the 2.0 DTD otherwise. The constructor reads the start of the stream into a growing buffer until
 * processProlog finds the <vxml tag or a <!DOCTYPE, or the input ends. read() then replays that
 * buffer through readHeader, inserting the doctype characters at the found offset, and after the
 * buffer is used up passes each read straight to the wrapped stream. Bulk reads and skips use the
 * inherited InputStream methods, which call read() one byte at a time.
 */
package com.ibm.vxi.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;

public class DTDInputStream extends InputStream {

    public static final String DTDNAME_20 = "vxml20-1115.dtd";

    public static final String DTDNAME_21 = "vxml21-0728.dtd";

    // Characters to add to the doctype if there is no dtd specified in
    // the document
    private static final String DOCTYPE_PI = "<!DOCTYPE vxml SYSTEM \"";

    private static final String END_XML = "\">";

    /**
     * Doctype used by the public constructor, set to the 2.0 entry by the static block.
     */
    private static CharBuffer DEFAULT_DOCTYPE = null;

    /**
     * Maps a version string to the full doctype text; this class reads the buffers only by
     * absolute index or length, so their positions stay at zero while instances share them.
     */
    public static HashMap DOCTYPES = new HashMap(2);
    static {
        DOCTYPES.put("2.0", CharBuffer.wrap(DOCTYPE_PI + DTDNAME_20
                + END_XML));
        DOCTYPES.put("2.1", CharBuffer.wrap(DOCTYPE_PI + DTDNAME_21
                + END_XML));
        DEFAULT_DOCTYPE = (CharBuffer) DOCTYPES.get("2.0");
    };

    // initial size of the buffer holding the document header
    private static final int MAX_HEADER_LEN = 128;

    // The incoming document
    private InputStream in;

    // offset in document where the doctype must be inserted
    private int offset;

    // Used for detecting doctype declaration
    private ByteBuffer header;

    /**
     * Set once the buffered start of the stream has been fully returned; from then on read() goes
     * straight to the wrapped stream.
     */
    private boolean headerDone;

    /**
     * Count of bytes returned by readHeader so far, inserted doctype characters included; it
     * decides whether the next byte comes from the doctype or from the header.
     */
    private int headerPos;

    // doctype to insert and its length
    private CharBuffer doctype;

    private int doctype_len;

    /**
     * True while the scan is inside an XML comment; it is a field so that a comment still open at
     * the end of one buffer fill carries over to the next processProlog call.
     */
    private boolean incomment;

    // error raised while reading the document header
    private IOException headerError;

    public DTDInputStream(InputStream in) {
        this(in, DEFAULT_DOCTYPE);
    }

    /**
     * All header scanning happens here; a read failure is stored and rethrown by read instead of
     * escaping the constructor. doctype must be non-null, since its length is taken at once.
     */
    protected DTDInputStream(InputStream instream, CharBuffer doctype) {

        in = instream;
        this.doctype = doctype;
        doctype_len = doctype.length();
        headerDone = false;
        headerPos = 0;
        incomment = false;

        ReadableByteChannel chan = Channels.newChannel(in);
        header = ByteBuffer.allocate(MAX_HEADER_LEN);

        // There are two values returned by processProlog()
        // indicating it has not yet found the <vxml> tag.
        offset = -2; // for not found - don't have enough data yet.
        int inSz = 0;
        try {
            int maxmult = 1;
            int prevpos = 0;
            // Each pass reads into the free space after the bytes already held, then rescans from
            // one byte before where the last scan stopped, because processProlog leaves its last
            // nine bytes unscanned. On -2 the data moves into a buffer one MAX_HEADER_LEN larger
            // (128, 256, 384 bytes). The loop also ends when a read returns 0 or -1.
            do {
                inSz = chan.read(header);
                header.flip();
                if (prevpos > 0)
                    header.position(prevpos - 1);
                offset = processProlog(header);
                if (offset == -2) {
                    prevpos = header.position();
                    header.rewind();
                    ByteBuffer sb = header;
                    maxmult += 1;
                    header = ByteBuffer.allocate(MAX_HEADER_LEN * maxmult);
                    // rewind set the position to 0 and kept the old limit, so put copies exactly
                    // the bytes read so far and leaves the new position after them for the next
                    // read.
                    header = header.put(sb);
                }
            } while (offset == -2 && inSz > 0);
        } catch (IOException ex) {
            headerError = ex;
        }
        // without <vxml or <!DOCTYPE the buffer is still being filled
        if (offset == -2)
            header.flip();
        else
            header.rewind();
    }

    public final int read() throws IOException {
        if (!headerDone)
            return readHeader();
        else
            return in.read();
    }

    /**
     * The inherited method calls read() for each byte, so bulk reads also receive the inserted
     * doctype.
     */
    public final int read(byte[] b) throws IOException {
        return super.read(b);

    }

    public final int read(byte[] b, int off, int len) throws IOException {
        return super.read(b, off, len);
    }

    public final long skip(long n) throws IOException {
        return super.skip(n);
    }

    /**
     * Header length plus doctype length, less the bytes readHeader has already returned, counts
     * what is still buffered.
     */
    public final int available() throws IOException {
        return in.available() + header.limit() + doctype_len - headerPos;
    };

    public final void close() throws IOException {
        in.close();
    };

    public final void mark(int readlimit) {
        super.mark(readlimit);
    };

    /**
     * The inherited reset throws IOException, which matches markSupported returning false.
     */
    public final void reset() throws IOException {
        super.reset();
    };

    public final boolean markSupported() {
        return false;
    };

    /**
     * Returns the index of the '<' of <vxml, -1 if a <!DOCTYPE comes first, or -2 if neither is
     * found. The scan stops with nine bytes left, so the eight-byte lookahead always fits in the
     * buffer.
     */
    private final int processProlog(ByteBuffer bb) {

        int offset = -2; // -2 - not found yet. -1 - doc type found.
        // 0 - valid location.

        byte barray[] = new byte[8]; // space to find String "!DOCTYPE"
        // or String "vxml"
        char ch = 0;
        int headerBytesFound = 0;

        while (bb.remaining() > 9) {
            ch = (char) (bb.get());
            headerBytesFound += 1;
            // Inside a comment only --> ends it, so tags inside comments are not matched.
            if (incomment) {
                if (ch == '-') {
                    int mark = bb.position();
                    if ((char) (bb.get()) == '-'
                            && (char) (bb.get()) == '>')
                    {
                        incomment = false;
                        headerBytesFound += 2;
                    } else
                        bb.position(mark);
                }
            } else if (ch == '<') {
                // Reads the eight bytes after '<' at once; for any other tag, such as <?xml, these
                // bytes are passed over.
                bb.get(barray);
                headerBytesFound += barray.length;
                if (barray[0] == 'v' && barray[1] == 'x' && barray[2] == 'm'
                        && barray[3] == 'l') {
                    // The position is past '<' plus eight bytes, so subtracting nine gives the
                    // index of '<': with '<' at 40, the position is 49 and offset is 40.
                    offset = bb.position() - barray.length - 1;
                    computeDoctypeFromVxmlVersion(bb);
                    break; // found vxml start
                } else if (barray[0] == '!' && barray[1] == 'D'
                        && barray[2] == 'O' && barray[3] == 'C'
                        && barray[4] == 'T' && barray[5] == 'Y'
                        && barray[6] == 'P' && barray[7] == 'E') // found doctype
                {
                    offset = -1;
                    break;
                } else if (barray[0] == '!' && barray[1] == '-'
                        && barray[2] == '-') {
                    incomment = true;
                    headerBytesFound -= (barray.length - 3);
                    // Steps back five of the eight lookahead bytes, so scanning resumes right
                    // after <!-- and a short comment such as <!--x--> can still end within those
                    // bytes.
                    bb.position(bb.position() - (barray.length - 3));
                }

            }
        }
        return offset;
    }

    /**
     * Looks after <vxml for '2' followed by .0 or .1 and switches the doctype to match. It stops
     * at the first '>', keeping the current doctype when the tag names no version.
     */
    private final void computeDoctypeFromVxmlVersion(ByteBuffer bb) {
        char ch;
        byte barray[] = new byte[2];
        while (bb.remaining() > 3) {
            ch = (char) (bb.get());
            if (ch == '2') {
                bb.get(barray);
                if (barray[0] == '.' && barray[1] == '0') {
                    doctype = (CharBuffer) DOCTYPES.get("2.0");
                    doctype_len = doctype.length();
                    break;
                } else if (barray[0] == '.' && barray[1] == '1') {
                    doctype = (CharBuffer) DOCTYPES.get("2.1");
                    doctype_len = doctype.length();
                    break;
                }
            } else if (ch == '>') {
                //Didn't set the VXML version on the doc header
                break;
            }
        }
    }

    /**
     * With offset 38 and a 40-character doctype, calls 0 to 37 return header bytes, calls 38 to 77
     * return doctype characters, and call 78 returns header byte 38, the '<' of <vxml. An offset
     * of -1 or -2 means nothing is inserted.
     */
    private final int readHeader() throws IOException {
        // A failure while reading the stream start in the constructor is rethrown on every call.
        if (headerError != null)
            throw headerError;
        int b = -1;
        if (headerPos >= offset && headerPos <= offset + doctype_len - 1
                && offset >= 0) {
            b = doctype.get(headerPos - offset);
        } else if (header.hasRemaining()) {
            // The mask keeps the value in 0 to 255, so a byte is never mistaken for the -1
            // end-of-stream value.
            b = header.get() & 0xFF;
        } else {
            headerDone = true;
            b = in.read();
        }
        headerPos += 1;
        return b;
    }

}
