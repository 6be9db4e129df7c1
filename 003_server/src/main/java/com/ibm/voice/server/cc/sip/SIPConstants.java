package com.ibm.voice.server.cc.sip;

import com.ibm.voice.server.common.log.ILogger;
import com.ibm.voice.server.common.log.ITracer;
import com.ibm.voice.server.common.log.LogFactory;

/**
 * SIP message type constants. 
 */
public interface SIPConstants {
	
	/** 
	 * Component instance name for LOGGER.
	 */
	String COMPONENT = "IBM WebSphere Voice";
	
	/** 
	 * Subcomponent instance name for LOGGER.
	 */
	String SUB_COMP = COMPONENT + " SIP";
	
	/** 
	 * ITracer Log instance for trace logging.
	 */
	ITracer TRACER = LogFactory.createTracer(COMPONENT, SUB_COMP);

    /** 
     * ILogger Log instance for problem logging.
     */
    ILogger LOGGER = LogFactory.createLogger(COMPONENT, SUB_COMP, "SIP");
    
	/** 
	 * Protocol under operation.
	 */
	String SIP = "sip";
	
	/** 
	 * Default User Agent name.
	 */
	String USER_AGENT = "WebSphere-VoiceEnabler";
	
	/** 
	 * Constant value indicating the UDP transport.
	 */
	int UDP_TRANSPORT = 0;
	
	/** 
	 * Constant value indicating the TCP transport.
	 */
	int TCP_TRANSPORT = 1;
	
	/** 
	 * Default SIP port.
	 */
	int PORT = 5060;
	
	/** 
	 * Default maximum transmission unit.
	 */
	int MAX_TRAN_UNIT = 1500;
	
	/**
	 * 100 - Status code 100 indicates that the client request is being processed and that
	 * the client should continue to wait for a response. The Trying response should be 
	 * sent immediately by a server upon receipt of a request that is not proxied, and as
	 * soon as possible by proxies to ensure that client retransmission is eliminated. Proxies
	 * that respond directly to a request MUST NOT include a tag in the To response header 
	 * field in a 100 Trying response, except in the case of a CANCEL.  <...>  Proxies MAY ignore
	 * a 100 Trying response, rather than passing it upstream, and forward their own 100 Trying
	 * response.
	 */
	int TRYING = 100;
	
	/**
	 * 180 - Status code 180 indicates the called party's phone is ringing; the caller 
	 * should wait for an answer.
	 */
	int RINGING = 180;
	
	/**
	 * 181 - A UAS indicates that a call is in the process of being forwarded to a 
	 * different set of destinations.
	 */
	int CALL_IS_BEING_FORWARDED = 181;
	
	/** 
	 * 182 - Can be used in instances when a callee is busy, and the services queues further INVITE requests.
	 */
	int QUEUED = 182;
	
	/**
	 * 200 - Status code 200 indicates that a request was successful.
	 */
	int OK = 200;
	
	/**
	 * 300 - Status code 300 indicates that a caller's request had multiple 
	 * possible destinations, and that the caller should select one. The
	 * response should include Contact fields containing the multiple new destinations.
	 */
	int MULTIPLE_CHOICES = 300;
	
	/**
	 * 301 - Status code 301 indicates that a caller's request should be redirected to a different location.
	 */
	int MOVED_PERMANENTLY = 301;
	
	/**
	 * 302 - Status code 302 indicates that a caller's request should be redirected temporarily.
	 */
	int MOVED_TEMPORARILY = 302;
	
	/**
	 * 303 - Status code 303 indicates that a caller's request should be redirected temporarily to a different location.
	 */
	int SEE_OTHER = 303;
	
	/**
	 * 305 - The requested resource MUST be accessed through the proxy given by the Contact field. 
	 */
	int USE_PROXY = 305;
	
	/**
	 * 380 - The call was not successful, but alternate information is supplied in its content.
	 */
	int ALTERNATIVE_SERVICE = 380;
	
	/**
	 * 400 - The request could not be understood due to malformed syntax.  < ... >  the
	 * client SHOULD NOT repeat the request without modifications.
	 */
	int BAD_REQUEST = 400;
	
	/**
	 * 401 - Status code 401 indicates that the request requires user authentication.
	 */
	int UNAUTHORIZED = 401;
	
