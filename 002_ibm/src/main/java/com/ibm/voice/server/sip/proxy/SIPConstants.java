package com.ibm.voice.server.sip.proxy;

/**
 * The SIPConstants interface defines the constants used by various <code>SIP<code>
 * classes Response codes and descriptions are based on RFC 3261.
 */

public interface SIPConstants {
    public static final String SIP = "SIP";
    public static final String USER_AGENT = "IBM WebSphere Voice Server";
    /** SIP protocol udp transport */
    public static final int UDP_TRANSPORT = 0;
    /** SIP protocol tcp transport */
    public static final int TCP_TRANSPORT = 1;
    /** default SIP port 5060 */
    public static final int PORT = 5060;
    /** maximum transmission unit */
    public static final int MAX_TRAN_UNIT = 65536;


    /** standard SIP response 100 */
    public static final int TRYING = 100;
    /** standard SIP response 180 */
    public static final int RINGING = 180;
    /** standard SIP response 181 */
    public static final int CALL_IS_BEING_FORWARDED = 181;
    /** standard SIP response 182 */
    public static final int QUEUED = 182;
    /** standard SIP response 200 */
    public static final int OK = 200;
    /** standard SIP response 300 */
    public static final int MULTIPLE_CHOICES = 300;
    /** standard SIP response 301 */
    public static final int MOVED_PERMANENTLY = 301;
    /** standard SIP response 302 */
    public static final int MOVED_TEMPORARILY = 302;
    /** standard SIP response 303 */
    public static final int SEE_OTHER = 303;
    /** standard SIP response 305 */
    public static final int USE_PROXY = 305;
    /** standard SIP response 380 */
    public static final int ALTERNATIVE_SERVICE = 380;
    /** standard SIP response 400 */
    public static final int BAD_REQUEST = 400;
    /** standard SIP response 401 */
    public static final int UNAUTHORIZED = 401;
    /** standard SIP response 402 */
    public static final int PAYMENT_REQUIRED = 402;
    /** standard SIP response 403 */
    public static final int FORBIDDEN = 403;
    /** standard SIP response 404 */
    public static final int NOT_FOUND = 404;
    /** standard SIP response 405 */
    public static final int METHOD_NOT_ALLOWED = 405;
    /** standard SIP response 406 */
    public static final int NOT_ACCEPTABLE = 406;
    /** standard SIP response 407 */
    public static final int PROXY_AUTHENTICATION_REQUIRED = 407;
    /** standard SIP response 408 */
    public static final int REQUEST_TIMEOUT = 408;
    /** standard SIP response 409 */
    public static final int CONFLICT = 409;
    /** standard SIP response 410 */
    public static final int GONE = 410;
    /** standard SIP response 411 */
    public static final int LENGTH_REQUIRED = 411;
    /** standard SIP response 413 */
    public static final int ENTITY_TOO_LARGE = 413;
    /** standard SIP response 414 */
    public static final int URI_TOO_LARGE = 414;
    /** standard SIP response 415 */
    public static final int UNSUPPORTED_MEDIA_TYPE = 415;
    /** standard SIP response 420 */
    public static final int BAD_EXTENSION = 420;
    /** standard SIP response 480 */
    public static final int TEMPORARILY_NOT_AVAILABLE = 480;
    /** standard SIP response 481 */
    public static final int CALL_LEG_OR_TRANSACTION_DOES_NOT_EXIST = 481;
    /** standard SIP response 482 */
    public static final int LOOP_DETECTED = 482;
    /** standard SIP response 483 */
    public static final int TOO_MANY_HOPS = 483;
    /** standard SIP response 484 */
    public static final int ADDRESS_INCOMPLETE = 484;
    /** standard SIP response 485 */
    public static final int AMBIGUOUS = 485;
    /** standard SIP response 486 */
    public static final int BUSY_HERE = 486;
    /** standard SIP response 500 */
    public static final int INTERNAL_SERVER_ERROR = 500;
    /** standard SIP response 501 */
    public static final int NOT_IMPLEMENTED = 501;
    /** standard SIP response 502 */
    public static final int BAD_GATEWAY = 502;
    /** standard SIP response 503 */
    public static final int SERVICE_UNAVAILABLE = 503;
    /** standard SIP response 504 */
    public static final int GATEWAY_TIME_OUT = 504;
    /** standard SIP response 505 */
    public static final int SIP_VERSION_NOT_SUPPORTED = 505;
    /** standard SIP response 600 */
    public static final int BUSY_EVERYWHERE = 600;
    /** standard SIP response 603 */
    public static final int DECLINE = 603;
    /** standard SIP response 604 */
    public static final int DOES_NOT_EXIST_ANYWHERE = 604;
    /** standard SIP response 606 */
    public static final int NOT_ACCEPTABLE_ANYWHERE = 606;
    /** standard SIP protocol version */
    public static final String VERSION = "SIP/2.0";
    /** definition of the status line */
    public static final String Status_Line = 
        "SIP-version SP Status-Code SP Reason-Phrase CRLF";
    /** definition of the request line */
    public static final String Request_Line =
        "Method SP Request-URI SP SIP-Version CRLF";
    /** definition of the request message */
    public static final String Request =
    	"Request-Line       ;  Section 4.1\n" +
        "*( general-header\n" +
    	"   | request-header\n" +
    	"   | entity-header )\n" +
    	"CRLF\n" +
    	"[ message-body ]   ;  Section 8\n";
    /** definition of the response message */
    public static final String Response =
    	"Status-Line        ;  Section 5.1\n" +
    	"*( general-header\n" +
    	"  | response-header\n" +
    	"  | entity-header )\n" +
    	"CRLF\n" +
    	"[ message-body ]   ;  Section 8\n";
    /** standard SIP method type = INVITE */
    public static final int INVITE_METHOD = 0;
    /** standard SIP method type */
    public static final int ACK_METHOD = 1;
    /** standard SIP method type */
    public static final int OPTIONS_METHOD = 2;
    /** standard SIP method type */
    public static final int BYE_METHOD = 3;
    /** standard SIP method type */
    public static final int CANCEL_METHOD = 4;
    /** standard SIP method type */
    public static final int REGISTER_METHOD = 5;
    /** standard SIP method type */
    public static final int PRACK_METHOD = 6;
    /** standard SIP method type */
    public static final int REFER_METHOD = 7;
    /** standard SIP method type */
    public static final int SUBSCRIBE_METHOD = 8;
    /** standard SIP method type */
    public static final int NOTIFY_METHOD = 9;
    /** standard SIP method type */
    public static final int INFO_METHOD = 10;
    /** standard SIP method type: UNKNOWN_METHOD = -1 */
    public static final int UNKNOWN_METHOD = -1;
    /** standard SIP key words */
    public static final String[] METHODS = { "INVITE",
					     "ACK",
					     "OPTIONS",
					     "BYE",
					     "CANCEL",
					     "REGISTER",
					     "PRACK",
					     "REFER",
					     "SUBSCRIBE",
					     "NOTIFY",
					     "INFO"         };
    /** standard SIP timer response */
    public static final int TRYING_RESPONSE = 0;
    /** standard SIP timer response */
    public static final int RINGING_RESPONSE = 1;
    /** standard SIP timer response */
    public static final int OK_RESPONSE = 2;
    
