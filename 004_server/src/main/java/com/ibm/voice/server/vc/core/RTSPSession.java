/*
 * Keeps one TCP connection to an RTSP server, opened in the constructor, plus a worker thread that
 * runs run(). The worker splits the incoming bytes into messages at the blank line that ends each
 * header block, then reads any body given by content-length. It hands each RTSP response to the
 * thread waiting in rtspSend, and parses the body of any other message as an MRCP event for the
 * listener. The synthesizer and recognizer resources are each opened with SETUP, driven with
 * ANNOUNCE requests that carry MRCP messages as bodies, and released with TEARDOWN. Reference
 * counts make only the first setup and the last teardown reach the server. The first Session
 * header seen becomes the session id used on later requests.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.common.message.Message;
import com.ibm.voice.server.common.message.MessageException;
import com.ibm.voice.server.common.message.MessageFactory;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.vc.sip.SDP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;

/**
 * RTSP Client API.
 * Use this class to connect/disconnect to an RTSP server,
 * send RTSP requests. Implements the Session interface
 *
 */
public class RTSPSession implements Session, Runnable {
	

	/**
	 * Milliseconds rtspSend waits for a response, read from the system property rtspclient.timeout
	 * with a default of 60000.
	 */
	final static int timeout = Integer.getInteger("rtspclient.timeout",60000);
	
	static final String SETUP = "SETUP";
	static final String TEARDOWN = "TEARDOWN";
	static final String ANNOUNCE = "ANNOUNCE";
	static final String VERSION = "RTSP/1.0";
	static final String CSEQ_HEADER = "CSeq";
	static final String SESSION_HEADER = "Session";
	static final String TRANSPORT_HEADER = "Transport";
	static final String CONTENT_LENGTH_HEADER = "content-length";
	static final String CONTENT_TYPE_HEADER = "content-type";
	static final String RTSP_VERSION = "RTSP/1.0";
	static final String USER_AGENT = "user-agent";
	static final String AGENT = "WebSphere-VoiceEnabler 5.1.3";
	static final String MRCP_MIME_TYPE = "application/mrcp";
	/**
	 * Prefixes that mark client-to-server and server-to-client messages in trace output.
	 */
	static final String CS = "C->S:";
	static final String SC = "S->C:";
	/**
	 * Setup methods append the client port, e.g. port 35000 gives
	 * "rtp/avp;unicast;client_port=35000".
	 */
	static final String TRANSPORT_LINE = "rtp/avp;unicast;client_port=";
	/**
	 * sendRecognizer and sendSynthesizer accept a response only if its start line contains this
	 * text.
	 */
	static final String RTSP_OK = "200 OK";
		   
	private static String recoPath;
	private static String synthPath;
    static {
    	String synthuri = Settings.get("com.ibm.voice.server.vc.mrcpuri.tts");
    	String recoguri = Settings.get("com.ibm.voice.server.vc.mrcpuri.asr");
    	
    	if (synthuri == null) 
    		synthuri = "/media/synthesizer";
    	else {	
    		URI uri = URI.create(synthuri);
    		synthuri = uri.getPath();
    	}
    	
    	if (recoguri == null) 
    		recoguri = "/media/recognizer";
    	else {
    		URI uri = URI.create(recoguri);
    		recoguri = uri.getPath();
    	}
    	recoPath = recoguri;
    	synthPath = synthuri;
    }
    
	private static final String className = "RTSPSession";
	public static final String RTSP = "rtsp://";

	private SessionListener evListener;
	private boolean running;
	private Socket sock;
	private BufferedInputStream in;
    private BufferedOutputStream out;
    private String rtspHost;
    private int rtspPort;
    private String sessionId;
    /**
     * Starts at -1 so the first ++iCSeq sends CSeq 0; every request built by this class increments
     * it.
     */
    private int iCSeq;
    /**
     * Monitor shared by rtspSend, which waits on it, and run and close, which notify it; response
     * is written only while holding it.
     */
    private Object responseLock;
    /**
     * Single slot holding the latest RTSP response delivered by the worker thread.
     */
    private Message response;
    private String rtspRecoURI;
    private String rtspSynthURI;  
    private Thread rtspWorker;
    /**
     * Count of active setups per resource; SETUP is sent at 0 and TEARDOWN when a decrement
     * reaches 0.
     */
    private short synthRefCnt;
    private short recogRefCnt;
    
