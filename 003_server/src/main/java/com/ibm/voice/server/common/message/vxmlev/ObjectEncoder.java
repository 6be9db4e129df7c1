package com.ibm.voice.server.common.message.vxmlev;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 *
 * Static class implementing the encoding algorithms used to
 * serialize Java objects.
 *
 */
public class ObjectEncoder {

    /**
     * Returns a string indicating the type of encoding being used.
     * The client must insert the string as a header such that the server
     * will be able to decode the message.
     * @return a String indicating the appropriate encoding format
     */
    public static String getEncoding() {
        return "gzip";
    }

    /**
     * Encodes the object to a byte array.
     * @param object is the object to serialize and return
     * @return the serialized object in a byte array
     * @throws IOException if writing the object to a byte stream fails
     */
    public static byte[] encode(Object object) throws IOException {
        ObjectOutputStream oos = null;
        GZIPOutputStream gzipos = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();
            gzipos = new GZIPOutputStream(baos);
            oos = new ObjectOutputStream(gzipos);
            oos.writeObject(object);
        }
        finally {
            if (oos != null) {
                oos.close();
            }
            if (gzipos != null) {
                gzipos.close();
            }
        }
        return baos.toByteArray();
    }

}
