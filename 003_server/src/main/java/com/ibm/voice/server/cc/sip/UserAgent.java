/*
 * Runs a SIP user agent that owns a SIPServer for receiving and sending messages and keeps the
 * live SIPSession objects keyed by Call-ID. Sessions call sendRequest and sendResponse to emit
 * messages. The server calls requestReceived and responseReceived, which look up the session by
 * Call-ID, reply or acknowledge, and invoke the session's handle methods. Sessions enter the table
 * through the createSession methods and leave it through returnSession after a BYE, CANCEL or
 * failed INVITE. Each session's hash code serves as its local tag in From and To and as the connid
 * passed to it.
 */
package com.ibm.voice.server.cc.sip;

import com.ibm.voice.server.cc.CallControlException;
import com.ibm.voice.server.cc.Session;
import com.ibm.voice.server.cc.SessionProvider;
import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voice.server.common.WorkException;
import com.ibm.voice.server.common.WorkManagerFactory;
import com.ibm.voice.server.common.message.MessageException;
import com.ibm.voice.server.common.message.sip.SIPRequest;
import com.ibm.voice.server.common.message.sip.SIPResponse;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

public class UserAgent implements SIPConstants, SIPListener, SessionProvider
{
  SIPServer       server  = null;
  /**
   * Call-ID to Session table read and written by both message paths; Hashtable methods are
   * synchronized.
   */
  Hashtable       sessions = new Hashtable();
  static final    Random RANDOM  = new Random();
  static final    String CNAME = "UserAgent";

  public UserAgent(String address, int port, int transport) throws WorkException
  {
    // The listener is added before the server is scheduled as work, so it is in place before the
    // server runs.
    server = new SIPServer(address, port, transport);
    server.addSIPListener(this);
    WorkManagerFactory.getInstance().scheduleWork(server);
  }
    
  private String getNewCallId()
  {
    // Call-ID for outbound calls: the absolute value of a random long, a dash, and the current
    // time in milliseconds; for example, 42 and 1000 give "42-1000".
    return( new StringBuffer().append(Math.abs(RANDOM.nextLong())).append('-').append(System.currentTimeMillis()).toString()); 
  }

  public boolean sendMessage(byte[] msg, InetSocketAddress ina)
  {
    if ( TRACER.isLevel2() )
      TRACER.trace(null, 4096L, CNAME, "sendMessage", new StringBuffer("ina=").append(ina).append(" msg=").append(new String(msg)).toString());
    boolean rc = false;
    rc = server.send(msg, ina);
    return( rc );
  }

  /**
   * This is used for outbound i.e. our system send messages
   * @param session
   * @param connid
   * @param method
   * @param info
   * @param type
   * @throws MessageException
   */
  public void sendRequest(Session session, String connid, int method, byte[] info, String type) throws MessageException
  {
    SIPRequest request = new SIPRequest(method);
    // The Request-URI and the To value are both the remote URI. Once a response has carried a
    // remote tag, responseReceived stores it with its leading ";tag=", and it is appended to To
    // unchanged.
    request.setStartLine(new StringBuffer(METHODS[method]).append(' ').append(session.getRemoteURI(connid)).append(' ').append("SIP/2.0").toString(), false);
    String toVal = session.getRemoteURI(connid);
    String remoteTag = (String) session.getSessionData().get("remoteTag");
    if ( remoteTag != null )
      toVal += remoteTag;
    request.setHeader("to", toVal);
    // The From tag is this session's hash code. sendResponse adds the same value to To for inbound
    // calls, and requestReceived uses it as connid, so both directions name the dialog alike.
    request.setHeader("from", new StringBuffer(session.getLocalURI(connid)).append(";tag=").append(session.hashCode()).toString());
    // an ACK repeats the number of the INVITE it acknowledges
    int cseq = method == ACK_METHOD ? ((SIPSession)session).cseq - 1 : ((SIPSession)session).getNextCSeq();
    // For example, if the INVITE got 555, the counter is now 556 and the ACK's header reads "555
    // ACK".
    request.setHeader("CSeq", new StringBuffer(String.valueOf(cseq)).append(' ').append(METHODS[method]).toString());
    request.setHeader("call-id", session.getId());
    request.setHeader("Max-Forwards", "70");
    // Every request gets a new Via with a fresh random branch.
    request.setHeader("Via", getViaHeader());
    int contentLength = 0;
    // A body is attached only when both the bytes and the type are given; otherwise Content-Length
    // is 0.
    if ( info != null && type != null )
    {
      request.setHeader("Content-Type", type);
      request.setBody(info);
      contentLength = info.length;
    }
    request.setHeader("Content-Length", String.valueOf(contentLength));
    request.setHeader("contact", session.getLocalURI(connid));
    // A REFER reads its target from sessionData, where SIPSession.transfer puts it just before
    // this call.
    if ( method == REFER_METHOD )
      request.setHeader(REFER_TO_HEADER, (String) session.getSessionData().get(REFER_TO_HEADER));
    // The request is sent to the host and port taken from the remote URI.
    InetSocketAddress ina = SIPRequest.getHostPort(session.getRemoteURI(connid));
    sendMessage(request.getBytes(), ina);
  }

