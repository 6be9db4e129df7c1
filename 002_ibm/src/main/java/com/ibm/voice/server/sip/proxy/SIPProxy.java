package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.message.MessageException;
import com.ibm.voice.server.common.message.ParseException;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the SIP proxy server.
 */
public final class SIPProxy extends BasicProxy {
	/** Instance logger */
	private static final Logger logger =
		Logger.getLogger(SIPProxy.class.getName());

	/**
	 * Class constructor.
	 */
	public SIPProxy() {
		super();
	}
	
	/** Sequential number appended to the branches of proxied messages. */
	private static long uniqueNumber = 0L;
	
	/**
	 * This method returns a string that can be added to the via headers as a
	 * branch parameter to provide a unique identifier.
	 */
	private final String getUniqueBranch() {
		long current;
		synchronized (SIPProxy.class) {
			if (uniqueNumber < 99999L) current = ++uniqueNumber;
			else {
				uniqueNumber = 0L;
				current = 0L;
			}
		}
		StringBuffer value = new StringBuffer(30);
		value.append("branch=z9hG4bKibmtk");
		value.append(Long.toHexString(System.currentTimeMillis()));
		String number = String.valueOf(current);
		for (int i = 5; i > number.length(); i--) value.append('0');
		value.append(current);
		return value.toString();
	}
	
	public void disconnect(String callId) {
		SIPProxySession session = (SIPProxySession) getSession(callId);

		// Get the toolkit session for this call
		ToolkitSession toolkitSession = getToolkitSession(callId);
	
		// phone still connected
		if ((session != null) && (session.getStatus() != Session.DISCONNECTED)) {
			logger.fine("Phone still connected.");
		}
		
		// the toolkit channel is closed or closing already (a repeated disconnect)
		if (toolkitSession == null || toolkitSession.getStatus() == Session.DISCONNECTING) return;

		// get the template for all requests from WVX
		SIPRequest requestTemplate = toolkitSession.getRequestTemplate();
		
		try {
			// convert the template to a BYE, adjust all other header fields
			String cseq = new StringBuffer(
				String.valueOf(toolkitSession.incrementLastInfoSequence()))
				.append(" ").append(METHODS[BYE_METHOD]).toString();
			SIPRequest request = new SIPRequest(requestTemplate);
			request.setStartLine(
				requestTemplate.getStartLine().replaceFirst("INFO", "BYE"),
				false);
			request.setHeader("content-length", "0");
			request.setHeader("cseq", cseq);
		
			// set up the via branch parameter to prevent loop messages
			String branch = getUniqueBranch();
			String via = request.getHeader("via");
			int index = via.indexOf("branch");
			if (index == -1)
				via = new StringBuffer(via).append(";").append(branch).toString();
			else {
				int index2 = via.indexOf(";", index);
				if (index2 != -1)
					via = new StringBuffer(via.substring(0, index))
					.append(branch)
					.append(via.substring(index2))
					.toString();
				else
					via = new StringBuffer(via.substring(0, index))
					.append(branch)
					.toString();
			}
			request.setHeader("via", via);
				
			// send the BYE and update the session information
			toolkitSession.setByeCSeq(cseq);
			toolkitSession.setStatus(Session.DISCONNECTING);
			sendMessage(request, uasIsa);
		}
		catch (ParseException e) {throw new RuntimeException(e);}
		catch (MessageException e) {throw new RuntimeException(e);}
	}
	
	private boolean sendMessage(SIPMessage m, InetSocketAddress ina)
			throws MessageException {
		if (logger.isLoggable(Level.FINE))
			logger.fine(new StringBuffer("OUT: ").append(m.getStartLine())
				.append(" : ").append(m.getHeader("cseq"))
				.append(" TO ").append(ina).toString());
		return server.send(m.getBytes(), ina);
	}
	
	private boolean isToolkitRequest(SIPRequest request) {
		return request.getRequestURI().indexOf("sip:ibm-toolkit@") > -1;
	}
	
	private ToolkitSession getToolkitSession(String callId) {
		// convert the callId to the toolkit's form
		return (ToolkitSession) getSession(
			new StringBuffer("TK.").append(callId).toString());
	}

    /* (non-Javadoc)
     * @see com.ibm.voice.server.sip.proxy.BasicProxy#doInfo(
     * com.ibm.voice.server.sip.proxy.SIPRequest)
     */
    protected void doInfo(SIPRequest request) {
    	String callId = getCallId(request);

		// Find session for this call
		ToolkitSession toolkitSession = getToolkitSession(callId);
		
        // INFO requests for unknown sessions are ignored
        if (toolkitSession != null) {
            // Record the sequence, acknowledge and pass the body on
            toolkitSession.setLastInfoSequence(
            	Integer.parseInt(new StringTokenizer(
            		request.getHeader("cseq")," ").nextToken()));	
            sendInfoResponse(request, true);
        	proxyListener.infoReceived(request.getBody(), callId);
        }
    }

