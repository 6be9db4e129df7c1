/*
 * InflaterInputStream that tallies the decompressed bytes returned by its array read, exposed
 * through getCount.
 */
package com.ibm.vxi.cachemgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Inflating input stream that counts the uncompressed bytes read.
 */
final class ProxyInflaterInputStream extends InflaterInputStream {

    private long count = 0;

    ProxyInflaterInputStream(InputStream in) {
        super(in);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // End of stream returns -1, so only positive counts are added.
        if (n > 0)
            count += n;
        return n;
    }

    long getCount() {
        return count;
    }
}
