/*
 * Turns a received body back into a Java object: decode checks the content-encoding name, and
 * gzipDecoding unzips the bytes and deserializes one object under the BODY_CLASSES filter.
 */
package com.ibm.voice.server.common.message.vxmlev;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

/**
 *
 * Static class implementing the decoding algorithms for reading in
 * Java serialized objects.
 *
 */
public class ObjectDecoder {

    /** A received body holds plain values: strings, numbers and collections; no other class is read. */
    static final ObjectInputFilter BODY_CLASSES =
        ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*");

    public static Object decode(byte body[], String contentEncoding)
        throws IOException, UnsupportedEncodingException, ClassNotFoundException {
        // Only "gzip", the name ObjectEncoder.getEncoding returns, is handled; any other value
        // throws UnsupportedEncodingException.
        if (contentEncoding.equals("gzip")) {
            return gzipDecoding(body);
        }
        throw new UnsupportedEncodingException(
            "Encoding not supported: " + contentEncoding);
    }

    private static Object gzipDecoding(byte body[])
        throws IOException, ClassNotFoundException {
        Object object = null;

        ByteArrayInputStream bais = new ByteArrayInputStream(body);
        GZIPInputStream gzis = null;
        ObjectInputStream ois = null;

        try {
            gzis = new GZIPInputStream(bais);
            ois = new ObjectInputStream(gzis);
            // The filter must be set before readObject; with it in place, classes outside
            // java.lang and java.util are rejected with an InvalidClassException.
            ois.setObjectInputFilter(BODY_CLASSES);
            object = ois.readObject();
        }
        finally {
            // The streams are closed even when reading fails, and the IOException or
            // ClassNotFoundException still propagates.
            if (ois != null) {
                ois.close();
            }
            if (gzis != null) {
                gzis.close();
            }
        }
        return object;
    }

}