    /** standard SIP timer key words */
    public static final String[] RESPONSES = { "TRYING",
						"RINGING",
						"OK"    };

    /** SIP header keyword */
    public static final String ACCEPT_HEADER = "Accept";
    /** SIP header keyword */
    public static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    /** SIP header keyword */
    public static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
    /** SIP header keyword */
    public static final String CALL_ID_HEADER = "Call-ID";
    /** SIP header keyword */
    public static final String CONTACT_HEADER = "Contact";
    /** SIP header keyword */
    public static final String CSEQ_HEADER = "CSeq";
    /** SIP header keyword */
    public static final String DATE_HEADER = "Date";
    /** SIP header keyword */
    public static final String ENCRYPTION_HEADER = "Encryption";
    /** SIP header keyword */
    public static final String EXPIRES_HEADER = "Expires";
    /** SIP header keyword */
    public static final String FROM_HEADER = "From";
    /** SIP header keyword */
    public static final String RECORD_ROUTE_HEADER = "Record-Route";
    /** SIP header keyword */
    public static final String TIMESTAMP_HEADER = "Timestamp";
    /** SIP header keyword */
    public static final String TO_HEADER = "To";
    /** SIP header keyword */
    public static final String VIA_HEADER = "Via";

    /** standard SIP general SIP headers */
    public static final String[] general_header = {
	ACCEPT_HEADER,          ACCEPT_ENCODING_HEADER,
	ACCEPT_LANGUAGE_HEADER, CALL_ID_HEADER,
	CONTACT_HEADER,         CSEQ_HEADER,
	DATE_HEADER,            ENCRYPTION_HEADER,
	EXPIRES_HEADER,         FROM_HEADER,
	RECORD_ROUTE_HEADER,    TIMESTAMP_HEADER,
	TO_HEADER,              VIA_HEADER
    };
    /** SIP header keyword */
    public static final String CONTENT_ENCODING_HEADER = "Content-Encoding";
    /** SIP header keyword */
    public static final String CONTENT_LENGTH_HEADER = "content-length";
    /** SIP header keyword */
    public static final String CONTENT_TYPE_HEADER = "content-type";
    /** standard SIP entity headers */
    public static final String[] entity_header = {
	CONTENT_ENCODING_HEADER,
	CONTENT_LENGTH_HEADER,
	CONTENT_TYPE_HEADER
    };
    /** SIP header keyword */
    public static final String AUTHORIZATION_HEADER = "Authorization";
    /** SIP header keyword */
    public static final String HIDE_HEADER = "Hide";
    /** SIP header keyword */
    public static final String MAX_FORWARDS_HEADER = "Max-Forwards";
    /** SIP header keyword */
    public static final String ORGANIZATION_HEADER = "Organization";
    /** SIP header keyword */
    public static final String PRIORITY_HEADER = "Priority";
    /** SIP header keyword */
    public static final String PROXY_AUTHORIZATION_HEADER =
	"Proxy-Authorization";
    /** SIP header keyword */
    public static final String PROXY_REQUIRE_HEADER = "Proxy-Require";
    /** SIP header keyword */
    public static final String ROUTE_HEADER = "Route";
    /** SIP header keyword */
    public static final String REQUIRE_HEADER = "Require";
    /** SIP header keyword */
    public static final String RESPONSE_KEY_HEADER = "Response-Key";
    /** SIP header keyword */
    public static final String SUBJECT_HEADER = "Subject";
    /** SIP header keyword */
    public static final String USER_AGENT_HEADER = "User-Agent";
    /** standard SIP request headers */
    public static final String[] request_header = {
	AUTHORIZATION_HEADER,       CONTACT_HEADER,
	HIDE_HEADER,                MAX_FORWARDS_HEADER,
	ORGANIZATION_HEADER,	    PRIORITY_HEADER,
	PROXY_AUTHORIZATION_HEADER, PROXY_REQUIRE_HEADER,
	ROUTE_HEADER,               REQUIRE_HEADER,
	RESPONSE_KEY_HEADER,	    SUBJECT_HEADER,
	USER_AGENT_HEADER
    };
    /** SIP header keyword */
    public static final String ALLOW_HEADER = "Allow";
    /** SIP header keyword */
    public static final String PROXY_AUTHENTICATE_HEADER =
	"Proxy-Authenticate";
    /** SIP header keyword */
    public static final String RETRY_AFTER_HEADER = "Retry-After";
    /** SIP header keyword */
    public static final String SERVER_HEADER = "Server";
    /** SIP header keyword */
    public static final String UNSUPPORTED_HEADER = "Unsupported";
    /** SIP header keyword */
    public static final String WARNING_HEADER = "Warning";
    /** SIP header keyword */
    public static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";
    /** standard SIP response headers */
    public static final String[] response_header = {
	ALLOW_HEADER,                PROXY_AUTHENTICATE_HEADER,
	RETRY_AFTER_HEADER,          SERVER_HEADER,
	UNSUPPORTED_HEADER,          WARNING_HEADER,
	WWW_AUTHENTICATE_HEADER
    };
    /** standard SIP response status codes */
    public static final String[] status_code = {
	"Informational",            "Success",
	"Redirection",		    "Client-Error",
	"Server-Error",	    "Global-Failure",
	"extension-code",
    };
    /** char abbreviated SIP headers */
    public static final char[] compact_form = { 'c', 'e',
						'f', 'i',
						'm', 'l',
						's', 't', 'v' };
}
