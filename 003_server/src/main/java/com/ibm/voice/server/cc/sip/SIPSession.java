/*
 * Keeps the state of one SIP call leg and turns the call control operations on it into SIP
 * messages sent through its UserAgent. Outbound legs start with connect, which sends INVITE.
 * Inbound legs are built by UserAgent from a received INVITE, which stays in sessionData until
 * answer or reject replies to it. UserAgent feeds incoming events back through handleConnected,
 * handleData and handleDisconnect, which move the state field. It also reads cseq, the URIs, the
 * local SDP and sessionData when building requests. The connid arguments are ignored because a
 * session has a single leg, and close must be the last call since it nulls the shared fields.
 */
package com.ibm.voice.server.cc.sip;

import com.ibm.voice.server.cc.CallControlException;
import com.ibm.voice.server.cc.Session;
import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voice.server.common.message.MessageException;
import com.ibm.voice.server.common.message.sip.SIPMessage;
import com.ibm.voice.server.common.message.sip.SIPRequest;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * A session holds information for a single call leg.
 */
public class SIPSession implements Session, SIPConstants
{
  /**
   * Numeric call state: 0 after construction, 1 after connect sends INVITE, 4 after answer,
   * handleConnected or an outbound handleData, 2 after disconnect or handleDisconnect, and 12
   * after reject. UserAgent compares it with 4 to decide whether a failed INVITE ends the call.
   */
  protected int state           = -1;
  protected String id           = null;
  protected boolean outbound    = false;
  protected String remoteURI    = null;
  protected String localURI     = null;
  protected SessionDescription remoteSDP = null;
  protected SessionDescription localSDP  = null;
  /**
   * Per-call map shared with UserAgent. It holds the pending initial INVITE, the remote To tag
   * under "remoteTag", the REFER target, and the "ibm-toolkit" and "ibm-uri" values taken from the
   * remote SDP.
   */
  protected Hashtable sessionData  = null;
  protected UserAgent  userAgent   = null;
  /**
   * CSeq counter for the requests this session sends. getNextCSeq hands out 555, 556 and so on,
   * and an ACK reuses the value just below the current counter, which is the last INVITE's number.
   */
  protected int cseq               = 555;
  /**
   * Creation time in milliseconds, used only by toString to report elapsed seconds.
   */
  protected long sessionCreated    = System.currentTimeMillis();
  private final static String CNAME = "SIPSessionImpl";
      
  public SIPSession(UserAgent userAgent, String id, boolean outbound) throws CallControlException
  {
    this.userAgent = userAgent;
    this.id        = id;
    sessionData    = new Hashtable(2);
    this.outbound  = outbound;
    this.state     = 0;
  }
  
  /**
   * This allows the underlying call control to set the localURI
   * when sending/receiving an INVITE request.
   * @param localURI
   */
  public void setLocalURI(String localURI)
  {
    this.localURI = localURI;
  }

  /**
   * This allows the underlying call control to set the remoteURI
   * when sending/receiving an INVITE request.
   * @param remoteURI
   */
  public void setRemoteURI(String remoteURI)
  {
    this.remoteURI = remoteURI;
  }
  
  /**
   * This allows the underlying call control to set the localSDP.
   * @param localRawSDP
   */
  public void setLocalSDP(byte[] localRawSDP)
  {
    // Called by connect and answer only when the body is SDP, so that the media URI getters and a
    // later re-INVITE answer can use it.
    localSDP = SessionDescription.create(localRawSDP);
  }
  
  /**
   * This allows the underlying call control to set the remoteSDP.
   * It is called when receiving an INVITE.
   * @param remoteRawSDP
   */
  public void setRemoteSDP(byte[] remoteRawSDP) throws CallControlException
  {
    remoteSDP = SessionDescription.create(remoteRawSDP);
    // Hashtable rejects null values, so each value is stored only when the SDP carries it;
    // handleData repeats these steps for outbound calls.
    String value = remoteSDP.getIBM_TOOLKIT();
    if ( value != null )
    {
      sessionData.put("ibm-toolkit",value);
    }
    value = remoteSDP.getIBM_URI();
    if ( value != null )
    {
      sessionData.put("ibm-uri",value);
    }
  }
  
