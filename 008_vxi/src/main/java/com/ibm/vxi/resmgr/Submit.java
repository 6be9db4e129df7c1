package com.ibm.vxi.resmgr;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Name/value pairs submitted with a fetch, url-encoded or as multipart form
 * data. Values are Strings or <code>FormData</code> (recordings).
 */
public class Submit {

    public static final int APPURLENC_VALUE = 1;
    public static final int APPMULTIP_VALUE = 2;
    public static final String APPURLENC_STRING = "application/x-www-form-urlencoded";
    public static final String APPMULTIP_STRING = "multipart/form-data";
    public static final String MESSAGE_BOUNDARY = "---------------------------vxi7d0a1b2c3d4e";

    /** A stream sent as a file part of a multipart submit. */
    public static class FormData {
        String mediaType;
        InputStream inputStream;

        public FormData(InputStream in) {
            this(in, null);
        }

        /** The media type is taken from the file name's extension. */
        public FormData(InputStream in, String filename) {
            inputStream = in;
            mediaType = filename != null ? URLConnection.guessContentTypeFromName(filename) : null;
            if (mediaType == null)
                mediaType = "application/octet-stream";
        }
    }

    Map namesAndValues;
    int mediaType;
    private int method = FetchProperties.GET;

    public Submit(int mediaType, Map namesAndValues) {
        this.mediaType = mediaType;
        this.namesAndValues = namesAndValues;
    }

    public void setRequestMethod(int method) {
        this.method = method;
    }

    public int getRequestMethod() {
        return method;
    }

    /** Returns the pairs as "a=b&amp;c=d", encoded in the given charset. */
    public String getEncodedStr(String charset) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        if (namesAndValues != null) {
            for (Iterator it = namesAndValues.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), charset)).append('=');
                sb.append(URLEncoder.encode(String.valueOf(e.getValue()), charset));
            }
        }
        return sb.toString();
    }

    public String toString() {
        return "[Submit (mediaType=" + mediaType + ")(method=" + method + ")(namesAndValues="
            + namesAndValues + ")]";
    }
}