	/**
	 * 402 - Reserved for future use.
	 */
	int PAYMENT_REQUIRED = 402;
	
	/**
	 * 403 - The server understood the request, but is refusing to fulfill it.
	 */
	int FORBIDDEN = 403;
	
	/**
	 * 404 - Status code 404 indicates that the server has definitive information that
	 * the user does not exist at the domain specified in the Request- URI.  This status
	 * is also returned if the domain in the Request-URI does not match any of the domains
	 * handled by the recipient of the request.
	 */
	int NOT_FOUND = 404;
	
	/**
	 * 405 - The method specified in the Request-Line is understood, but not allowed for the address identified by the Request-URI.
	 */
	int METHOD_NOT_ALLOWED = 405;
	
	/**
	 * 406 - Sent when the content of the Request is probably understood but is not
	 * acceptable according to the Accept-Encoding, and Accept-Language header fields
	 * sent in the request.  The response MAY contain MIME body parts that describe all
	 * of the possible alternatives.
	 */
	int NOT_ACCEPTABLE = 406;
	
	/**
	 * 407 - Identical to status code 401, except that the client must first authenticate
	 * itself with the proxy. The proxy must return a Proxy-Authenticate header field 
	 * containing at least one challenge applicable to the proxy for the requested realm.
	 */
	int PROXY_AUTHENTICATION_REQUIRED = 407;
	
	/**
	 * 408 - Status code 408 can be used when the expires timestamp has been reached
	 * and the called user has not yet accepted the invitation or is on the telephone
	 * in a previous call, or on the other extension on the same line.
	 */
	int REQUEST_TIMEOUT = 408;
	
	/**
	 * 409 - Status code 409 indicates that the request could not be completed due to a conflict with the current state of the resource.
	 */
	int CONFLICT = 409;
	
	/**
	 * 410 - Status code 410, Gone indicates that the resource identified by the Request-URI
	 * in the Request is no longer available at the server and no forwarding address is known.
	 */
	int GONE = 410;
	
	/**
	 * 411 - The request must contain a Content- Length field.
	 */
	int LENGTH_REQUIRED = 411;
	
	/**
	 * 413 - Request entity was larger than the size that the server is willing or able to process. 
	 */
	int ENTITY_TOO_LARGE = 413;
	
	/**
	 * 414 - The server has refused to respond to this request because the Request-URI field was larger than the server is willing to interpret.
	 */
	int URI_TOO_LARGE = 414;
	
	/**
	 * 415 - Indicates that the received message's content is in a format not supported by the called party.
	 */
	int UNSUPPORTED_MEDIA_TYPE = 415;
	
	/**
	 * 420 - Indicates that the server rejects extensions--called SIP extensions in the request, 
	 * because it doesn't recognise them. 
	 */
	int BAD_EXTENSION = 420;
	
	/**
	 * 480 - The callee's end system was reached successfully (otherwise a 404
	 * or 604 would have been returned) but callee currently is not available 
	 * to take the call.
	 */
	int TEMPORARILY_NOT_AVAILABLE = 480;
	
	/**
	 * 481 - This response indicates that the server received a request with 
	 * a tag in the To header field, but the combination of the To tag, From
	 * tag and the call-Id does not match any calls or (registration) transactions
	 * currently in progress.  < ... > 
	 */
	int CALL_LEG_OR_TRANSACTION_DOES_NOT_EXIST = 481;
	
	/**
	 * 482 - The server has detected a loop in the request.
	 */
	int LOOP_DETECTED = 482;
	
	/**
	 * 483 - A proxy responds to a request for which the value of the Max-Forward
	 * header field is zero, and the request was meant for someone else.
	 */
	int TOO_MANY_HOPS = 483;
	
	/**
	 * 484 - Sent when the Request-URI contains only partial information about the callee.  < ... >
	 */
	int ADDRESS_INCOMPLETE = 484;
	
	/**
	 * 485 - ambiguous Request-URI address that matches several users.  The body of
	 * such a response can contain several choices formatted in any format, including
	 * transfer style.
	 */
	int AMBIGUOUS = 485;
	