    /**
     * Where recognizer audio goes, filled from a SETUP response by saveRecoMediaSink.
     */
    private URI recoMediaSinkURI;    
    
    private Object sid;
    
	/**
	 * Constructor
	 * @param sid
	 * @param u
	 * @throws UnknownHostException
	 * @throws IOException
	 */
    public RTSPSession(Object sid, URI u) throws UnknownHostException, IOException {

    	this.rtspHost = u.getHost();		
		this.rtspPort = u.getPort();
		evListener = null;
		running = false;
		this.sessionId = null;
		this.iCSeq = -1;
		this.response = null;
		this.responseLock = new Object();
		
		this.recogRefCnt = 0;
		this.synthRefCnt = 0;
		
		this.rtspSynthURI     =  new StringBuffer(RTSP).append(rtspHost).append(synthPath).toString(); 
		this.rtspRecoURI = new StringBuffer(RTSP).append(rtspHost).append(recoPath).toString();
		
		this.recoMediaSinkURI = null;
		this.sid = sid;
		
		final String methodName = "<init>";
		MRCPContext.TRACER.entry(sid, className, methodName, u);
		
		// URI.getPort returns -1 when the URI names no port; 554 is the standard RTSP port.
		if (rtspPort == -1){
			rtspPort = 554;
		}
				
		try {
			MRCPContext.TRACER.trace(sid, 16L, className, methodName, "connecting...");
			sock = new Socket(rtspHost, rtspPort);
			MRCPContext.TRACER.trace(sid, 16L, className, methodName, "connected");
			in   = new BufferedInputStream(sock.getInputStream());
			out  = new BufferedOutputStream(sock.getOutputStream());
		} catch (UnknownHostException e){
			throw new UnknownHostException(e.getMessage()+" : "+u);
		} catch (IOException e){
			throw new IOException(e.getMessage()+" : "+u);
		}
		// Started only after the streams exist, because run reads from in at once.
		rtspWorker = new Thread(this,new StringBuffer("RTSPSession:").append(sid).append(":").append(u.toString()).toString());
		rtspWorker.start();
		MRCPContext.TRACER.exit(sid, className, methodName, rtspWorker);
	}
    

	/**
	 * Send <code>Message</code> to RTSP server
	 * @param msg
	 * @return the response received before the timeout expired
	 * @throws SessionException
	 */
	public Message rtspSend(Message msg) throws SessionException {
		Message resp = null;		
		final String methodName = "rtspSend";
		MRCPContext.TRACER.entry(sid, className, methodName);
		MRCPContext.TRACER.trace(sid, 16L,className, methodName,CS, msg);
		 
		try {
			byte [] buf = msg.getBytes();
			int ct = buf.length;
			// Writing and waiting under responseLock means the worker, which delivers under the
			// same lock, cannot notify before this thread waits; wait releases the lock while
			// blocked.
			synchronized (responseLock){ 
				out.write(buf,0,ct);
				out.flush();
				// On timeout, or when close() notifies, resp is whatever response holds, which is
				// null before any response arrives, otherwise the last one delivered, because
				// response is not reset after it is read.
				responseLock.wait(timeout);
				resp = response;
			}
		}catch (Exception e){
			MRCPContext.LOGGER.exception(sid, 2L,className, methodName,e);
			throw new SessionException(e);
		}
		MRCPContext.TRACER.trace(sid, 16L,className, methodName,SC, resp);
		MRCPContext.TRACER.exit(sid, className, methodName);
	    return resp;
	}
	