	/* (non-Javadoc)
	 * @see com.ibm.voice.server.sip.proxy.BasicProxy#doInvite(
	 * com.ibm.voice.server.sip.proxy.SIPRequest)
	 */
	protected void doInvite(SIPRequest request) {
		// Handle specially if this is an invitation from the WVX
		if (isToolkitRequest(request))
			toolkitInvited(request);
		else super.doInvite(request);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voice.server.sip.proxy.BasicProxy#doAck(
	 * com.ibm.voice.server.sip.proxy.SIPRequest)
	 */
	protected void doAck(SIPRequest request) {
		// ignore ACKs from the WVX - no response is expected.
		if (isToolkitRequest(request)) logger.fine(
			new StringBuffer("ACK received: ")
			.append(request.getRequestURI()).toString());
		else super.doAck(request);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voice.server.sip.proxy.BasicProxy#doSuccessResponse(
	 * com.ibm.voice.server.sip.proxy.SIPResponse)
	 */
	protected void doSuccessResponse(SIPResponse response) {
		String id = response.getHeader("cseq");
		
		// Find session for this call
		ToolkitSession toolkitSession =
			getToolkitSession(getCallId(response));
		
		if (toolkitSession == null) super.doSuccessResponse(response);
		else if (id.indexOf(METHODS[INFO_METHOD]) > -1)
			infoMessageSequencing(response, toolkitSession);
		else if (((toolkitSession.getStatus() == Session.DISCONNECTING))
			&& (id.equals(toolkitSession.getByeCSeq()))) {
			// Dispose of this session
			toolkitSession.setStatus(Session.DISCONNECTED);
			toolkitSession.setByeCSeq(null);
			removeSession(toolkitSession.getCallId());
		}
		else super.doSuccessResponse(response);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voice.server.sip.proxy.BasicProxy#doErrorResponse(
	 * com.ibm.voice.server.sip.proxy.SIPResponse)
	 */
	protected void doErrorResponse(SIPResponse response) {
		// Find session for this call
		ToolkitSession toolkitSession = getToolkitSession(getCallId(response));
		
		// error from BYE request sent to WVX
		String cseq = response.getHeader("cseq");
		if (toolkitSession != null &&
			toolkitSession.getStatus() == Session.DISCONNECTING &&
			toolkitSession.getByeCSeq().equals(cseq)) {
			logger.severe(
				new StringBuffer("BYE request failed: \n").append(response).toString());

			// Dispose of this session
			toolkitSession.setStatus(Session.DISCONNECTED);
			toolkitSession.setByeCSeq(null);
			removeSession(toolkitSession.getCallId());
		}
		else super.doErrorResponse(response);
	}

	private void toolkitInvited(SIPRequest request) {
		String callId = request.getHeader("call-id"); 
	
		// make sure we haven't seen this call from the WVX before
		if (getToolkitSession(callId) != null) {
			logger.fine("Ignoring INVITE from WVX... already processed... " + callId);
			return;
		}
		
		// abstract lots of fields
		String uasIp = this.uasIp;
		String uasPort = this.uasPort;
		String proxyIp = this.proxyIp;
		String proxyPort = this.proxyPort;
		String contactHeader = "contact";
		String uacContact = request.getHeader(contactHeader);
		String viaHeader = "via";
		String via = replaceFirst(
			replaceFirst(request.getHeader(viaHeader), uasIp, proxyIp),
			uasPort, proxyPort);
		
		// set up the response
		SIPResponse response = new SIPResponse(OK);
		response.setHeaders(request.getHeaders());
		response.setHeader(contactHeader,
			new StringBuffer("<").append(request.getRequestURI()).append(">").toString());
		response.setHeader(viaHeader, via);
		response.getHeaders().remove("content-type");
		response.setHeader("content-length", "0");
		
		// monitor the session
		ToolkitSession session = new ToolkitSession();
		session.setCallId(
			new StringBuffer("TK.").append(callId).toString());
		addSession(session.getCallId(), session);
		
		// address the toolkit by its request URI
		session.setAddress(request.getRequestURI());
		session.setStatus(Session.CONNECTING);

		// prepare the SIP stack for the toolkit to make voice requests
		try {sendMessage(response, uasIsa);}
		catch (MessageException e) {throw new RuntimeException(e);}
		
		setRequestTemplate(session, uacContact, response.getHeaders());
		
		// OK, the WVX should now be happy and will be able to send INFO requests
		session.setStatus(Session.CONNECTED);
	}
	