  public boolean sendResponse(int responseCode, SIPRequest request, byte[] body, String contentType) throws MessageException
  {
    boolean rc = false;
    SIPResponse response = new SIPResponse(responseCode);
    String toVal = request.getHeader("to");
    // A local tag is added only when To has none, and only if a session exists for the Call-ID.
    // The TRYING and RINGING sent to a new INVITE go out before its session exists, so they carry
    // no To tag, while the later OK gets the session's hash code.
    Session toSession = getSession(request.getHeader("call-id"));
    if ( toVal != null && toSession != null && toVal.indexOf(";tag=") == -1 )
      toVal += ";tag=" + toSession.hashCode();
    response.setHeader("to", toVal);
    response.setHeader("from", request.getHeader("from"));
    response.setHeader("CSeq", request.getHeader("CSeq"));
    response.setHeader("call-id", request.getHeader("call-id"));
    response.setHeader("Max-Forwards", request.getHeader("Max-Forwards"));
    // Via is copied as one value, and getDestinationAddress uses its first sent-by to decide where
    // the response goes.
    response.setHeader("Via", request.getHeader("Via"));
    if ( body != null && contentType != null )
    {
      response.setHeader("Content-Length", String.valueOf(body.length));
      response.setHeader("Content-Type", contentType);
      response.setBody(body);
    }
    else
      response.setHeader("Content-Length", "0");
    rc = sendMessage(response.getBytes(), getDestinationAddress(request.getHeader("Via")));
    return( rc );
  }

  public String getViaHeader()
  {
    // For example, UDP transport, address h and port 5075 give "SIP/2.0/UDP h:5075;branch=z9hG4bK"
    // followed by a random long; any transport other than UDP is written as TCP.
    StringBuffer viaHeader = new StringBuffer("SIP/2.0");
    viaHeader.append('/');
    if ( server.getTransport() == UDP_TRANSPORT )
      viaHeader.append("UDP");
    else viaHeader.append("TCP");
    viaHeader.append(' ');
    viaHeader.append(server.getAddress());
    viaHeader.append(':');
    viaHeader.append(server.getPort());
    viaHeader.append(";branch=z9hG4bK".intern());
    viaHeader.append(RANDOM.nextLong());
    return( viaHeader.toString() );
  }

  /**
   * Takes the second whitespace-separated token of the Via value, cuts it at the first ';' and
   * splits it at ':' into host and port, using 5060 when no port is given. For example,
   * "SIP/2.0/UDP gw:5062;branch=x" gives gw and 5062, and "SIP/2.0/TCP gw" gives gw and 5060.
   */
  InetSocketAddress getDestinationAddress(String headerValue)
  {
    InetSocketAddress isa = null;
    StringTokenizer st = new StringTokenizer(headerValue);
    st.nextToken(); // sipversion
    String token = st.nextToken();
    String sent_by = token.indexOf(';') != -1 ? token.substring(0, token.indexOf(';')) : token;
    int port = 5060;
    int pos = sent_by.indexOf(':');
    if ( pos != -1 )
    {
      port = Integer.parseInt(sent_by.substring(pos+1));
      sent_by = sent_by.substring(0, pos);
    }
    isa = new InetSocketAddress(sent_by, port);
    return( isa );
  }

  /**
   * Drops all sessions without calling their handlers, then stops the server; afterwards both the
   * table and the server are null.
   */
  public void shutdown() 
  {
    if ( TRACER.isLevel2() )
      TRACER.entry(null, CNAME, "shutdown");
    sessions.clear();
    sessions = null;
    server.shutdown();;
    server = null;
  }

