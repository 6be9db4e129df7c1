package com.ibm.vxi.cachemgr;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Deflating output stream that counts the uncompressed bytes written.
 */
final class ProxyDeflaterOutputStream extends DeflaterOutputStream {

    private long count = 0;

    ProxyDeflaterOutputStream(OutputStream out) {
        super(out);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        count += len;
    }

    /** Writes the remaining compressed data to the underlying stream. */
    public void finish() throws IOException {
        super.finish();
        out.flush();
    }

    long getCount() {
        return count;
    }
}
