/*
 * Strings of the VXMLEV protocol: method names that open a request start line, header names, media
 * types read by the body parsers, and status texts placed in responses. VXMLEVMessage builds
 * request start lines as method, sequence number and VERSION, and response lines as VERSION,
 * sequence number and an EC_ value.
 */
package com.ibm.voice.server.common.message.vxmlev;

/**
 *
 * Defines constants for standard header field names, methods, etc.
 */
public interface Constants {

    /**
     * Defines "VXMLEV/1.0".
     */
    public static final String VERSION = "VXMLEV/1.0";

    /*
     * Misc message related strings
     */

    /** The message header body separator, "\r\n". */
    public static final String SEPARATOR_CRLF = "\r\n";

    /*
     * Method names
     */
    public static final String METH_RUNNING = "VXML-RUNNING";
    public static final String METH_STOPPED = "VXML-STOPPED";
    public static final String METH_ERROR = "VXML-ERROR";
    public static final String METH_TURN_OUTPUT = "VXML-TURN-OUTPUT";
    public static final String METH_TURN_INPUT = "VXML-TURN-INPUT";
    public static final String METH_DOC_LOADED = "VXML-DOC-LOADED";
    public static final String METH_DOC_UNLOADED = "VXML-DOC-UNLOADED";
    public static final String METH_DBG_BREAKPOINT = "VXML-DBG-BREAKPOINT";
    public static final String METH_LOG = "VXML-LOG";
    public static final String METH_DBG_RESUME = "VXML-DBG-RESUME";
    public static final String METH_DBG_GET_PNAMES = "VXML-DBG-GET-PROPERTY-NAMES";
    public static final String METH_DBG_EVALUATE = "VXML-DBG-EVALUATE";

    /*
     * Header names
     */
    public static final String HEADER_CONTENT_LOCATION = "content-location";
    /**
     * VXMLEVMessage reads this to decide whether a body exists; an absent header or a value of 0
     * means there is none.
     */
    public static final String HEADER_CONTENT_LENGTH = "content-length";
    /**
     * Holds the ObjectEncoder name "gzip", the only value ObjectDecoder accepts.
     */
    public static final String HEADER_CONTENT_ENCODING = "content-encoding";
    public static final String HEADER_URI = "uri";
    public static final String HEADER_ELEMENT = "element";
    
    public static final String HEADER_ERRORCAUSE = "cause";
    public static final String HEADER_ADDTLINFO = "additional-info";
    
    public static final String HEADER_BREAKPOINTS = "breakpoints";
    public static final String HEADER_RESULT = "result";
    
    public static final String HEADER_GRAMMARS = "grammars";

    /*
     * Media types
     */
    public static final String MEDIA_VXMLEV = "x-application/ibm-vxmlev";
    /**
     * Only MEDIA_TEXT and MEDIA_JAVA have a registered ContentParser, so a received body of any
     * other media type fails with ParseException.
     */
    public static final String MEDIA_VXML = "application/voicexml+xml";
    public static final String MEDIA_TEXT = "text/plain";
    public static final String MEDIA_JAVA = "x-application/ibm-serial-java";

    /*
     * Status codes
     */
    public static final String EC_OK = "200 OK";
    /**
     * createResponse appends this after the version and sequence number, giving a line such as
     * "VXMLEV/1.0 42 200 OK".
     */
    public static final String EC_ERROR = "400 ERROR";

}
