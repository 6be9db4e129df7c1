/*
 * Copies every byte read into a memory buffer. When the underlying stream first reports end, it
 * decodes the buffer in the encoding named by the document's XML declaration and logs it at
 * priority 128. Logging happens once, because the buffer is then dropped and later reads neither
 * copy nor log.
 */
package com.ibm.vxi.utils;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Input stream that passes an XML document through and writes it to the
 * log (priority 128) when its end is reached.
 */
public class XMLPrintFilter extends FilterInputStream {

    private ByteArrayOutputStream copy = new ByteArrayOutputStream(1024);

    public XMLPrintFilter(InputStream in) {
        super(in);
    }

    public int read() throws IOException {
        int b = super.read();
        if (b == -1)
            print();
        else if (copy != null)
            copy.write(b);
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n == -1)
            print();
        else if (copy != null)
            copy.write(b, off, n);
        return n;
    }

    private void print() {
        if (copy == null)
            return;
        byte[] doc = copy.toByteArray();
        // Nulling the buffer stops further copying and makes later end-of-stream reads return
        // early.
        copy = null;
        String text;
        try {
            text = new String(doc, computeEncoding(doc));
        } catch (UnsupportedEncodingException e) {
            // An encoding name the runtime does not support falls back to the platform default
            // charset.
            text = new String(doc);
        }
        SystemLogger.getLogger().log(128, text);
    }

    /**
     * Returns the encoding named in the XML declaration at the start of
     * <code>prolog</code>, or "UTF-8" if there is none.
     */
    public static String computeEncoding(byte[] prolog) {
        String s;
        try {
            // ISO-8859-1 maps each byte to one char, so an ASCII declaration can be read before
            // the real encoding is known.
            s = new String(prolog, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return "UTF-8";
        }
        int start = s.indexOf("<?xml");
        int end = s.indexOf("?>");
        // Only the first "?>" counts; if an earlier processing instruction ends before "<?xml",
        // the result is UTF-8.
        if (start < 0 || end < start)
            return "UTF-8";
        s = s.substring(start, end);
        int i = s.indexOf("encoding");
        if (i < 0)
            return "UTF-8";
        i = s.indexOf('=', i);
        if (i < 0)
            return "UTF-8";
        // For <?xml version="1.0" encoding='ISO-8859-1'?>, the substring stops before "?>",
        // leaving 'ISO-8859-1' here. The opening quote is found again at index 11, so ISO-8859-1
        // is returned.
        s = s.substring(i + 1).trim();
        if (s.length() < 2)
            return "UTF-8";
        char q = s.charAt(0);
        int j = s.indexOf(q, 1);
        if ((q != '"' && q != '\'') || j < 0)
            return "UTF-8";
        return s.substring(1, j);
    }
}