	/**
	 * 486 - The callee's end system was contacted successfully but the callee is
	 *  currently not willing or able to take additional calls at this end system.
	 */
	int BUSY_HERE = 486;
	
	/**
	 * 500 - The server encountered an unexpected condition that prevented it from fulfilling the request.
	 */
	int INTERNAL_SERVER_ERROR = 500;
	
	/**
	 * 501 - Status code 501 indicates that the SIP proxy does not have the functionality
	 * required to understand and process a particular request method.
	 */
	int NOT_IMPLEMENTED = 501;
	
	/**
	 * 502 - The server, acting as a gateway or proxy, received an invalid response.
	 */
	int BAD_GATEWAY = 502;
	
	/**
	 * 503 - The server is temporarily overloaded.
	 */
	int SERVICE_UNAVAILABLE = 503;
	
	/**
	 * 504 - This response is sent by a proxy when it cannot contact the callee.
	 */
	int GATEWAY_TIME_OUT = 504;
	
	/**
	 * 505 - The server does not support the SIP protocol version that was used in the request.
	 */
	int SIP_VERSION_NOT_SUPPORTED = 505;
	
	/**
	 * 600 - The callee's end system was contacted successfully but the callee is busy and does not wish to take the call at this time.
	 */
	int BUSY_EVERYWHERE = 600;
	
	/**
	 * 603 - The receiver explicitly refuses to take the call and thus no further try search is recommended. 
	 */
	int DECLINE = 603;
	
	/**
	 * 604 - The user does not exist anywhere, unlike 404 (Not Found), which only implies that the address was not found.
	 */
	int DOES_NOT_EXIST_ANYWHERE = 604;
	
	/**
	 * 606 - Message has acceptable characteristics but not acceptable on all aspects.
	 */
	int NOT_ACCEPTABLE_ANYWHERE = 606;
	
	/**
	 *  The current SIP version.
	 */
	String VERSION = "2.0";
	
	/**
	 * The SIP version string.
	 */
	String SIP_VERSION = "SIP/" + VERSION;
	
	/**
	 * Status-Line  =  SIP-version SP Status-Code SP Reason-Phrase CRLF
	 */
	String Status_Line = "SIP-version SP Status-Code SP Reason-Phrase CRLF";
	
	/**
	 * The format of a SIP request line.
	 */
	String Request_Line = "Method SP Request-URI SP SIP-Version CRLF";
	
	/**
	 * The format of a SIP request.
	 */
	String Request =	"Request-Line       ;  Section 4.1\n" +
						"*( general-header\n" + 
						"   | request-header\n" + 
						"   | entity-header )\n" + 
						"CRLF\n" + 
						"[ message-body ]   ;  Section 8\n";
	
	/**
	 * The format of a SIP response.
	 */
	String Response =	"Status-Line        ;  Section 5.1\n" +
						"*( general-header\n" + 
						"  | response-header\n" + 
						"  | entity-header )\n" + 
						"CRLF\n" + 
						"[ message-body ]   ;  Section 8\n";	
	
	/**
	 * Method field for the INVITE request method.
	 */
	int INVITE_METHOD = 0;
	
	/**
	 * Method field for the ACK request method.
	 */
	int ACK_METHOD = 1;	
	
	/**
	 * Method field for the OPTIONS request method.
	 */
	int OPTIONS_METHOD = 2;
	
	/**
	 * Method field for the BYE request method.
	 */
	int BYE_METHOD = 3;
	
	/**
	 * Method field for the CANCEL request method.
	 */
	int CANCEL_METHOD = 4;
	
	/**
	 * Method field for the REGISTER request method.
	 */
	int REGISTER_METHOD = 5;
	
	/**
	 * Method field for the PRACK request method.
	 */
	int PRACK_METHOD = 6;
	
	/**
	 * Method field for the REFER request method.
	 */
	int REFER_METHOD = 7;
	
	/**
	 * Method field for the SUBSCRIBE request method.
	 */
	int SUBSCRIBE_METHOD = 8;
	
	/**
	 * Method field for the NOTIFY request method.
	 */
	int NOTIFY_METHOD = 9;
	
	/**
	 * Method field for the INFO request method.
	 */
	int INFO_METHOD = 10;
	