	private void setRequestTemplate(
		ToolkitSession session,
		String contact,
		HashMap from) {

		SIPRequest request = new SIPRequest(INFO_METHOD);

		// generate a new request line
		int index = contact.indexOf('<');
		String uri;
		if (index == -1) uri = contact;
		else uri = contact.substring(index + 1, contact.indexOf('>', index));
		try {
			request.setStartLine(
				new StringBuffer(METHODS[INFO_METHOD]).append(" ")
				.append(uri).append(" ").append("SIP/2.0").toString(),
				false);
		}
		catch (ParseException e) {throw new RuntimeException(e);}
		
		// adjust headers from the INVITE response
		HashMap headers = new HashMap<>(from);
		headers.remove("content-type");
		headers.remove("subject");
		headers.remove("user-agent");
		headers.put("content-length", "0");
		String user = (String) headers.get("from");
		index = user.indexOf(";tag=");
		if (index > -1) user = user.substring(index);
		headers.put("from", session.getAddress());
		headers.put("to", new StringBuffer(contact).append(user).toString());
		request.setHeaders(headers);

		// save the request template
		session.setRequestTemplate(request);
	}

    private void sendInfoRequest(String callId, String contentType, byte[] content) {
	    // Find the toolkit session
    	ToolkitSession toolkitSession = getToolkitSession(callId);

        try {
		    // Start with a copy of the call template
			SIPRequest request = new SIPRequest(toolkitSession.getRequestTemplate());
		
			// Remove content headers from template
			HashMap headers = request.getHeaders();
			headers.remove("content-type");
			request.setHeaders(headers);

			// Add in the content details, if any
			if (content != null) {
				request.setBody(content);
				request.setHeader("content-type", contentType);
				request.setHeader("content-length", String.valueOf(content.length));
			}

			// Set the sequence number
			request.setHeader("cseq", new StringBuffer(
				String.valueOf(toolkitSession.incrementLastInfoSequence()))
				.append(" ").append(METHODS[INFO_METHOD]).toString());

			// Set the branch identifier
			String branch = getUniqueBranch();
			String via = request.getHeader("via");
			StringBuffer sb = new StringBuffer();
			int index = via.indexOf("branch");
			if (index == -1) sb.append(via).append(';').append(branch);
			else {
				sb.append(via.substring(0, index));
				sb.append(branch);
				int index2 = via.indexOf(";", index);
				if (index2 != -1) sb.append(via.substring(index2));
			}
			request.setHeader("via", sb.toString());

			// OK - dispatch this request
			sendMessage(request, uasIsa);
			toolkitSession.setLastInfoRequestSent(request);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception", e);
        }
	}

	private void sendInfoResponse(SIPRequest request, boolean success) {
        try {
			SIPResponse response = new SIPResponse(1); 
			HashMap headers = request.getHeaders();
			headers.remove("content-type");
			headers.remove("content-length");
			response.setHeaders(headers);
			if (success)
				response.setStartLine(new StringBuffer(
					"SIP/2.0 200 ").append(RESPONSES[OK_RESPONSE]).toString(), false);
			else response.setStartLine("SIP/2.0 400 BAD", false);
			sendMessage(response, uasIsa);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception", e);
        }
	}

	/**
	 * Send an INFO message to the WebSphere Voice Toolkit phone client.
	 * @param callId The call identifier as supplied by the client.
	 * @param contentType The type of content (e.g. application/mrcp).
	 * @param content The message content that should be sent.
	 */
	public void sendInfo(String callId, String contentType, byte[] content) {
		sendInfoRequest(callId, contentType, content);
	}

	/* This method is called when a response to an INFO request is received.
	 */
	private void infoMessageSequencing(SIPResponse response, ToolkitSession toolkitSession) {
		// Re-send the last INFO message if this response does not match it
		SIPRequest infoRequest = toolkitSession.getLastInfoRequestSent();
		try {
			if (infoRequest != null) {
				// Assuming the sequence is alternate INFO,200,INFO,200;
				if (response.getHeader("cseq").trim().equalsIgnoreCase(infoRequest.getHeader("cseq").trim())) {
				    // The previous INFO request has been responded to, so remove the reference to it
				    toolkitSession.setLastInfoRequestSent(null);
				} else {
				    // The INFO response just received is not the response to the previous
				    // request, so assume the previous INFO request is in error,
					// wait for 3 seconds and transmit it again.
				    Thread.sleep(3000);
				    sendMessage(infoRequest, uasIsa);
				}
			}
		} catch (Exception e) {
		    logger.log(Level.SEVERE, "Exception", e);
		}
	}
	
	/**
	 * Used to shut down the Proxy.  Will attempt to disconnect all existing
	 * toolkit sessions and wait for a disconnect response before closing.
	 */
	public synchronized void stop() {
		Set set = super.getSessions().keySet();
		if (!set.isEmpty()) {
			String[] callIds = (String[]) set.toArray(new String[set.size()]);
			for (int i = 0; i < callIds.length; i++) {
				if (callIds[i].startsWith("TK.")) {
					disconnect(callIds[i].substring(3));
					waitForDisconnectResponse(callIds[i], 5);
				}
			}
		}
		super.stop();
	}
}
