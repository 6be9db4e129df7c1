package com.ibm.vxi.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a <code>RandomAccessFile</code> from its file pointer. Closing the
 * stream leaves the file open.
 */
public class RandomAccessInputStream extends InputStream {

    private final RandomAccessFile raf;

    public RandomAccessInputStream(RandomAccessFile raf) {
        this.raf = raf;
    }

    public int read() throws IOException {
        return raf.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return raf.read(b, off, len);
    }

    public void close() {
    }
}
