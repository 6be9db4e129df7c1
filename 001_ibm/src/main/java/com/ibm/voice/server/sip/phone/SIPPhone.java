/*
 * Acts as a SIP user agent on a JAIN SIP provider: it places and receives calls and drives an RTP
 * media model for the audio. An outgoing call sends an INVITE from makeCall, then blocks on the
 * provider's monitor until processResponse, processTimeOut or cancelCall notifies it. An incoming
 * INVITE in processRequest gets 100 and 180, then answerCall waits up to 30 seconds before a 200
 * with SDP or a 603 is sent. The calling thread and the stack callbacks share callEstablished,
 * callAnswered, tnsId, originalInvite and the saved To tag. A SIPPhoneListener must be added
 * before any call or stack event, because status messages go to it without a null check.
 */
package com.ibm.voice.server.sip.phone;

import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voicetools.sipclient.SipclientPlugin;
import com.ibm.vxi.media.rtp.RTPMediaModel;
import com.ibm.ws.sip.stack.transaction.util.ApplicationProperties;

import jain.protocol.ip.sip.ListeningPoint;
import jain.protocol.ip.sip.SipEvent;
import jain.protocol.ip.sip.SipFactory;
import jain.protocol.ip.sip.SipListener;
import jain.protocol.ip.sip.SipProvider;
import jain.protocol.ip.sip.SipStack;
import jain.protocol.ip.sip.address.AddressFactory;
import jain.protocol.ip.sip.address.NameAddress;
import jain.protocol.ip.sip.address.SipURL;
import jain.protocol.ip.sip.header.CSeqHeader;
import jain.protocol.ip.sip.header.CallIdHeader;
import jain.protocol.ip.sip.header.ContactHeader;
import jain.protocol.ip.sip.header.ContentTypeHeader;
import jain.protocol.ip.sip.header.FromHeader;
import jain.protocol.ip.sip.header.HeaderFactory;
import jain.protocol.ip.sip.header.ToHeader;
import jain.protocol.ip.sip.header.ViaHeader;
import jain.protocol.ip.sip.message.MessageFactory;
import jain.protocol.ip.sip.message.Request;
import jain.protocol.ip.sip.message.Response;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A simple SIP phone implemented as a SipListener
 *
 */
public final class SIPPhone implements SipListener {

	/**
	 * The four factory and provider fields are set only by the constructor; if construction
	 * throws, they stay null and later calls fail inside their own catch blocks.
	 */
	private HeaderFactory headerFactory = null;
	private SipProvider sipProvider = null;
	private MessageFactory messageFactory = null;
	private AddressFactory addressFactory = null;
	static Logger logger = Logger.getLogger("SIPPhoneHandler");
	/**
	 * The local party's address, built on the host and port of the provider's listening point; it
	 * is used in From and Contact headers and supplies the host of the SDP answer.
	 */
	private NameAddress uacNA = null;
	private SipURL uacAddress = null;
	/**
	 * The remote target rebuilt by each makeCall; it is the request URI of both the INVITE and the
	 * BYE.
	 */
	private SipURL uasAddress = null;
	private NameAddress uasNA = null;
	private RTPMediaModel rtpModel = null;
	/**
	 * Set on a 200 to an INVITE or on an ACK after answering; cleared by an incoming BYE, any
	 * response to BYE or CANCEL, or a client timeout.
	 */
	private boolean callEstablished = false;
	/**
	 * Read by answerCall after its wait to decide between 200 and 603, and by ACK handling to
	 * decide whether the call is established.
	 */
	private boolean callAnswered = false;
	/**
	 * Holds the id of the most recent event that carried a non-negative transaction id, whatever
	 * its kind; sendAck, sendCancel, sendBye and sendResponse all use it.
	 */
	private long tnsId = 0;
	/**
	 * Internal selectors for buildResponse, outside the SIP status range; both produce a 200, and
	 * only OK_INVITE adds an SDP body and a Contact header.
	 */
	private final int OK_BYE = 1001;
	private final int OK_INVITE = 1002;
	/**
	 * A single listener; adding one replaces any previous one.
	 */
	private SIPPhoneListener phoneListener = null;
	/**
	 * Hold complete SDP lines built by the setters; makeCall appends them to the offer when they
	 * are non-null.
	 */
	private String documentUri = null;
	private String toolkitMode = null;
	/**
	 * Kept from makeCall so hangupCall can rebuild the dialog's Call-ID, From and To; set to null
	 * when an incoming call is answered, which routes hangup through sendBye instead.
	 */
	private Request originalInvite = null;
	/**
	 * The remote To tag from a 180 or 200 to our INVITE; it is placed on the BYE's To header so
	 * the BYE matches the dialog.
	 */
	private String originalToHeaderTag = null;

