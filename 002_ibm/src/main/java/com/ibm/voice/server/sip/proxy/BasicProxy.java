package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voice.server.common.message.MessageException;

import java.net.InetSocketAddress;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * BasicProxy forwards requests and responses (using SIPMessage)
 * between the SIP Server and the UAS.  The method providing
 * the processing depend on the main method of the message
 * (request or response):
 *    doInvite() - process a SIP INVITE request
 *       ...
 *    doErrorResponse() - process a SIP 4xx, 5xx or 6xx error
 *       and timeout responses
 *       ...
 */
public class BasicProxy
    extends SessionManager
    implements SIPConstants, SIPMessageListener {
    static Logger logger =
            Logger.getLogger(BasicProxy.class.getName());

    protected SIPServer server = null;
    // SIP Signaling
    protected String proxyIp = null;
    protected String proxyPort = null;
    protected String uasIp = null;
    protected String uasPort = null;
    protected InetSocketAddress uasIsa = null;

    protected SIPProxyListener proxyListener = null;


    private static final int SIP_PORT = 5060;
    private static final char[] separators = {';', '>', '(', ')', '<', '@',
        ',', ':', '\\', '/', '"', '[', ']',
        '?', '=', ' '};
    /**
     * Creates a new <code>BasicProxy</code>.
     */
    public BasicProxy() {
	if (server.logger == null) {
	}
    }

    /**
     * forward the request
     * @param session Session
     * @param request SIPRequest
     */
    protected void forwardRequest(SIPProxySession session, SIPRequest request) {
        String contact = request.getHeader(SIPConstants.CONTACT_HEADER);
        
        // find out if it is from uas or uac
        String srcIp, srcPort;
        String dstIp, dstPort;
        InetSocketAddress dstIna;
        if (isRequestFromUAS(request)) {
            srcIp = uasIp;
            srcPort = uasPort;
            dstIna = session.getUacIna();
            dstIp = session.getUacIp();
            dstPort = session.getUacPort();
        } else {
            srcIp = session.getUacIp();
            srcPort = session.getUacPort();
            dstIp = uasIp;
            dstPort = uasPort;
            dstIna = uasIsa;
        }

	// Change To/From Values
	SIPRequest newRequest = updateRequestHeaders(request, srcIp, srcPort, dstIp, dstPort);
        
        // the contact points to the proxy instead of the source
        if (contact != null) {
            newRequest.setHeader(SIPConstants.CONTACT_HEADER, 
                contact.replaceFirst(srcIp, proxyIp).replaceFirst(srcPort, proxyPort));
        }
        
	if (logger.isLoggable(Level.FINE)) {
	    String cseq = newRequest.getHeader("cseq");
	    cseq = cseq.substring(0, cseq.indexOf(' '));
	    logger.fine(new StringBuffer("FWD: ").append(
	            newRequest.getStartLine()).append( " CSeq:").append(cseq).toString());
	    logger.fine(new StringBuffer("     To: ").append(
	            dstIp).append(":").append(dstPort).toString());
	}
	
        try {
            server.send(newRequest.getBytes(), dstIna);
        } catch (MessageException me) {
            throw new RuntimeException(me);
        }
    }


    /**
     * Updates the SIP headers of a response and sends it on.
     * 
     * @param session Session
     * @param response SIPResponse
     */
    protected void forwardResponse(SIPProxySession session, SIPResponse response) {
        String srcIp;
        String srcPort;
        String dstIp;
        String dstPort;
        InetSocketAddress dstIna;        
        
        // find out if it is from uas or uac
        if (isResponseFromUAC(response)) {
            srcIp = session.getUacIp();
            srcPort = session.getUacPort();
            dstIp = uasIp;
            dstPort = uasPort;
            dstIna = uasIsa;
        } else {
            srcIp = uasIp;
            srcPort = uasPort;
            dstIp = session.getUacIp();
            dstPort = session.getUacPort();
            dstIna = session.getUacIna();    
        }
        
	// Update Headers
	SIPResponse newResponse = 
            updateResponseHeaders(response, dstIp, dstPort, srcIp, srcPort);

        String contact = newResponse.getHeader(CONTACT_HEADER);
        
        if (contact != null) {
            newResponse.setHeader(SIPConstants.CONTACT_HEADER, 
                contact.replaceFirst(srcIp, proxyIp).replaceFirst(srcPort, proxyPort));
        }
        
	if (logger.isLoggable(Level.FINE)) {
	    String cseq = newResponse.getHeader("cseq");
	    cseq = cseq.substring(0, cseq.indexOf(' '));
	    logger.fine(new StringBuffer("FWD: ").append(
	            newResponse.getStartLine()).append( " CSeq:").append(cseq).toString());
	    logger.fine(new StringBuffer("     To: ").append(
	            dstIp).append(":").append(dstPort).toString());
	}

        logger.isLoggable(Level.FINE);
        try {
            server.send(newResponse.getBytes(), dstIna);
        } catch (MessageException me) {
            throw new RuntimeException(me);
        }        
    }
    
    /**
     * test the host and port to determine if it is from the uas or uac
     * @param request
     * @return true if the From header carries the UAS host and port
     */
    private boolean isRequestFromUAS(SIPRequest request) {
        boolean rc = false;
        String[] hosts = getHostPort(request.getHeader(SIPConstants.FROM_HEADER));
        if (hosts[0].equalsIgnoreCase(uasIp) && hosts[1].equals(uasPort)) {
            rc = true;
        }
        return rc;
    }
    
    /**
     * test the host and port to determine if it is from the UAC
     * @param response
     * @return true unless the To header carries the UAS host and port
     */
    private boolean isResponseFromUAC(SIPResponse response) {
        boolean rc = true;
        String[] hosts = getHostPort(response.getHeader(SIPConstants.TO_HEADER));
        if (hosts[0].equalsIgnoreCase(uasIp) && hosts[1].equals(uasPort)) {
            rc = false;
        }
        return rc;
    }
    /**
     * Process INFO request
     */
    protected void doInfo(SIPRequest aRequest) {
	// Send Response
        String callId = getCallId(aRequest);
        SIPProxySession session = (SIPProxySession) getSession(callId);
	forwardRequest(session, aRequest);
    }
    /**
     * Process INVITE request
     */
    protected void doInvite(SIPRequest aRequest) {
        String sessionId = getCallId(aRequest);
        SIPProxySession session = getSession(sessionId, aRequest);
        // no call yet: the call is now connecting
        if (session.getStatus() == 3) {
            session.setStatus(0);
            if (proxyListener != null) {
                proxyListener.connecting(sessionId);
            }
	}
        if (proxyListener != null) {
            // INVITE from the UAC: add the document uri and toolkit mode
            // as i-lines to the sdp before the uas processes it
            if (! isRequestFromUAS(aRequest)) {
                String contentLengthStr = "content-length".toLowerCase();
                String toolkitMode = proxyListener.getToolkitMode(sessionId);
                String documentUri = proxyListener.getDocumentURI(sessionId);
                // if we have either one, we want to process this var/sdp so we
                // can insert the lines
                String contentLengthValue = aRequest.getHeader(contentLengthStr);
                int contentLength = contentLengthValue == null ? 0 : Integer.parseInt(contentLengthValue);
                if (contentLength > 0 && (toolkitMode != null || documentUri != null)) {
                    logger.finest("INVITE from UAC, update SDP with i-lines");
                    SessionDescription sd = SessionDescription.create(aRequest.getBody());
                    if (documentUri != null && documentUri.length() > 0) {
                        sd.add("i=ibm-uri " + documentUri);
                    }
                    if (toolkitMode != null && toolkitMode.length() > 0) {
                        sd.add("i=ibm-toolkit " + toolkitMode);
                    }
                    // put the updated sdp back into the request
                    byte[] header = sd.toString().getBytes();
                    aRequest.setBody(header);
                    aRequest.setHeader(contentLengthStr, String.valueOf(header.length));
                }
            }
        }
        forwardRequest(session, aRequest);
    }
    /**
     * Process ACK request
     */
    protected void doAck(SIPRequest aRequest) {
	// Send Response
        String callId = getCallId(aRequest);
        SIPProxySession session = (SIPProxySession) getSession(callId);
	forwardRequest(session, aRequest);

    }

    /**
     * Process BYE request
     */
    protected void doBye(SIPRequest aRequest) {
        String callId = getCallId(aRequest);

        SIPProxySession session = (SIPProxySession) getSession(callId);
	if (session != null) {
	    // status 2: disconnecting
	    if (session.getStatus() != 2) {
                if (proxyListener != null) {
                    proxyListener.disconnecting(session.getCallId());
                }
		session.setStatus(2);
	    }
            forwardRequest(session, aRequest);
	}
    }

    /**
     * Process CANCEL request
     */
    protected void doCancel(SIPRequest aRequest) {
	// Send Response
        String callId = getCallId(aRequest);
        SIPProxySession session = (SIPProxySession) getSession(callId);
	session.setStatus(2);
	forwardRequest(session, aRequest);
    }

    /**
     * Process SIP provisional response (1xx)<br>
     *   100 Trying<br>
     *   180 Ringing<br>
     * @param response SIPResponse
     */
    protected void doProvisionalRespone(SIPResponse response) {
        String sessionId = getCallId(response);
        SIPProxySession session = (SIPProxySession) getSession(sessionId);
        forwardResponse(session, response);
    }

    /**
     * Process SIP success response (2xx) - 200 OK
     * @param response SIPResponse
     */
    protected void doSuccessResponse(SIPResponse response) {
	String cseq;
        String callId = getCallId(response);

        SIPProxySession session = (SIPProxySession) getSession(callId);
	cseq = response.getHeader("cseq");
	if (cseq.indexOf(METHODS[INVITE_METHOD]) != -1) {
	    if (session.getStatus() == 1) {
	        // already connected - the media has changed
                if (proxyListener != null) {
                    proxyListener.mediaChanged(callId);
                }	        
	    } else {
	        // We are now connected
	        session.setStatus(1);
                if (proxyListener != null) {
                    proxyListener.connected(callId);
                }
	    }
        } else if (cseq.indexOf(METHODS[CANCEL_METHOD]) != -1 ||
                  cseq.indexOf(METHODS[BYE_METHOD]) != -1) {
            if (proxyListener != null) {
                proxyListener.disconnected(callId);
            }
            session.setStatus(3);
            removeSession(callId);
        }
	forwardResponse(session, response);
    }

    /**
     * Process SIP error response (4xx, 5xx, 6xx) or timeout
     * @param response SIPResponse
     */
    protected void doErrorResponse(SIPResponse response) {
        logger.severe(new StringBuffer("\n").append(response).toString());
	String cseq;
        String sessionId = getCallId(response);

        cseq = response.getHeader("cseq");
        // forward while the session is still known
        forwardResponse((SIPProxySession) getSession(sessionId), response);
        if (cseq.indexOf(METHODS[CANCEL_METHOD]) != -1 ||
                cseq.indexOf(METHODS[BYE_METHOD]) != -1) {
            if (proxyListener != null) {
                proxyListener.disconnected(sessionId);
            }
            SIPProxySession session = (SIPProxySession) getSession(sessionId);
            session.setStatus(3);
            removeSession(sessionId);
        }
    }
    /* (non-Javadoc)
     * @see com.ibm.voice.server.sip.proxy.SIPMessageListener#requestReceived(com.ibm.voice.server.sip.proxy.SIPRequest)
     */
    public void requestReceived(SIPRequest aRequest) {
        try {
            if (logger.isLoggable(Level.FINE)) {
                String cseq = aRequest.getHeader("cseq");
                cseq = cseq.substring(0, cseq.indexOf(' '));
                logger.fine(new StringBuffer("IN : ").append(
                        aRequest.getStartLine()).append(" CSeq:").append(cseq).toString());
                logger.fine(new StringBuffer("     Call-ID: ").append(
                        aRequest.getHeader("call-id")).toString());
            }
            switch (aRequest.getMethod()) {
                case INVITE_METHOD:
                    doInvite(aRequest);
                    break;
                case ACK_METHOD:
                    doAck(aRequest);
                    break;
                case BYE_METHOD:
                    doBye(aRequest);
                    break;
                case CANCEL_METHOD:
                    doCancel(aRequest);
                    break;
                case INFO_METHOD:
                    doInfo(aRequest);
                    break;
                default:
                    logger.severe(new StringBuffer(
                            "Unexpected Request: ").append(aRequest.getStartLine()).toString());
	    }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception", e);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.voice.server.sip.proxy.SIPMessageListener#responseReceived(com.ibm.voice.server.sip.proxy.SIPResponse)
     */
    public void responseReceived(SIPResponse aResponse) {
        try {
        if (logger.isLoggable(Level.FINE)) {
            String cseq = aResponse.getHeader("cseq");
            cseq = cseq.substring(0, cseq.indexOf(' '));
            logger.fine(new StringBuffer("IN : ").append(
                    aResponse.getStartLine()).append(" CSeq:").append(cseq).toString());
            logger.fine(new StringBuffer("     Call-ID: ").append(
                    aResponse.getHeader("call-id")).toString());
        }
	switch (aResponse.getStatusCode()) {
	    case TRYING:
	    case RINGING:
		doProvisionalRespone(aResponse);
		break;
	    case OK:
		doSuccessResponse(aResponse);
		break;
	    case BAD_REQUEST:
	    case UNAUTHORIZED:
	    case PAYMENT_REQUIRED:
	    case FORBIDDEN:
	    case NOT_FOUND:
	    case METHOD_NOT_ALLOWED:
	    case NOT_ACCEPTABLE:
	    case PROXY_AUTHENTICATION_REQUIRED:
	    case REQUEST_TIMEOUT:
	    case CONFLICT:
	    case GONE:
	    case LENGTH_REQUIRED:
	    case ENTITY_TOO_LARGE:
	    case URI_TOO_LARGE:
	    case UNSUPPORTED_MEDIA_TYPE:
	    case BAD_EXTENSION:
	    case TEMPORARILY_NOT_AVAILABLE:
	    case CALL_LEG_OR_TRANSACTION_DOES_NOT_EXIST:
	    case LOOP_DETECTED:
	    case TOO_MANY_HOPS:
	    case ADDRESS_INCOMPLETE:
	    case AMBIGUOUS:
	    case BUSY_HERE:
	    case BUSY_EVERYWHERE:
	    case DECLINE:
	    case DOES_NOT_EXIST_ANYWHERE:
	    case NOT_ACCEPTABLE_ANYWHERE:
	    case INTERNAL_SERVER_ERROR:
	    case NOT_IMPLEMENTED:
	    case BAD_GATEWAY:
	    case SERVICE_UNAVAILABLE:
	    case GATEWAY_TIME_OUT:
	    case SIP_VERSION_NOT_SUPPORTED:
		doErrorResponse(aResponse);
                break;
            default:
                logger.severe(new StringBuffer(
                    "Unexpected Response: ").append(
                        aResponse.getStartLine()).toString());
	    }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception", e);
        }
	}

    public void addSIPProxyListener(SIPProxyListener listener) {
        proxyListener = listener;
    }
    
    public void removeSIPProxyListener(SIPProxyListener listener) {
        proxyListener = null;
    }
    
    /**
     * returns host and port
     * <P>
     * @param From should contain ip address or sip url
     * @return array - host and port
     */
    public static String[] getHostPort(String From) {
        String server = null;
        String host = null, port = null;

        if (From.indexOf('@') != -1) {
            // got format USERNAME@SERVER tag=tag-value
            server = From.substring(From.indexOf('@') + 1);
        } else if (From.indexOf("sip") != -1) {
            // got format sip:host[:port]
            server = From.substring(From.indexOf("sip"));
            if (server.indexOf(":") != -1) {
                server = server.substring(server.indexOf(":") + 1);
            }
        }
        if (server != null) {
            if (server.indexOf(":") != -1) {
                host = server.substring(0, server.indexOf(":"));
                port = server.substring(server.indexOf(":") + 1);
                // look for other separators to delimit the port
                for (int i = 0; i < separators.length; i++) {
                    if (port.indexOf(separators[i]) != -1) {
                        port = port.substring(0, port.indexOf(separators[i]));
                    }
                }
            } else {
                port = String.valueOf(SIP_PORT);
                host = server;
            }
            for (int i = 0; i < separators.length; i++) {
                if (host.indexOf(separators[i]) != -1) {
                    host = host.substring(0, host.indexOf(separators[i]));
                }
            }
        }
        String[] value = new String[2];
        value[0] = host;
        value[1] = port;
        return value;
    }
    
    /**
     * Returns the Call-ID header of the message.
     * 
     * @param aMessage SIPMessage containing parameters
     * @return String Call-ID
     */
    final protected String getCallId(SIPMessage aMessage) {
	return aMessage.getHeader("call-id");
    }

    protected SIPProxySession getSession(String sessionId, SIPMessage sipMessage) {
	if (!isSessionCreated(sessionId)) {
	    SIPProxySession session = new SIPProxySession();
	    session.setCallId(sessionId);
            session.setUacIna(sipMessage.getHeader("From"));
	    addSession(sessionId, session);
	}
	return (SIPProxySession) getSession(sessionId);
    }
    
    /**
     * update the start line, From, To and Via of a request so it
     * can be sent from the proxy to the destination
     */
    private SIPRequest updateRequestHeaders(SIPRequest request, 
            String dstIp, String dstPort, 
            String resultIp, String resultPort) {
        SIPRequest aRequest = request;
        try {
            String from = request.getHeader(SIPConstants.FROM_HEADER);
	    String to = request.getHeader(SIPConstants.TO_HEADER);

	    aRequest.setStartLine(
                replaceFirst(replaceFirst(aRequest.getStartLine(), proxyPort, resultPort), proxyIp, resultIp), true);

	    aRequest.setHeader(FROM_HEADER, replaceHostPort(from, dstIp, dstPort, proxyIp, proxyPort));
	    aRequest.setHeader(TO_HEADER, replaceHostPort(to, proxyIp, proxyPort, resultIp, resultPort));
	    aRequest.setHeader(VIA_HEADER, replaceHostPort(aRequest.getHeader(VIA_HEADER),
	                                                  dstIp, dstPort, proxyIp, proxyPort));
        } catch (Exception e) {
            logger.severe(new StringBuffer("SIPProxy::updateRequest ").append(e).toString());
        }
        return aRequest;
    }

    /**
     * update response so the proxy in From and Via is replaced by the
     * destination and the source in To is replaced by the proxy
     * 
     * @param response
     * @param dstIp
     * @param dstPort
     * @param srcIp
     * @param srcPort
     * @return the updated response
     */
    private SIPResponse updateResponseHeaders(SIPResponse response, 
            String dstIp, String dstPort, 
            String srcIp, String srcPort) {
	SIPResponse aResponse = response;
        try {
            String from = response.getHeader(SIPConstants.FROM_HEADER);

	    // Update From Header
	    aResponse.setHeader(FROM_HEADER, 
	            replaceHostPort(from, proxyIp, proxyPort, dstIp, dstPort));
	    
	    // Update To Header
            aResponse.setHeader(TO_HEADER, 
                    replaceHostPort(response.getHeader(SIPConstants.TO_HEADER), 
                                    srcIp, srcPort, proxyIp, proxyPort));
	    // Update Via Header
	    aResponse.setHeader(VIA_HEADER, 
	            replaceHostPort(response.getHeader(VIA_HEADER), 
	                    proxyIp, proxyPort, dstIp, dstPort));
        } catch (Exception e) {
            logger.severe(new StringBuffer("SIPProxy::updateResponse ").append(e).toString());
        }
	return aResponse;
    }

    protected final String replaceFirst(String str, String searchStr, String newStr) {
        String rc = str;
        int offset = str.indexOf(searchStr);
        if (offset != -1) {
            rc = new StringBuffer(str.substring(0, offset)).append(newStr).
                append(str.substring(offset + searchStr.length())).toString();
        }
        return rc;
    }
    /**
     * replace the host port in string
     * @param header original header
     * @param oldIp original ip address
     * @param oldPort original port
     * @param newIp new ip
     * @param newPort new port
     * @return header with values replaced
     */
    protected final String replaceHostPort(String header, String oldIp, String oldPort,
            String newIp, String newPort) {
        String rc = header;
        int startValue = header.indexOf(oldIp);
        if (startValue != -1) {
            // looking for a colon to the start of port
            String leadstring = new StringBuffer(header.substring(0, startValue)).
                append(newIp).toString();
            int portValue = header.indexOf(new StringBuffer(":").append(oldPort).toString(), startValue);
            if (portValue == -1) {
                rc = new StringBuffer(leadstring).append(":").append(newPort).
    	            append(header.substring(startValue + oldIp.length())).toString();
            } else {
                rc = new StringBuffer(leadstring).append(":").append(newPort).
                    append(header.substring(portValue + 1 + oldPort.length())).toString();
            }
        } else {
            logger.warning(new StringBuffer("URI host didn't match registered value: ").
                    append("uri=[").append(header).append("] host=[").append(oldIp).append("]").toString());
        }
        return rc;
    }

    /**
     * sets the ip address/port of the proxy (not TCP as this is UDP based proxy)
     * <P>
     * this address is used for both UAS and UAC
     * @param ip ip address to bind the proxy port
     * @param port port to bind proxy port
     */
    //
    // CONFIG - config with the ip address of the UAC
    //
    public void setProxy(String ip, int port) {
	this.proxyIp = ip;
	this.proxyPort = String.valueOf(port);
	if (! isNumberNotation(ip)) {
	    logger.warning(new StringBuffer("Provided address is not in number format: ").append(ip).toString());
	}
    }
    /**
     * sets the remote ip address/port of the UAS
     * <p>
     * @param ip ip address of the UAS
     * @param port port of the UAS
     */
    //
    // CONFIG - config with the ip address of the UAS
    //
    public void setServer(String ip, int port) {
	this.uasIsa = new InetSocketAddress(ip, port);
	this.uasIp = ip;
	this.uasPort = String.valueOf(port);
	if (! isNumberNotation(ip)) {
	    logger.warning(new StringBuffer("Provided address is not in number format: ").append(uasIp).toString());
	}
    }
    /**
     * test the notation of the ip address 
     * <P>
     * we want the ip address in numeric dotted form, not a host name
     * @param ipAddr ip address
     * @return true if ip address is in number format
     */
    private boolean isNumberNotation(String ipAddr) {
        boolean rc = true;
        StringTokenizer st = new StringTokenizer(ipAddr, ".");
        try {
            while (st.hasMoreTokens()) {
                Integer.valueOf(st.nextToken());
            }
        } catch (NumberFormatException nfe) {
            rc = false;
        }
        return rc;
    }
    /**
     * start method creates the server for the sip signaling
     *
     */
    public synchronized void start() {
       server = new SIPServer(proxyIp, Integer.valueOf(proxyPort), UDP_TRANSPORT);
       server.addSIPListener(this);
    }
    /**
     * shutdown the sip server
     *
     */
    public synchronized void stop() {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * wait the maximum, unless disconnected response is received
     * @param callid
     * @param timeout seconds to wait, polled every 250 ms
     */
    protected final void waitForDisconnectResponse(String callid, int timeout) {
        int times = timeout * 4;
        try {
            while (times > 0) {
                Thread.sleep(250);
                if (getSession(callid) == null) {
                    break;
                }
                times--;
            }
        } catch (InterruptedException ie) {
            logger.log(Level.INFO, "Exception", ie);
        }
    }
}