	/**
	 * Method field for the MESSAGE request method.
	 */
	int MESSAGE_METHOD = 11;
	
	/**
	 * Method field for the UPDATE request method.
	 */
	int UPDATE_METHOD = 12;
	
	/**
	 * Method field for the Unknown request method.
	 */
	int UNKNOWN_METHOD = -1;
	
	/**
	 * Lookup array of available SIP request methods.
	 */
	String[] METHODS = new String[] { "INVITE", "ACK", "OPTIONS", "BYE", "CANCEL", "REGISTER", "PRACK", 
			"REFER", "SUBSCRIBE", "NOTIFY", "INFO", "MESSAGE", "UPDATE" };
	
	/**
	 * Method field for the TRYING response method.
	 */
	int TRYING_RESPONSE	= 0;
	
	/**
	 * Method field for the RINGING response method.
	 */
	int RINGING_RESPONSE = 1;
	
	/**
	 * Method field for the OK response method.
	 */
	int OK_RESPONSE	= 2;

	/**
	 * Lookup array of available SIP response methods.
	 */
	String[] RESPONSES = new String[] {	"TRYING",  "RINGING", "OK" };
	
	/**
	 * The Accept header.
	 */
	String ACCEPT_HEADER = "Accept";
	
	/**
	 * The Accept-Encoding header.
	 */
	String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
	
	/**
	 * The Accept-Language header.
	 */
	String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
	
	/**
	 * The Call-Id header.
	 */
	String CALL_ID_HEADER = "call-id";
	
	/**
	 * The Contact header.
	 */
	String CONTACT_HEADER = "contact";
	
	/**
	 * The CSeq header.
	 */
	String CSEQ_HEADER = "CSeq";
	
	/**
	 * The Date header.
	 */
	String DATE_HEADER = "Date";
	
	/**
	 * The Encryption header.
	 */
	String ENCRYPTION_HEADER = "Encryption";
	
	/**
	 * The Expires header.
	 */
	String EXPIRES_HEADER = "Expires";
	
	/**
	 * The From header.
	 */
	String FROM_HEADER = "from";
	
	/**
	 * The Record-Route header.
	 */
	String RECORD_ROUTE_HEADER = "Record-Route";
	
	/**
	 * The Timestamp header.
	 */
	String TIMESTAMP_HEADER = "Timestamp";
	
	/**
	 * The To header.
	 */
	String TO_HEADER = "to";
	
	/**
	 * The Via header.
	 */
	String VIA_HEADER = "Via";
	
	/**
	 * List of headers for general-header.
	 */
	String[] general_header = new String[]
       {	ACCEPT_HEADER, ACCEPT_ENCODING_HEADER, ACCEPT_LANGUAGE_HEADER,
        	CALL_ID_HEADER,	CONTACT_HEADER, CSEQ_HEADER, DATE_HEADER,
        	ENCRYPTION_HEADER, EXPIRES_HEADER, FROM_HEADER,	RECORD_ROUTE_HEADER,
        	TIMESTAMP_HEADER, TO_HEADER, VIA_HEADER
       };	
	
	/**
	 * The Content-Encoding header.
	 */
	String CONTENT_ENCODING_HEADER = "Content-Encoding";
	
	/**
	 * The Content-Length header.
	 */
	String CONTENT_LENGTH_HEADER = "Content-Length";
	
	/**
	 * The Content-Type header.
	 */
	String CONTENT_TYPE_HEADER = "Content-Type";
	
	/**
	 * List of headers for entity-header.
	 */
	final String[] entity_header = new String[] 
	        {	CONTENT_ENCODING_HEADER, CONTENT_LENGTH_HEADER, CONTENT_TYPE_HEADER
	        };

	/**
	 * The Authorization header.
	 */
	String AUTHORIZATION_HEADER	= "Authorization";
	
	/**
	 * The Hide header.
	 */
	String HIDE_HEADER	= "Hide";
	
	/**
	 * The Max-Forwards header.
	 */
	String MAX_FORWARDS_HEADER	= "Max-Forwards";
	
	/**
	 * The Organization header.
	 */
	String ORGANIZATION_HEADER	= "Organization";
	
	/**
	 * The Priority header.
	 */
	String PRIORITY_HEADER	= "Priority";
	