	public SIPPhone() {
		try {
			// Loads phone.properties into the stack's application properties before the factory
			// and stack are created; any exception here or below is logged and swallowed.
			ApplicationProperties.getInstance().add(getProperties("phone.properties"));
			SipFactory sipFactory = SipFactory.getInstance();
			sipFactory.setPathName("com.ibm.ws");
			addressFactory = sipFactory.createAddressFactory();
			headerFactory = sipFactory.createHeaderFactory();
			messageFactory = sipFactory.createMessageFactory();
			SipStack sipStack = sipFactory.createSipStack();
			sipStack.setStackName("SIPPhoneHandler Implementation SIP stack");
			// Only the first listening point the stack reports is used.
			ListeningPoint lp = (ListeningPoint) (sipStack.getListeningPoints().next());
			sipProvider = sipStack.createSipProvider(lp);
			sipProvider.addSipListener(this);
			// The initial local address has a host and port but no user part; setupCaller replaces
			// it.
			uacAddress = addressFactory.createSipURL(sipProvider.getListeningPoint().getHost());
			uacAddress.setPort(sipProvider.getListeningPoint().getPort());
			uacNA = addressFactory.createNameAddress(uacAddress);
			this.rtpModel = new RTPMediaModel("rtpm.properties");
		} catch (Exception ex) {
			logger.severe("SIPPhoneHandler::SipPhoneHandler " + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Create the address of user who is originating the sip request
	 * @param from user name of the caller
	 */
	public void setupCaller(String from) {
		try {
			// Rebuilds the local address with a user part on the same host and port, and passes
			// the same string as the name address's display name.
			this.uacAddress = addressFactory.createSipURL(from, sipProvider.getListeningPoint().getHost());
			this.uacAddress.setPort(sipProvider.getListeningPoint().getPort());
			this.uacNA = addressFactory.createNameAddress(from, uacAddress);
		} catch (Exception ex) {
			logger.severe("SIPPhoneHandler::setupCaller " + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the To, From, Contact, Via and Call-ID headers for this new request and sends it
	 *
	 * @return a boolean to see if call has been answered
	 */

	public boolean makeCall(String to, String serverHost, int serverPort) {
		// Returns false without sending anything when a call is already established.
		boolean result = false;
		try {
			if (!isCallEstablished()) {
				// A null target yields a URL with only the server host and port, with no user
				// part.
				if (to != null) {
					this.uasAddress = addressFactory.createSipURL(to, serverHost);
					this.uasAddress.setPort(serverPort);
					this.uasNA = addressFactory.createNameAddress(this.uasAddress);
				}
				else {
					this.uasAddress = addressFactory.createSipURL(serverHost);
					this.uasAddress.setPort(serverPort);
					this.uasNA = addressFactory.createNameAddress(this.uasAddress);
				}
				FromHeader fromHeader = headerFactory.createFromHeader(uacNA);
				ToHeader toHeader = headerFactory.createToHeader(this.uasNA);
				String transport = sipProvider.getListeningPoint().getTransport();
				// Lowercase udp and tcp become uppercase for the Via header; any other transport
				// string passes through unchanged.
				if (transport.equals("udp"))
					transport = "UDP";
				else if (transport.equals("tcp"))
					transport = "TCP";
				ViaHeader viaHeader = headerFactory.createViaHeader(sipProvider.getListeningPoint().getHost(), sipProvider.getListeningPoint().getPort(), transport);
				ArrayList viaHeaders = new ArrayList();
				viaHeaders.add(viaHeader);
				// The request URI's transport parameter gets the listening point's raw value, not
				// the uppercased one.
				this.uasAddress.setTransport(sipProvider.getListeningPoint().getTransport());
				ContactHeader contactHeader = headerFactory.createContactHeader(uacNA);

				//				Content Header and SessionDescription
				ContentTypeHeader contentHeader = headerFactory.createContentTypeHeader("application", "sdp");
				// The SDP offer advertises the media model's local RTP host and port and its send
				// codec.
				SessionDescription sDesc = SessionDescription.create(this.rtpModel.getLocalHost(), rtpModel.getLocalPort(), "codec=" + this.rtpModel.getRtpSendCodec() + "&cn=86&dtmf=101");
				if (getDocumentUri() != null)
					sDesc.add(getDocumentUri());
				if (getToolkitMode() != null)
					sDesc.add(getToolkitMode());

				CallIdHeader callIdHeader = sipProvider.getNewCallIdHeader();
				// The INVITE always carries CSeq 1.
				CSeqHeader cSeqHeader = headerFactory.createCSeqHeader((long) 1, "INVITE");
				Request request = messageFactory.createRequest(this.uasAddress, "INVITE", callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, sDesc.toString(), contentHeader);
				request.addHeader(contactHeader, false);
				phoneListener.statusReceived("Sending INVITE to \n" + this.uasNA.toString());

				//store original request
				this.originalInvite = request;

				//send and wait for response (the response may come before wait is reached)
				synchronized (sipProvider) {
					// A callback on another thread that synchronizes on the provider to notify
					// must wait until wait() releases the monitor, so a fast response cannot be
					// lost.
					sipProvider.sendRequest(request);
					// Waits with no timeout; it wakes on a 200, a final error response, a client
					// timeout or cancelCall.
					sipProvider.wait();
				}
				// True only when the 200 path set callEstablished before notifying; error
				// responses, timeouts and cancels leave it false.
				result = callEstablished;
			}
		} catch (Exception ex) {
			logger.severe("SIPPhoneHandler::makeCall " + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Answer an incoming call
	 * @return a boolean to see if the call has been answered
	 */

	public boolean answerCall() {
		boolean result = true;
		try {
			synchronized (this.phoneListener) {
				// Blocks the thread delivering the INVITE for at most 30000 ms on the listener
				// object, and returns early only if something notifies that object. The decision
				// then comes from callAnswered.
				this.phoneListener.wait(30000);
			}
			result = isCallAnswered();
		} catch (Exception ex) {
			logger.severe("SIPPhoneHandler::answerCall " + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Hangup an active call. If it is remotely active, stop listening for rtp packets
	 * and send Network BYE.
	 * If locally active, invoke BYE on network along with local Hangup to Audio.
	 * @return true if a hangup was sent
	 */
	public boolean hangupCall() {
		boolean result = false;
		try {
			// Does nothing and returns false unless a call is established.
			if (this.callEstablished) {
				//create BYE request
				if (this.originalInvite != null) {
					// Takes the INVITE's CSeq header and sets its method to BYE, keeping its
					// sequence number.
					CSeqHeader cSeqHeader = this.originalInvite.getCSeqHeader();
					cSeqHeader.setMethod("BYE");
					String transport = sipProvider.getListeningPoint().getTransport();
					if (transport.equals("udp"))
						transport = "UDP";
					else if (transport.equals("tcp"))
						transport = "TCP";
					ViaHeader viaHeader = headerFactory.createViaHeader(sipProvider.getListeningPoint().getHost(), sipProvider.getListeningPoint().getPort(), transport);
					ArrayList viaHeaders = new ArrayList();
					viaHeaders.add(viaHeader);
					ToHeader toHeader = this.originalInvite.getToHeader();
					toHeader.setTag(this.originalToHeaderTag);
					Request request = messageFactory.createRequest(this.uasAddress, "BYE", this.originalInvite.getCallIdHeader(), cSeqHeader, this.originalInvite.getFromHeader(), toHeader, viaHeaders);
					sipProvider.sendRequest(request);
				} 
				else {
					// Incoming calls have no stored INVITE, so the stack builds the BYE from the
					// last transaction id.
					sipProvider.sendBye(this.tnsId, false);
				}
				// Audio stops right after the BYE is sent; callEstablished is cleared only when
				// the BYE's response arrives in processResponse.
				stopAudio();
				phoneListener.statusReceived("Ending Call, Waiting for Acknowlegment");
				result = true;
			}
		} catch (Exception ex) {
			logger.severe("SIPPhoneHandler::hangupCall " + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Used to Cancel an outgoing call before established or a RINGING call
	 * @return true if a cancel was sent
	 */
	public boolean cancelCall() {
		boolean result = false;
		try {
			// Only allowed before the call is established; afterwards hangupCall is the way to end
			// it.
			if (!this.callEstablished) {
				synchronized (sipProvider) {
					// Wakes makeCall first, so it returns false, then sends CANCEL on the last
					// transaction id.
					sipProvider.notify();
				}
				sipProvider.sendCancel(this.tnsId);
				phoneListener.statusReceived("Cancelling Call ");
				result = true;
			}
		} catch (Exception ex) {
			logger.severe("SIPPhoneHandler::cancelCall " + ex);
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Called when responses are received from SipProvider
	 * Upon receiving a 200 response to INVITE, which will constitute latter half of 3-way handshake, the UAC will
	 * send Acknowlegment to UAS asynchronously and start the MediaModel (Audio). The Handshake is now complete
	 * and the call is now complete.
	 * @param event
	 */
	public void processResponse(SipEvent event) {
		try {
			Response response = (Response) event.getMessage();
			
			int msgCode = response.getStatusCode();
			String cSeqMethod = response.getCSeqHeader().getMethod();
			// Negative transaction ids are ignored and the previous id is kept.
			if (event.getTransactionId() >= 0)
				this.tnsId = event.getTransactionId();
			// Only responses to INVITE, BYE and CANCEL are handled; others are dropped.
			if (cSeqMethod.equalsIgnoreCase("INVITE")) {
				switch (msgCode) {
					case 100:
						phoneListener.statusReceived("Transaction: " + this.tnsId + ", Received 100 TRYING from \n" + response.getToHeader().getValue());
						break;
					case 180:
						phoneListener.statusReceived("Transaction: " + this.tnsId + ", Received 180 RINGING from \n" + response.getToHeader().getValue());
						this.originalToHeaderTag = response.getToHeader().getTag();
						break;
					case 200:
						phoneListener.statusReceived("Transaction: " + +this.tnsId + ", Received 200 OK from \n" + response.getToHeader().getValue());
						this.originalToHeaderTag = response.getToHeader().getTag();
						// The SDP body is parsed only when Content-Length is not "0" and the type
						// is application/sdp; otherwise audio starts without retargeting.
						if (!(response.getContentLengthHeader().getValue().equals("0")) && (response.getContentTypeHeader().getValue().equalsIgnoreCase("application/sdp"))) {
							SessionDescription scontent = SessionDescription.create(response.getBodyAsBytes());
							SipURL temp = (SipURL) response.getFromHeader().getNameAddress().getAddress();
							String serverIP = temp.getHost();
							// The media URI is looked up by the host of the response's From
							// address, falling back to the first media description; its host and
							// port retarget the RTP model.
							String rURI = scontent.getMediaURI(serverIP);
							if (rURI == null)
								rURI = scontent.getMediaURI((String[]) scontent.getMediaDescriptions().get(0));
							URI remoteRTPAddress = URI.create(rURI);
							String ip = remoteRTPAddress.getHost();
							int port = remoteRTPAddress.getPort();
							this.rtpModel.reInvite(ip, port);
							startAudio(true);
						}
						else
							startAudio(false);
						// The ACK is sent and the flag is set before the notify, so the woken
						// makeCall reads true.
						sipProvider.sendAck(this.tnsId);
						this.callEstablished = true;
						synchronized (this.sipProvider) {
							sipProvider.notify();
						}
						phoneListener.statusReceived("Transaction: " + +this.tnsId + ", Call Established with \n" + response.getToHeader().getValue());
						break;
					default :
						// Other provisional codes below 200 are ignored; any other final code,
						// such as 486, wakes makeCall with the flag still false.
						if (msgCode < 200)
							break;
						synchronized (sipProvider) {
							sipProvider.notify();
						}
						break;
				}
			}
			else if (cSeqMethod.equalsIgnoreCase("BYE") || cSeqMethod.equalsIgnoreCase("CANCEL")) {
				// Any response to BYE or CANCEL ends the call, whatever its status.
				this.callEstablished = false;
				phoneListener.statusReceived("Transaction: " + this.tnsId + ", Call Ended with \n" + response.getToHeader().getValue());
			}

		} catch (Exception ex) {
			logger.severe("SIPPhoneHandler::processResponse " + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Creates and return a new response of the supplied type for the request message
	 * @param request
	 * @param statusCode
	 * @return the response, or null for an unknown type
	 */
	private Response buildResponse(Request request, int statusCode) {
		// Returns null for any code other than 100, 180, 603, OK_BYE and OK_INVITE, or when
		// creation throws.
		Response response = null;
		try {
			switch (statusCode) {
				case 100 :
					response = messageFactory.createResponse(statusCode, request);
					break;
				case 180 :
					response = messageFactory.createResponse(statusCode, request);
					break;
				case 603 :
					response = messageFactory.createResponse(603, request);
					break;
				case OK_BYE :
					response = messageFactory.createResponse(200, request);
					break;
				case OK_INVITE :
					// The SDP answer uses the local address's host with the media model's local
					// port and send codec.
					SessionDescription scontent = SessionDescription.create(uacAddress.getHost(), this.rtpModel.getLocalPort(), "codec=" + this.rtpModel.getRtpSendCodec() + "&cn=86&dtmf=101");
					ContentTypeHeader contentHeader = headerFactory.createContentTypeHeader("application", "sdp");
					response = messageFactory.createResponse(200, request);
					response.setBody(scontent.toString(), contentHeader);
					ContactHeader cheader = headerFactory.createContactHeader(this.uacNA);
					// Our Contact header is added only when the created response has none.
					if (response.getContactHeaders() == null)
						response.addHeader(cheader, false);
					break;
				default :
					break;
			}
		} catch (Exception ex) {
			logger.severe("SIPPhoneHandler::buildRes " + ex);
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * Called upon receiving the request msg. It checks if the request is a BYE request or an INVITE for
	 * a Call-back or a new Call.
	 * @param event
	 */
	public void processRequest(SipEvent event) {
		try {
			Request request = (Request) event.getMessage();
			String requestType = request.getMethod();
			// As in processResponse, only non-negative transaction ids replace the stored one.
			if (event.getTransactionId() >= 0)
				this.tnsId = event.getTransactionId();
			// The remote BYE is answered with 200 before audio stops and the flag clears.
			if (requestType.equalsIgnoreCase("BYE")) {
				//send a 200 OK response
				sipProvider.sendResponse(this.tnsId, this.buildResponse(request, OK_BYE));
				phoneListener.statusReceived("Transaction: " + this.tnsId + ", Call Ended,  Remote Phone Hangup");
				stopAudio();
				this.callEstablished = false;
			}
			else if (requestType.equalsIgnoreCase("INVITE")) {
				String requestIP = null;
				int requestPort = 0;
				// The remote RTP host and port are taken from the SDP offer the same way
				// processResponse does; they stay null and 0 when there is no SDP body.
				if (!(request.getContentLengthHeader().getValue().equals("0")) && (request.getContentTypeHeader().getValue().equalsIgnoreCase("application/sdp"))) {
					SessionDescription rcontent = SessionDescription.create(request.getBodyAsBytes());
					SipURL temp = (SipURL) request.getFromHeader().getNameAddress().getAddress();
					String remServerIP = temp.getHost();

					String uri = rcontent.getMediaURI(remServerIP);
					if (uri == null)
						uri = rcontent.getMediaURI((String[]) rcontent.getMediaDescriptions().get(0));
					URI r = URI.create(uri);
					requestIP = r.getHost();
					requestPort = r.getPort();
				}
				//Just a re-invite for a call back
				if (this.callEstablished) {
					//Send OK
					sipProvider.sendResponse(this.tnsId, this.buildResponse(request, OK_INVITE));
					phoneListener.statusReceived("Transaction: " + this.tnsId + ", Accepted Re-INVITE from \n" + request.getFromHeader().getValue());
					// A re-INVITE during an established call is accepted at once, with no ringing
					// and no wait for an answer.
					setCallAnswered(true);
					if(requestIP != null)
					rtpModel.reInvite(requestIP, requestPort);
					if (!(request.getContentLengthHeader().getValue().equals("0")) && (request.getContentTypeHeader().getValue().equalsIgnoreCase("application/sdp")))
						startAudio(true);
					else 
						startAudio(false);
					
				}
				else {
					phoneListener.statusReceived("Transaction: " + this.tnsId + ", Received INVITE from \n" + request.getFromHeader().getValue());
					// Both provisional responses go out on the same transaction before the
					// blocking answer wait.
					sipProvider.sendResponse(this.tnsId, this.buildResponse(request, 100));
					phoneListener.statusReceived("Transaction: " + this.tnsId + ", Sending 100 TRYING to \n" + request.getFromHeader().getValue());
					sipProvider.sendResponse(this.tnsId, this.buildResponse(request, 180));
					phoneListener.statusReceived("Transaction: " + this.tnsId + ", Sending 180 RINGING to \n" + request.getFromHeader().getValue());
					// This blocks the stack callback for up to 30 seconds.
					if (this.answerCall()) {
						// Clearing the stored INVITE makes a later hangupCall use sendBye on the
						// transaction id.
						this.originalInvite = null;
						if(requestIP != null)
						rtpModel.reInvite(requestIP, requestPort);
						sipProvider.sendResponse(this.tnsId, this.buildResponse(request, OK_INVITE));
						phoneListener.statusReceived("Transaction: " + this.tnsId + ", Sending 200 OK to \n" + request.getFromHeader().getValue());
						phoneListener.statusReceived("Transaction: " + this.tnsId + ", Waiting for Acknowledgment from \n" + request.getFromHeader().getValue());
						if (!(request.getContentLengthHeader().getValue().equals("0")) && (request.getContentTypeHeader().getValue().equalsIgnoreCase("application/sdp")))
							startAudio(true);
						else 
							startAudio(false);
						
					} 
					else {
						// A declined call gets 603, and tnsId is reset to 0, which the status
						// message then shows.
						sipProvider.sendResponse(this.tnsId, this.buildResponse(request, 603));
						this.tnsId = 0;
						setCallAnswered(false);
						phoneListener.statusReceived("Transaction: " + this.tnsId + ", Declining Incoming Call from \n" + request.getFromHeader().getValue());
					}
				}
			}
			else if (requestType.equalsIgnoreCase("ACK")) {
				// The ACK confirms the call only if it was answered; an ACK after a 603 only
				// resets callAnswered.
				if (isCallAnswered()) {
					setCallEstablished(true);
					phoneListener.statusReceived("Transaction: " + this.tnsId + ", Call Established with \n" + request.getFromHeader().getValue());
				}
				else {
					setCallAnswered(false);
					phoneListener.statusReceived("Transaction: " + this.tnsId + ", Call Declined with \n" + request.getFromHeader().getValue());
				}
			}

		} catch (Exception ex) {
			logger.severe("SIPPhoneHandler::processRequest " + ex);
			ex.printStackTrace();
		}
	}
	
	//Starts the Audio; the flag is currently ignored
	private void startAudio(boolean startListening) {
			// Receiving and listening start before sending and talking.
			rtpModel.startReceiving();
			rtpModel.startListening();
			rtpModel.startSending();
			rtpModel.startTalking();
	}

	/**
	 * Stops the Audio
	 */
	private void stopAudio() {
			rtpModel.stopListening();
			rtpModel.stopReceiving();
			rtpModel.stopSending();
			rtpModel.stopTalking();
	}

	/**
	 * Gets the properties from the named properties file
	 * @return phoneProps
	 */
	private Properties getProperties(String name) {
		Properties phoneProps = new Properties();
		InputStream is = null;
		try {
			is = ClassLoader.getSystemResourceAsStream(name);
			if(is == null)
			is = SipclientPlugin.getStreamFromProperties(name);
			phoneProps.load(is);
		} catch (Exception ex) {
			logger.info("SIPPhoneHandler::getProperties " + ex);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
				logger.info("SIPPhoneHandler::getProperties " + ex);
			}
		}
		return phoneProps;
	}

	/**
	 * process timeout messages
	 * @param e event causing timeout
	 */
	public void processTimeOut(SipEvent e) {
		// Server transaction timeouts are only logged. A client timeout marks the call failed and
		// wakes makeCall, which then returns false.
		if (e.isServerTransaction()) {
			logger.info("SIPPhoneHandler::processTimeOut Server transaction " + e.getTransactionId() + " timed out");
		}
		else {
			logger.info("SIPPhoneHandler::processTimeOut Client transaction " + e.getTransactionId() + " timed out");
			setCallEstablished(false);
			phoneListener.statusReceived("Transaction: " + e.getTransactionId() + ", Call Failed, no answer from \n" + this.uasNA);
			synchronized (sipProvider) {
				sipProvider.notify();
			}
		}
	}

	public RTPMediaModel getRTPMediaModel() {
		return rtpModel;
	}

	/**
	 * DTMF is dropped until the media model has a remote host.
	 */
	public void sendDTMF(int dtmf) {
		if (rtpModel.getRemoteHost() != null)
			rtpModel.sendDTMF(dtmf);
	}

	/**
	 * Audio is dropped until the media model has a remote host.
	 */
	public void sendAudio(byte[] data, int offset, int length, int timeStamp) {
			if (this.rtpModel.getRemoteHost() != null)
				rtpModel.processAudio(data, offset, length, timeStamp);
	}

	public void addSIPPhoneListener(SIPPhoneListener listener) {
		this.phoneListener = listener;
	}

	/**
	 * Clears the listener whatever argument is passed.
	 */
	public void removeSIPPhoneListener(SIPPhoneListener listener) {
		this.phoneListener = null;
	}

	public boolean isCallEstablished() {
		return callEstablished;
	}

	public void setCallEstablished(boolean callestablished) {
		this.callEstablished = callestablished;
	}

	public SipURL getUAC() {
		return this.uacAddress;
	}

	public String getDocumentUri() {
		return this.documentUri;
	}

	public String getToolkitMode() {
		return this.toolkitMode;
	}

	public void setDocumentUri(String uri) {
		// Stores a complete SDP line with its fixed prefix, so the getter returns the line rather
		// than the raw URI.
		this.documentUri = ("i=ibm-uri " + uri);
	}

	/**
	 * Like setDocumentUri, it stores the prefixed line that makeCall appends to the SDP offer.
	 */
	public void setToolkitMode(String mode) {
		this.toolkitMode = ("i=ibm-toolkit " + mode);
	}

	public boolean isCallAnswered() {
		return this.callAnswered;
	}

	public void setCallAnswered(boolean answered) {
		this.callAnswered = answered;
	}

}
