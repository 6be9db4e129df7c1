package com.ibm.voice.server.common.message;

public interface MessageConstants { 

    /**
     * Unknown message.
     */
    public static final int UNKNOWN = -1;

    /**
     * Request Message.
     */
    public static final int REQUEST = 0;

    /**
     * Response Message.
     */
    public static final int RESPONSE = 1;

    /**
     * Event Message.
     */
    public static final int EVENT = 2;

    public static final String HEADER_CONTENT_TYPE = "content-type";

    /**
     * Text/Plain header value
     */
    public static final int TEXT_PLAIN = 0;
   
    /**
     * Body content type is SSML header value
     */
    public static final int APPLICATION_SYNTH_SSML = 1;

    /**
     * Text/uri-list header value
     */
    public static final int TEXT_URI_LIST = 2;

    /**
     * Multipart/mixed header value
     */
    public static final int MULTI_PART = 3;

    /**
     * Audio header value
     */
    public static final int AUDIO = 4;

    /**
     * ABNF grammar
     */
    public static final int ABNF_GRAMMAR = 5;

    /**
     * XML grammar
     */
    public static final int XML_GRAMMAR = 6;

    /**
     * APPLICATION_NSLML header value
     */
    public static final int APPLICATION_NSLML = 7;

    public static final String[] MIME_TYPES = {"text/plain",
					       "application/synthesis+ssml",
					       "text/uri-list",
					       "multipart/mixed",
					       "audio/",
					       "application/grammar",
					       "application/grammar+xml",
					       "application/x-nlsml"};

    public static final long INVALID_REQUEST_ID = -1;
}