  boolean isOutbound()
  {
    return( outbound );
  }

  public int getState(String connid)
  {
    return( state );
  }

  public String getId()
  {
    return( id );
  }

  public String getProtocolName()
  {
    return( "sip" );
  }

  public String getProtocolVersion()
  {
    return( "2.0" );
  }

  /**
   * Returns "" instead of null when no local URI has been set, for example before connect runs or
   * before createSession fills it from an INVITE.
   */
  public String getLocalURI(String connid)
  {
    String uri = "";
    if ( this.localURI != null )
      uri = this.localURI;
    return( uri );
  }

  public String getRemoteURI(String connid)
  {
    String uri = "";
    if ( this.remoteURI != null )
      uri = this.remoteURI;
    return( uri );
  }
  
  public String getLocalMediaURI(String connid)
  {
    // Requires localSDP to have been set by setLocalSDP, connect or answer.
    String uri    = null;
    // Takes the host of the local URI so that the SDP media line for that address can be
    // preferred; when no host can be taken, only the fallback below runs.
    InetSocketAddress uriLocal = SIPMessage.getHostPort(localURI); // a SIP URI may come with a display name and <>
    try
    {
      if ( uriLocal != null )
      {
        String address = uriLocal.getHostString();
        uri    = localSDP.getMediaURI(address);
      }
      // Fallback when the host lookup gave nothing: use the first media description, or return ""
      // when the SDP has none.
      if ( uri == null )
      {
        ArrayList mediaDescriptions = localSDP.getMediaDescriptions();
        if ( mediaDescriptions.size() > 0 )
        {
          String[] mediaDescription = (String[]) mediaDescriptions.get(0);
          uri = localSDP.getMediaURI(mediaDescription);      
        }
        else
          uri = "";
      }
    }
    catch (UnknownHostException e)
    {
      // If resolution fails, uri keeps whatever was set before the throw, which is null when the
      // first lookup threw.
      LOGGER.exception(null, 4L, CNAME, "getLocalMediaURI", e);
    }
    return( uri );
  }

  /**
   * Same search as getLocalMediaURI but over remoteSDP, which setRemoteSDP sets for inbound calls
   * and handleData sets for outbound ones.
   */
  public String getRemoteMediaURI(String connid)
  {
    String uri     = null;
    InetSocketAddress uriRemote = SIPMessage.getHostPort(remoteURI); // a SIP URI may come with a display name and <>
    try
    {
      if ( uriRemote != null )
      {
        String address = uriRemote.getHostString();
        uri    = remoteSDP.getMediaURI(address);
      }
      if ( uri == null )
      {
        ArrayList mediaDescriptions = remoteSDP.getMediaDescriptions();
        if ( mediaDescriptions.size() > 0 )
        {
          String[] mediaDescription = (String[]) mediaDescriptions.get(0);
          uri = remoteSDP.getMediaURI(mediaDescription);      
        }
        else
          uri = "";
      }
    }
    catch (UnknownHostException e)
    {
      LOGGER.exception(null, 4L, CNAME, "getRemoteMediaURI", e);
    }
    return( uri );
  }

  /**
   * Returns the remote party's URI, which for an outbound call is the destination given to
   * connect; returns "" when it is unset.
   */
  public String getOriginatorURI(String connid)
  {
    String uri = "";
    if ( this.remoteURI != null )
      uri = this.remoteURI;
    return( uri );
  }

  public Map getSessionData()
  {
    return( sessionData );
  }