  public void requestReceived(SIPRequest request)
  {
    final String MNAME = "requestReceived";
    // The Call-ID is the key into the sessions table for every request.
    final String  ID  = request.getHeader("call-id");
    if ( TRACER.isLevel2() )
      TRACER.trace(ID, 4096L, CNAME, MNAME, new StringBuffer("request:").append(request).toString());
    try
    {
      byte[] body = request.getBody();
      String contentType = request.getHeader("Content-Type");
      int method = request.getMethod();
      Session session = getSession(ID);
      // connid is the session's hash code, matching the tag used in messages; it is null when no
      // session exists.
      String connid = session != null ? String.valueOf(session.hashCode()) : null;
      if ( method == INVITE_METHOD )
      {
        // Only INVITEs that carry SDP are accepted; any other INVITE gets UNSUPPORTED_MEDIA_TYPE
        // and creates nothing.
        if ( "application/sdp".equals(contentType) && body != null )
        {
          if ( session == null )
          {
            // A new Call-ID means a new inbound call. After TRYING and RINGING, the session keeps
            // the INVITE so that SIPSession.answer or reject can send the final response.
            sendResponse(TRYING, request, null, null);
            sendResponse(RINGING, request, null, null);
            session = createSession(request);			
          }
          else
          {
            // the offer is answered with the session's own SDP
            SessionDescription answer = ((SIPSession) session).localSDP;
            sendResponse(OK, request, answer != null ? answer.toString().getBytes() : null, SessionDescription.MIME_TYPE);
            // For an inbound session, handleData ignores the body because outbound is false.
            session.handleData(connid, body, contentType);
          }
        }
        else
          sendResponse(UNSUPPORTED_MEDIA_TYPE, request, null, null);
      }
      else if ( session == null )
      {
        // Requests other than INVITE need an existing dialog, so unknown Call-IDs get NOT_FOUND.
        if ( TRACER.isLevel2() )
          TRACER.trace(null, 4096L, CNAME, MNAME, new StringBuffer("session not found for request=").append(request).toString());
        sendResponse(NOT_FOUND, request, null, null);
      }
      else
      {
        switch(method)
        {
          case ACK_METHOD:
            // The ACK completes an inbound call answered by SIPSession.answer.
            session.handleConnected(connid, body, contentType);
            break;
          case INFO_METHOD:
          { 
            // INFO is acknowledged before its body is handed to the session.
            sendResponse(OK, request, null, null);
            session.handleData(connid, body, contentType);
          } break;
          case BYE_METHOD:
          { 
            // The session is told first, then OK is sent, then the session leaves the table;
            // CANCEL below follows the same order.
            session.handleDisconnect(connid); 
            sendResponse(OK, request, null, null);
            returnSession(ID); 
          }
          break;
          case CANCEL_METHOD:
          { 
            session.handleDisconnect(connid); 
            sendResponse(OK, request, null, null);
            returnSession(ID); 
          }
          break;
          default:
          {
            if ( TRACER.isLevel2() )
              TRACER.trace(ID, 4096L, CNAME, MNAME, new StringBuffer("Unexpected/unhandled request=").append(request).toString());
            sendResponse(METHOD_NOT_ALLOWED, request, null, null);
          }
        }
      }
    }
    catch (Throwable t)
    {
      // Any failure, including one thrown by a session handler, is only logged, so it never
      // propagates back to the server.
      LOGGER.exception(ID, 4L, CNAME, MNAME, new Exception(t));
    }
	}
  