	/**
	 * The Proxy-Authorization header.
	 */
	String PROXY_AUTHORIZATION_HEADER	= "Proxy-Authorization";
	
	/**
	 * The Proxy-Require header.
	 */
	String PROXY_REQUIRE_HEADER	= "Proxy-Require";
	
	/**
	 * The Route header.
	 */
	String ROUTE_HEADER	= "Route";
	
	/**
	 * The Require header.
	 */
	String REQUIRE_HEADER	= "Require";
	
	/**
	 * The Response-Key header.
	 */
	String RESPONSE_KEY_HEADER	= "Response-Key";
	
	/**
	 * The Subject header.
	 */
	String SUBJECT_HEADER	= "Subject";
	
	/**
	 * The User-Agent header.
	 */
	String USER_AGENT_HEADER	= "User-Agent";
	
	/**
	 * List of headers for request-header.
	 */
	final String[] request_header = new String[]
	        {	AUTHORIZATION_HEADER, CONTACT_HEADER, HIDE_HEADER,
	        	MAX_FORWARDS_HEADER, ORGANIZATION_HEADER, PRIORITY_HEADER,
	        	PROXY_AUTHORIZATION_HEADER, PROXY_REQUIRE_HEADER, ROUTE_HEADER,
	        	REQUIRE_HEADER, RESPONSE_KEY_HEADER, SUBJECT_HEADER, USER_AGENT_HEADER
	        };
	
	/**
	 * The Allow header.
	 */
	String ALLOW_HEADER	= "Allow";
	
	/**
	 * The Proxy-Authenticate header.
	 */
	String PROXY_AUTHENTICATE_HEADER = "Proxy-Authenticate";
	
	/**
	 * The Retry-After header.
	 */
	String RETRY_AFTER_HEADER	= "Retry-After";
	
	/**
	 * The Server header.
	 */
	String SERVER_HEADER	= "Server";
	
	/**
	 * The Unsupported header.
	 */
	String UNSUPPORTED_HEADER	= "Unsupported";
	
	/**
	 * The Warning header.
	 */
	String WARNING_HEADER	= "Warning";
	
	/**
	 * The WWW-Authenticate header.
	 */
	String WWW_AUTHENTICATE_HEADER	= "WWW-Authenticate";
	
	/**
	 * List of headers for response-header.
	 */
	final String[] response_header = new String[] 
	        {	ALLOW_HEADER, PROXY_AUTHENTICATE_HEADER, RETRY_AFTER_HEADER,
	        	SERVER_HEADER, UNSUPPORTED_HEADER, WARNING_HEADER,
	        	WWW_AUTHENTICATE_HEADER
	        };
	
	final String[] status_code = new String[]
	        {	"Informational",
	        	"Success",
	        	"Redirection",
	        	"Client-Error",
	        	"Server-Error",
	        	"Global-Failure",
	        	"extension-code"
	        };
	
	final char[] compact_form = new char[]
	        {	'c',	/* 	Content-Type */
	        	'e',	/*	Content-Encoding */
	        	'f',	/*	From */
	        	'i',	/*	Call-Id */
	        	'm',	/*	Contact */
	        	'l',	/*	Content-Length */
	        	's',	/*	Subject */
	        	't',	/*	To */
	        	'v'		/*	Via */
	        };
	
	/**
	 * Reason header name.
	 */
	String REASON_HEADER = "reason";
	
	/**
	 * Event header name.
	 */
	String EVENT_HEADER = "event";
	
	/**
	 * Subscription-State header name.
	 */
	String SUBSCRIPTION_STATE_HEADER = "subscription-state";
	
	/**
	 * The Refer-To header.
	 */
	String REFER_TO_HEADER	= "Refer-To";
	
	/**
	 * The Referred-By header.
	 */
	String REFERRED_BY_HEADER	= "Referred-By";
	
    /**
     * Replaces header names.
     */
    static String REPLACES = "Replaces";
    
    static String TAG = "tag";
    
    static String TO_TAG = "to-tag";
	
    static String FROM_TAG = "from-tag";

	/**
	 * The MIME type for sipfrag.
	 */
	String MESSAGE_SIPFRAG_MIME_TYPE = "message/sipfrag";
}
