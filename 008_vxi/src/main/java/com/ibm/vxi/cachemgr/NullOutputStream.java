package com.ibm.vxi.cachemgr;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Output stream that only counts the bytes written to it.
 */
final class NullOutputStream extends OutputStream {

    private long count = 0;

    public void write(int b) {
        count++;
    }

    public void write(byte[] b, int off, int len) {
        count += len;
    }

    /**
     * Returns the serialized size of a cache object.
     */
    static long getLength(CacheObject co) {
        NullOutputStream nos = new NullOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(nos);
            oos.writeObject(co);
            oos.flush();
        } catch (IOException e) {
            // not serializable: count what was written
        }
        return nos.count;
    }
}
