package com.ibm.vxi.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a <code>RandomAccessFile</code> at its file pointer. Closing the
 * stream leaves the file open.
 */
public class RandomAccessOutputStream extends OutputStream {

    private final RandomAccessFile raf;

    public RandomAccessOutputStream(RandomAccessFile raf) {
        this.raf = raf;
    }

    public void write(int b) throws IOException {
        raf.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        raf.write(b, off, len);
    }

    public void close() {
    }
}