  /**
   * Only applicable to outbound calls
   */
  public void connect(  String   source,
                        String   destination,
                        String   connid,
                        byte[]   info,
                        String   dataType) throws CallControlException
  {
    // Without a source, the local URI is built from the user agent's own address and port; for
    // example, address h and port 5075 give sip:wvx@h:5075.
    if ( source == null )
    {
      String hostPort[] = userAgent.getHostPort();
      source = new StringBuffer("sip:wvx@").append(hostPort[0]).append(':').append(hostPort[1]).toString();
    }
    // Both URIs must be set before sendRequest, which builds the start line, To, From, Contact and
    // the target address from them.
    remoteURI = destination;
    localURI  = source;
    // The info bytes are sent as the INVITE body whatever their type, but they are kept as local
    // SDP only when dataType is the SDP MIME type.
    if ( SessionDescription.MIME_TYPE.equals(dataType) )
      setLocalSDP(info);
    try
    {
      userAgent.sendRequest(this, connid, INVITE_METHOD, info, dataType);
    }
    catch (MessageException e)
    {
      throw new CallControlException(e);
    }
    // The state changes only after the INVITE has been handed to the user agent; a
    // MessageException leaves it unchanged.
    this.state = 1;
  }

  /**
   * Only applicable to inbound calls
   */
  public void answer(String connid, byte[] info, String dataType) throws CallControlException
  {
    // The stored INVITE is the one put there by UserAgent.createSession(SIPRequest). Removing it
    // first means that a second answer, or a reject after this, throws CallControlException.
    SIPRequest initialRequest = (SIPRequest) sessionData.get(METHODS[INVITE_METHOD]);
    if ( initialRequest != null )
    {
      sessionData.remove(METHODS[INVITE_METHOD]);
      if ( SessionDescription.MIME_TYPE.equals(dataType) )
        setLocalSDP(info);
      try
      {
        // The OK copies its headers from the stored INVITE and gets a local To tag derived from
        // this session's hash code.
        userAgent.sendResponse(OK, initialRequest, info, dataType);
      }
      catch (MessageException e)
      {
        throw new CallControlException(e);
      }
      this.state = 4;
    }
    else
      throw new CallControlException("initial INVITE not found");
  }

  public void disconnect(String connid, String reason) throws CallControlException
  {
    try
    {
      // BYE carries no body; the session leaves the user agent's table when the BYE response
      // arrives in responseReceived.
      userAgent.sendRequest(this, connid, BYE_METHOD, null, null);
    }
    catch (MessageException e)
    {
      throw new CallControlException(e);
    }
    this.state = 2;
  }

  public void reject(String callLegId, String reason) throws CallControlException
  {
    // Same lookup as in answer, so answer and reject exclude each other: whichever runs first
    // consumes the stored INVITE.
    SIPRequest initialRequest = (SIPRequest) sessionData.get(METHODS[INVITE_METHOD]);
    if ( initialRequest != null )
    {
      sessionData.remove(METHODS[INVITE_METHOD]);
      try
      {
        userAgent.sendResponse(DECLINE, initialRequest, null, null);
      }
      catch (MessageException e)
      {
        throw new CallControlException(e);
      }
      this.state = 12;
    }
    else
      throw new CallControlException("initial INVITE can't be located");
  }

  public void updateMediaURI(String connid, String updatedMediaURI) throws CallControlException
  {
    // Builds a new SDP from the URI string and sends it as a re-INVITE body. localSDP is not
    // replaced, so getLocalMediaURI still reads the earlier SDP.
    SessionDescription sdp = SessionDescription.create(updatedMediaURI);
    byte[] body = sdp.toString().getBytes();
    try
    {
      // re-INVITE carrying the updated SDP
      userAgent.sendRequest(this, connid, INVITE_METHOD, body, "application/sdp");
    }
    catch (MessageException e)
    {
      throw new CallControlException(e);
    }
  }

  public void transfer(String connid, String destination, String reason, byte[] data, String dataType) throws CallControlException
  {
    try
    {
      // REFER to the destination given
      sessionData.put(REFER_TO_HEADER, destination);
      // The destination must already be in sessionData here, because sendRequest copies it from
      // there into the REFER_TO_HEADER of the REFER.
      userAgent.sendRequest(this, connid, REFER_METHOD, null, null);
    }
    catch (MessageException e)
    {
      throw new CallControlException(e);
    }
  }

  public void join(String connid1, String connid2, boolean fullDuplex, byte[] data, String dataType) throws CallControlException
  {
  }

  public void unjoin(String connid1, String connid2, byte[] data, String dataType) throws CallControlException
  {
  }