  public void responseReceived(SIPResponse response)
  {
    final String MNAME = "responseReceived";
    final String  ID  = response.getHeader("call-id");
    if ( TRACER.isLevel2() )
      TRACER.trace(ID, 4096L, CNAME, MNAME, new StringBuffer("response=").append(response).toString());
    try
    {
      // Both createSession paths build SIPSession objects, which is what this cast relies on.
      SIPSession session = (SIPSession) getSession(ID);
      String connid = session != null ? String.valueOf(session.hashCode()) : null;
      if ( session != null )
      {
        // The remote To tag is saved with its ";tag=" prefix so that sendRequest can append it
        // unchanged; for example, "x;tag=9" stores ";tag=9". sessionData is null once the session
        // is closed, hence the check.
        String fromVal = response.getHeader("to");
        int pos = fromVal.indexOf(";tag=");
        Map sessionData = session.getSessionData();
        if ( sessionData != null && pos != -1 )
          sessionData.put("remoteTag", fromVal.substring(pos));
        // Only INVITE and BYE responses act on the session; any other response, provisional ones
        // included, only updates the remote tag. A response to BYE removes the session from the
        // table.
        String method = response.getMethod();
        // A 200 OK to INVITE passes any body to the session, which for outbound SDP sets state 4,
        // and is then acknowledged.
        if ( method.equalsIgnoreCase(METHODS[INVITE_METHOD]) && response.getStatusCode() == OK ) 
        {
          String contentLength = response.getHeader("Content-Length");
          // A non-numeric Content-Length throws here, and the catch below only logs it.
          if ( contentLength != null && Integer.parseInt(contentLength) > 0 )
          {
            session.handleData( connid,
                                response.getBody(),
                                response.getHeader("Content-Type"));
          }
          // acknowledge the 200 OK
          sendRequest(session, connid, ACK_METHOD, null, null);
        }
        else if ( method.equalsIgnoreCase(METHODS[INVITE_METHOD]) && response.getStatusCode() >= 300 )
        {
          // acknowledge the final failure response
          sendRequest(session, connid, ACK_METHOD, null, null);
          if ( session.getState(connid) != 4 ) // a failed re-INVITE leaves the established call up
          {
            // Only a call that never reached state 4 is torn down and removed.
            session.handleDisconnect(connid);
            returnSession(ID);
          }
        }
        else if ( method.equalsIgnoreCase(METHODS[BYE_METHOD]) )
          returnSession(ID);
      }
      else
      {
        // Responses for unknown Call-IDs are logged and dropped.
        LOGGER.textMessage(ID, 2L, CNAME, MNAME, new StringBuffer("session not found for response=").append(response).toString());
      }
    }
    catch (Throwable t)
    {
      LOGGER.exception(ID, 4L, CNAME, MNAME, new Exception(t));
    }
  }
  
  public String[] getHostPort() 
  {
    // Used by SIPSession.connect to build a default source URI.
    return( new String[]{server.getAddress(), String.valueOf(server.getPort())} );
  }

  public static void main(String[] args)
  {
    try
    {
      // Standalone start on the local host's address with port 5075 and UDP; creation failures are
      // only printed.
      new UserAgent(InetAddress.getLocalHost().getHostAddress(), 5075, UDP_TRANSPORT);
    }
    catch (UnknownHostException e)
    {
      e.printStackTrace();
    }
    catch (WorkException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Both other createSession methods go through this one, so a subclass overriding it changes the
   * session type used for inbound and outbound calls.
   */
  public SIPSession createSession(UserAgent userAgent, String id, boolean outbound) throws CallControlException
  {
    return( new SIPSession(userAgent, id, outbound));
  }

  SIPSession createSession(SIPRequest request) throws CallControlException
  {
    // Builds the inbound session from an INVITE that requestReceived has already checked to carry
    // an SDP body.
    String  ID  = request.getHeader("call-id");
    SIPSession session = createSession(this, ID, false);
    // The session is put in the table under the INVITE's Call-ID, so that later requests and
    // answer can find it.
    sessions.put(ID, session);
    Map sessionData = session.getSessionData(); 
    // keep the initial INVITE for answer/reject
    sessionData.put(METHODS[INVITE_METHOD], request);
// set local side URI
    session.setLocalURI(request.getHeader("to"));
    // The INVITE's To and From become the local and remote URIs as received, display names and
    // tags included; the media getters pass them through getHostPort.
    session.setRemoteURI(request.getHeader("from"));
    // The body becomes the remote SDP, which also copies the ibm values into sessionData.
    session.setRemoteSDP(request.getBody());
    return( session );
  }
  
  public Session createSession() throws CallControlException
  {
    // Outbound session under a newly generated Call-ID; the caller then calls connect on it to
    // send the INVITE.
    String id = getNewCallId();
    Session session = createSession(this, id, true);
    sessions.put(id, session);
    return( session );
  }
  
  public Session getSession(String id)
  {
    return( (Session) sessions.get(id) );
  }

  public void returnSession(String id)
  {
    // Removing a Call-ID that is not in the table does nothing.
    if ( sessions.containsKey(id) )
      sessions.remove(id);
  }

}
