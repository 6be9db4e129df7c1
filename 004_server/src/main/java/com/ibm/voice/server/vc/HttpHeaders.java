package com.ibm.voice.server.vc;

/**
 * This class provides the parsed HTTP header fields and then retrieves the parsed object.
 */
public interface HttpHeaders {
    /**
     * HTTP header - Cache-Control
     */
    public static final String CACHE_CONTROL = "Cache-Control";
    /**
     * HTTP header - Date
     */
    public static final String DATE = "Date";
    /**
     * HTTP header - Content-Type
     */
    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * HTTP header - Expires
     */
    public static final String EXPIRES = "Expires";
    /**
     * HTTP header - Last-Modified
     */
    public static final String LAST_MODIFIED = "Last-Modified";

    /**
     * returns HTTP header value based on header parameter.
     *
     * @return String HTTP header value
	 */
    public String get(String header);
}