	/**
	 *  Session manager listens for RTSP response messages
	 *  and events. It returns response messages to sender of
	 *  RTSP request, and forwards events to event listener
	 */
	public void run(){
		 
		final String methodName = "run";
		MRCPContext.TRACER.entry(sid, className, methodName);
		running = true;
		
		try {
			
			// One header block must fit in 1 MiB; a longer one makes put throw, which ends the
			// loop through the catch below.
			ByteBuffer  bbuf = ByteBuffer.wrap(new byte[1024 * 1024]);
			Message message;
			byte [] buf;
			String sessId;
			
			while (running) {
				// pos is the index where b1 is stored, so the two bytes before it sit at pos-1 and
				// pos-2.
				int pos = bbuf.position();
				byte b1 = (byte) in.read();
				 
				// End of stream, -1 from read, stops the loop, and the finally block closes the
				// session.
				if (b1 == -1) break;
				bbuf.put(b1);
				// Needs at least three earlier bytes before the terminator test can look back.
				if (pos > 2) {			
					byte b2 = bbuf.get(pos - 1);
					byte b3 = bbuf.get(pos - 2);
					// Matches "\r\n" preceded by '\r' or '\n'; the usual "\r\n\r\n" ends with
					// '\n','\r','\n' at pos-2, pos-1 and pos.
					if (b1 == '\n' && b2 == '\r' && (b3 == '\r' || b3 == '\n')) {
						// pos is the index of the last byte, so the header block holds pos+1
						// bytes.
						buf = new byte[pos + 1];
						// flip limits reads to the bytes written, get copies them out, and clear
						// readies the buffer for the next message.
						bbuf.flip();
					    bbuf.get(buf);
					    bbuf.clear();
					    message = MessageFactory.createMessage();
					    // A parse error is only logged; the message is still used, so its headers
					    // may be missing.
					    try {
					        message.parse(buf);
					    } catch (Exception pe) {
					    	MRCPContext.LOGGER.exception(sid, 2L,className, methodName,pe);
					    }
					    String cl = message.getHeader(CONTENT_LENGTH_HEADER);
					    if (cl != null) {
					        // A non-numeric value throws NumberFormatException, which ends the
					        // loop through the outer catch.
					        int len = Integer.parseInt(cl);
					        if (len < 0) {
					            throw new IOException("Invalid content-length: " + cl);
					        }
					        ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(len, 8192));
					        byte [] chunk = new byte[8192];
					        int ct = 0;
					        // Reads until len bytes arrive or the stream ends (ct -1), at most
					        // 8192 per call; e.g. len 20000 is read as 8192, 8192 and 3616.
					        while (len > 0 && ct > -1) {
					            ct = in.read(chunk, 0, Math.min(len, chunk.length));
					            if (ct > 0) {
					                body.write(chunk, 0, ct);
					                len -= ct;
					            }
					        }
					        buf = body.toByteArray();
					        message.setBody(buf);
					    }
						// Only the first Session header seen is kept; later messages do not change
						// sessionId.
						if (this.sessionId == null) {
							sessId = message.getHeader(SESSION_HEADER);
							if (sessId != null) {
								this.sessionId = sessId;
							} else {
								sessId = message.getHeader(SESSION_HEADER);
								if (sessId != null) {
									this.sessionId = sessId;
								}
							}						
						}

						// A start line beginning with the version string is a status line, hence a
						// response to a request; anything else is a server request whose body is
						// an MRCP event.
						if (message.getStartLine().startsWith(RTSP_VERSION)) {
							synchronized (responseLock) {
								response = message;
								// notify wakes one thread waiting in rtspSend.
								responseLock.notify();
							}
						} else {
							Message mrcpEvent = MessageFactory.createMessage();
					        // A bad event body throws here, which ends the loop and closes the
					        // session.
					        mrcpEvent.parse(message.getBody());
							MRCPContext.TRACER.trace(sid, 16L, className, methodName, SC, mrcpEvent);
							if (evListener != null) evListener.handleEvent(mrcpEvent);
						}
					}
				}
			}

		} catch (Exception e) {
			// close() sets running to false before closing the socket, so the read failure caused
			// by a deliberate close is not logged.
			if (running) MRCPContext.LOGGER.exception(sid, 4L,className, methodName,e);					
		} finally {
			// Any exit from the loop closes the session, releasing a sender that is still waiting.
			close();
		}	 
	    MRCPContext.TRACER.exit(sid, className, methodName);
	}
	
	
	
	/**
	 * Dispatches on resType; any value other than 0 or 1 throws.
	 */
	public Message teardown(int resType) throws SessionException {
		// 0 = synthesizer, 1 = recognizer
		switch (resType){
			case 0: return teardownSynthesizer();
			case 1:  return teardownRecognizer();
			default : throw new SessionException("Invalid resource type");
		}
		 
	}
	

	/**
	 * Same dispatch as teardown, for MRCP requests.
	 */
	public Message send(int resType,Message msg) throws SessionException {
		// 0 = synthesizer, 1 = recognizer
		switch (resType){
			case 0: return sendSynthesizer(msg);
			case 1:  return sendRecognizer(msg);
			default : throw new SessionException("Invalid resource type");
		}
		 
	}
	
	/**
	* Adds a listener to receive MRCP events
	* @param listener
	* @param resType
	*/
	public void addEventListener(int resType,SessionListener listener) {
		// resType is ignored; both resources share one listener, and this replaces any earlier
		// one.
		addEventListener(listener);
	}
	
	/**
	*  Removes a listener from list and stops events from being sent to
	*  that listener.
	* @param listener
	* @param resType
	*/
	public void removeEventListener(int resType,SessionListener listener){
		removeEventListener(listener);
	}
		
	
	
	
	   /**
		 * Sends RTSP SETUP request for Synthesizer
		 * @param clientAddress
		 * @param clientPort
		 * @param codec
		 * @return RTSP response
		 * @throws SessionException
		 */
	   public Message setupSynthesizer (String clientAddress,int clientPort,int codec) throws SessionException {

		     Message response = null;
		     final String methodName = "setupSynthesizer";
		     MRCPContext.TRACER.entry(sid, className, methodName);

		     // Only the first setup sends SETUP; later calls just raise the count and return null.
		     if (synthRefCnt == 0) {

		        try {
		            Message setupMsg = MessageFactory.createMessage();
		            setupMsg.setStartLine(
		                SETUP + ' ' + rtspSynthURI + ' ' + VERSION,
		                false);
		            setupMsg.setHeader(CSEQ_HEADER, String.valueOf(++iCSeq));
		            setupMsg.setHeader(USER_AGENT,  AGENT);

		            if (sessionId != null) {
		                setupMsg.setHeader(SESSION_HEADER, sessionId);
		            }
				
			    	// Gives e.g. "rtp/avp;unicast;client_port=35000;destination=" followed by
			    	// clientAddress, which appears as "null" when clientAddress is null.
			    	StringBuffer tranportHeaderValue = new StringBuffer(TRANSPORT_LINE).append(clientPort);
			    	
			    	tranportHeaderValue.append(";destination=").append(clientAddress);
			    	
			    // An SDP body is added only when the client address differs from this host's
			    // address; getLocalHost may throw UnknownHostException, handled below.
			    if (clientAddress != null && ! InetAddress.getLocalHost().getHostAddress().equals(clientAddress)) {
			    	
			    	//Set the content of the SETUP to an SDP message			    	
			    	setupMsg.setBody(SDP.createSDP(clientAddress, clientPort,codec).toString().getBytes());
			    	// content-length must equal the body's byte count so the server can find the
			    	// end of the body.
			    	setupMsg.setHeader(CONTENT_LENGTH_HEADER, String.valueOf(setupMsg.getBody().length));
			    }

			    

		            setupMsg.setHeader(TRANSPORT_HEADER, tranportHeaderValue.toString());
		            response = rtspSend(setupMsg);
		            // null means no response arrived within the timeout.
		            if (response == null) throw new SessionException("RTSP Error: no response");
                    //process the transport header to get the media URI
                    saveRecoMediaSink(response);
		            
		        } catch (ParseException e) {
		            MRCPContext.LOGGER.exception(sid, 2L, className, methodName, e);
		            throw new SessionException(e);
		        } catch (UnknownHostException e){
		        	MRCPContext.LOGGER.exception(sid, 2L, className, methodName, e);
		        	throw new SessionException(e);
		        }
		     }
		     // Reached only on success; an exception leaves the count unchanged.
		     synthRefCnt++;
		     MRCPContext.TRACER.exit(sid, className, methodName);
		     return response;

		 } // setupSynthesizer

	   
	   /**
		 * Sends RTSP TEARDOWN request for Synthesizer/
		 * @return Response message 
		 * @throws SessionException
		 */
	   public Message teardownSynthesizer () throws SessionException {

		     final String methodName = "teardownSynthesizer";
		     Message response = null;
		     MRCPContext.TRACER.entry(sid, className, methodName);

		     // Decrements first, so only the call that brings the count to 0 sends TEARDOWN; other
		     // calls return null.
		     if (--synthRefCnt == 0) {

		        try {
		            Message teardownMsg = MessageFactory.createMessage();
		            teardownMsg.setStartLine(
		                TEARDOWN + ' ' + rtspSynthURI + ' ' + VERSION,
		                false);
		            teardownMsg.setHeader(CSEQ_HEADER, String.valueOf(++iCSeq));
		            // Uses the session id the worker learned from an earlier response.
		            teardownMsg.setHeader(SESSION_HEADER, sessionId);
		            response = rtspSend(teardownMsg);
		            
		        } catch (ParseException e) {
		            MRCPContext.LOGGER.exception(sid, 2L,className, methodName,e);
		            throw new SessionException(e);

		        }
		     }

		     MRCPContext.TRACER.exit(sid, className, methodName);
		     
		     return response;    
		 } 




	   /**
		 * Sends RTSP SETUP request for Recognizer
		 * @param clientAddress
		 * @param clientPort
		 * @param codec
		 * @return Response Message.
		 * @throws SessionException
		 */
	   public Message setupRecognizer(String clientAddress,int clientPort,int codec) throws SessionException {
		     final String methodName = "setupRecognizer";
		     Message response = null;
		     MRCPContext.TRACER.entry(sid, className, methodName, clientAddress);

		     // Same reference counting as setupSynthesizer.
		     if (recogRefCnt == 0) {

		        try {
		            Message setupMsg = MessageFactory.createMessage();
		            setupMsg.setStartLine(
		                SETUP + ' ' + rtspRecoURI + ' ' + VERSION,
		                false);
		            setupMsg.setHeader(CSEQ_HEADER, String.valueOf(++iCSeq));
		            setupMsg.setHeader(USER_AGENT, AGENT);
		            if (sessionId != null) {
		                setupMsg.setHeader(SESSION_HEADER, sessionId);
		            }
		            StringBuffer transportHeaderValue = new StringBuffer(TRANSPORT_LINE);
		            // mode=record marks the stream as audio sent to the server.
		            transportHeaderValue.append(clientPort).append(";mode=record");
		            transportHeaderValue.append(";destination=").append(clientAddress);
		            setupMsg.setHeader(TRANSPORT_HEADER, transportHeaderValue.toString());
		            response = rtspSend(setupMsg);
		            if (response == null) throw new SessionException("RTSP Error: no response");
		            //process the transport header to get the media URI
		            recoMediaSinkURI = null;
		            saveRecoMediaSink(response);
		        }catch (ParseException pe) {
		        	MRCPContext.LOGGER.exception(sid, 2L,className, methodName,pe);
		        	throw new SessionException(pe);
		        }
		     }
		     recogRefCnt++;
		     MRCPContext.TRACER.exit(sid, className, methodName, response);
		     return response;
		 }
	   
	   /**
		 * Get the media URI the recognizer audio is sent to
		 * @return URI
		 */
	   public URI getRecoMediaSinkURI() {
		     // null until a setup response yields a media URI.
		     return recoMediaSinkURI;
	   }
	

	   /**
		 * Sends a TEARDOWN message for recognizer.
		 * @return Response message
		 */
	   public Message teardownRecognizer() throws SessionException {

		     final String methodName = "teardownRecognizer";
		     Message response = null;
		     MRCPContext.TRACER.entry(sid, className, methodName);

		     if (--recogRefCnt == 0) {
		        try {
		            Message teardownMsg = MessageFactory.createMessage();
		            teardownMsg.setStartLine(
		                TEARDOWN + ' ' + rtspRecoURI + ' ' + VERSION,
		                false);
		            teardownMsg.setHeader(CSEQ_HEADER, String.valueOf(++iCSeq));
		            teardownMsg.setHeader(SESSION_HEADER, sessionId);
		            response = rtspSend(teardownMsg);
		            
		        } catch (ParseException e) {
		        	MRCPContext.LOGGER.exception(sid, 2L,className, methodName,e);
		        	 throw new SessionException(e);
		        }
		     }

		     MRCPContext.TRACER.exit(sid, className, methodName, response);
		     return response;
		 } 
	   
	   
	   

		/**
		 * Send an MRCP request for recognizer
		 * @param msg
		 * @return MRCP response
		 * @throws SessionException
		 */
	  public Message sendRecognizer(Message msg) throws SessionException {
		    final String methodName = "sendRecognizer";
		    Message mrcpRsp = null; //Mrcp Response
		    MRCPContext.TRACER.entry(sid, className, methodName);
		    try {		    	
		    	Message rtspReq = MessageFactory.createMessage();
		        // The MRCP request travels as the body of an ANNOUNCE to the recognizer resource
		        // URI.
		        rtspReq.setStartLine(new StringBuffer(ANNOUNCE).append(' ').append(rtspRecoURI).append(' ').append(RTSP_VERSION).toString(),false);
		        rtspReq.setHeader(USER_AGENT, AGENT);
		        rtspReq.setHeader(CSEQ_HEADER, String.valueOf(++iCSeq));
		        rtspReq.setHeader(SESSION_HEADER,sessionId);
		        rtspReq.setHeader(CONTENT_TYPE_HEADER, MRCP_MIME_TYPE);
		        // Length is the byte count of the MRCP message that becomes the body on the next
		        // line.
		        rtspReq.setHeader(CONTENT_LENGTH_HEADER, String.valueOf(msg.getBytes().length));
		        rtspReq.setBody(msg.getBytes());
		        
		        Message rtspRsp = rtspSend(rtspReq);
		        // A missing or non-200 response becomes a SessionException carrying the response
		        // text.
		        if (rtspRsp == null || rtspRsp.getStartLine().indexOf(RTSP_OK) <= -1) {
		        	throw new SessionException(new StringBuffer("RTSP Error: response=").append(rtspRsp).toString());
		        }
		        mrcpRsp = MessageFactory.createMessage();
		        // The body of the RTSP response is the MRCP response.
		        mrcpRsp.parse(rtspRsp.getBody());
		    } catch (ParseException e) {
		    	MRCPContext.LOGGER.exception(sid, 2L,className, methodName, e);
		    	throw new SessionException(e);	    	
		    } catch (MessageException me)	{
		    	MRCPContext.LOGGER.exception(sid, 2L,className, methodName, me);
		    	throw new SessionException(me);
		    }
		    
		    MRCPContext.TRACER.exit(sid, className, methodName);
		    return mrcpRsp;
		}
	  
		/**
		 * Get the RTSP session ID 
		 * @return String 
		 */
		public String getId(){
			return sessionId;
		}
		
		 /**
		  * Synchronized, and a no-op once running is false, so repeated calls do nothing.
		  */
		 public synchronized void close() {
			 final String methodName = "close";
			 MRCPContext.TRACER.entry(sid, className, methodName);
			 if (running) {
					// Clearing running and notifying under responseLock wakes a waiting sender at
					// once instead of after the timeout.
					synchronized (responseLock) {
						running = false;
						responseLock.notify();
					}
					try {
						rtspWorker.interrupt();
						// Closing the socket unblocks the worker's pending read so run can exit.
						sock.close();
					} catch (IOException e) {
						MRCPContext.LOGGER.exception(sid, 2L,className, methodName,e);
						
					} 
					finally {
						// Runs even if closing the socket fails, so no further events reach the
						// listener.
						rtspWorker = null;
						evListener = null;
					}
			}
		    MRCPContext.TRACER.exit(sid, className, methodName);
		}
		 


		/**
		 * Send an MRCP request for synthesizer
		 * @param msg
		 * @return MRCP response
		 * @throws SessionException
		 */
		  public Message sendSynthesizer(Message msg) throws SessionException {
			    final String methodName = "sendSynthesizer";
			    Message mrcpRsp = null; //Mrcp Response
			    MRCPContext.TRACER.entry(sid, className, methodName);
			    try {		    	
			    	Message rtspReq = MessageFactory.createMessage();
			        rtspReq.setStartLine(new StringBuffer(ANNOUNCE).append(' ').append(rtspSynthURI).append(' ').append(RTSP_VERSION).toString(),false);
			        rtspReq.setHeader(USER_AGENT, AGENT);
			        rtspReq.setHeader(CSEQ_HEADER, String.valueOf(++iCSeq));
			        rtspReq.setHeader(SESSION_HEADER,sessionId);
			        rtspReq.setHeader(CONTENT_TYPE_HEADER, MRCP_MIME_TYPE);
			        rtspReq.setHeader(CONTENT_LENGTH_HEADER, String.valueOf(msg.getBytes().length));
			        rtspReq.setBody(msg.getBytes());
			        
			        Message rtspRsp = rtspSend(rtspReq);
			        if (rtspRsp == null || rtspRsp.getStartLine().indexOf(RTSP_OK) <= -1) {
			        	// Logs the offending response before throwing, unlike sendRecognizer.
			        	MRCPContext.LOGGER.textMessage(sid, 2L,className, methodName,String.valueOf(rtspRsp));
			        	throw new SessionException(new StringBuffer("RTSP Error: response=").append(rtspRsp).toString());
			        }
			        mrcpRsp = MessageFactory.createMessage();
			        mrcpRsp.parse(rtspRsp.getBody());
			    } catch (ParseException e) {
			    	MRCPContext.LOGGER.exception(sid, 2L,className, methodName, e);
			    	throw new SessionException(e);	    	
			    } catch (MessageException me)	{
			    	MRCPContext.LOGGER.exception(sid, 2L,className, methodName, me);
			    	throw new SessionException(me);
			    }
			    
			    MRCPContext.TRACER.exit(sid, className, methodName);
			    return mrcpRsp;
			}
		  


		    /**
		     * Set the <code>SessionListener</code> object to
		     * receive MRCP events
		     * @param sList
		     * 
		     */
		    public void addEventListener(SessionListener sList){
		    	// Holds one listener only; a new one replaces the old.
		    	this.evListener = sList;
		    }
		    
		    /**
		     *  Remove this <code>SessionListener</code> object from list
		     *  and stop events from being sent to this listener.
		     *  @param sList
		     */
		    public void removeEventListener(SessionListener sList){
		    	// Clears the listener whatever object is passed.
		    	this.evListener = null;
		    }
		    
		    
		    /**
		     * Sets recoMediaSinkURI from a SETUP response, either from an SDP body or, failing
		     * that, from the server_port and destination parts of the Transport header; it leaves
		     * an already-set URI unchanged.
		     */
		    private void saveRecoMediaSink( Message response) {
		    	
		    	final String methodName = "saveRecoMediaSink";
		    	MRCPContext.TRACER.entry(sid, className, methodName,response);
				if (recoMediaSinkURI == null) //Only once; setupRecognizer clears it first.
					{
					    String contentType = response.getHeader(CONTENT_TYPE_HEADER);
					    
					    if (contentType != null
								&& contentType.equals("application/sdp")) 
					    {
					    	
					    	// With an SDP content type, the media URI comes straight from the
					    	// parsed body.
					    	recoMediaSinkURI =  URI.create(SDP.parse(response.getBody()).getMediaURI());
					    	
					    } else {
					    	
						    
						    String transportHeader = response.getHeader("transport");
							if (transportHeader != null) {
								
								 // Splits e.g. "rtp/avp;unicast;server_port=6000;destination=h" at
								 // ';'; both prefixes below are 12 characters long, so
								 // substring(12) keeps just the values.
								 StringTokenizer st = new StringTokenizer(transportHeader, ";");
							     String server_port = null;
							     String destination = null;
							     
							     String token = null;
							     
							     while (st.hasMoreTokens()) {
							           token = st.nextToken();
							           if (token.startsWith("server_port=")){
			                               server_port = token.substring(12);
			                           } else if (token.startsWith("destination=")) {
							                    destination = token.substring(12);
											 }
							           
							     }
							    
								// A part missing from the header is passed as null.
								recoMediaSinkURI  = URI.create(SDP.getMediaURI(destination, server_port,0,101));  
								  
							}
						
					    }
					}
		    	
		    	MRCPContext.TRACER.exit(sid, className, methodName,recoMediaSinkURI);

		    	
		    	
		    }
		    
		    
		    
			/**
			 * Takes the server URI as the first argument, sets up the synthesizer and recognizer,
			 * tears them down in reverse order with pauses between steps, then closes.
			 */
			public static void main(String[] args) {
				
				try{					

					URI u = new URI(args[0]);
					RTSPSession rtspSession = new RTSPSession(null,u);
					rtspSession.setupSynthesizer(null, 35000, 0);
					Thread.sleep(1000);
					rtspSession.setupRecognizer(InetAddress.getLocalHost().getHostName(),0,0);
					Thread.sleep(100);
					rtspSession.teardownRecognizer();
					Thread.sleep(1000);
					rtspSession.teardownSynthesizer();	
					rtspSession.close();
					}catch(Exception e){
					e.printStackTrace();
				}
				
			}

		    

}