  public void merge(String connid1, String connid2, byte[] data, String dataType) throws CallControlException
  {
  }

  public void info(String connid, byte[] data, String mimeType) throws CallControlException
  {
    try
    {
      // sendRequest attaches data only when both data and mimeType are non-null; otherwise the
      // INFO goes out with Content-Length 0.
      userAgent.sendRequest(this, connid, INFO_METHOD, data, mimeType);
    }
    catch (MessageException e)
    {
      throw new CallControlException(e);
    }
  }

  public void handleConnected( String callLegId, byte[] data, String dataType)
         throws CallControlException
  {
    if ( TRACER.isLevel2() )
      TRACER.trace(id, 4096L, CNAME, "handleConnected", toString());
    // UserAgent calls this when the ACK for the OK to an inbound INVITE arrives.
    this.state = 4;
  }

  public void handleDisconnect( String callLegId)
         throws CallControlException
  {
    if ( TRACER.isLevel2() )
      TRACER.trace(id, 4096L, CNAME, "handleDisconnect", toString());
    // Called for an incoming BYE or CANCEL, or for a failed INVITE on a call not yet in state 4;
    // UserAgent then drops the session from its table.
    this.state = 2;
  }

  public void handleTransfer(   String   callLegId,
                                String   destination,
                                boolean  bridged,
                                String   reason,
                                byte[]   data,
                                String   dataType)
         throws CallControlException
  {
  }

  public void handleTransfered( String   callLegId,
                                String   reason,
                                byte[]   data,
                                String   dataType)
         throws CallControlException
  {
  }

  /**
   * Takes the remote SDP received for an outbound call
   */
  public void handleData( String   callLegId,
                          byte[]   data,
                          String   mimeType)
         throws CallControlException
  {
    if ( TRACER.isLevel2() )
      TRACER.trace(id, 4096L, CNAME, "handleData", toString());
    // Only outbound sessions take the body as remote SDP, and any non-SDP body is ignored. Inbound
    // sessions already got their SDP from the INVITE, so INFO bodies and re-INVITE offers leave it
    // unchanged.
    if ( outbound && SessionDescription.MIME_TYPE.equals(mimeType) )
    {
      remoteSDP = SessionDescription.create(data);
      String value = remoteSDP.getIBM_TOOLKIT();
      if ( value != null )
      {
        sessionData.put("ibm-toolkit",value);
      }
      value = remoteSDP.getIBM_URI();
      if ( value != null )
      {
        sessionData.put("ibm-uri",value);
      }
      // When reached from a 200 OK to INVITE, this marks the outbound call established before
      // UserAgent sends the ACK.
      this.state = 4;
    }
  }

  public void close()
  {
    if ( TRACER.isLevel2() )
      TRACER.trace(id, 4096L, CNAME, "close", toString());
    // After close every reference field is null, so no other method may run on this session. The
    // SDP objects are cleared before their references are dropped.
    userAgent = null;
    remoteURI = null;
    localURI  = null;
    if ( remoteSDP != null )
      remoteSDP.clear();
    remoteSDP = null;
    if ( localSDP != null )
      localSDP.clear();
    localSDP = null;
    sessionData.clear();
    sessionData = null;
  }

  public int getNextCSeq()
  {
    // Post-increment returns the current value and then advances it, so the first request gets
    // 555.
    return( cseq++ );
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("[id="              ).append(id);
    sb.append(", state="          ).append(state);
    sb.append(", outbound="       ).append(outbound);
    sb.append(", remoteURI="      ).append(remoteURI);
    sb.append(", localURI="       ).append(localURI);
    sb.append(", remoteSDP="      ).append(remoteSDP);
    sb.append(", localSDP="       ).append(localSDP);
    sb.append(", sessionData="    ).append(sessionData);
    sb.append(", userAgent="      ).append(userAgent);
    // Elapsed time is shown in seconds as a float; for example, 2500 ms since creation prints 2.5.
    sb.append(", session elapsed time (s)=").append((System.currentTimeMillis()-sessionCreated)/1000f);
    sb.append(']');
    return( sb.toString() );
  }

}
