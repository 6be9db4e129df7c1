/*
 * SIP call control provider: each session is a Call that ties the SIP dialog to a VoiceXML
 * processor (VXP) session. For an inbound call, the caller's SDP triggers start on a worker. start
 * answers with the server's own SDP, picks the document, may open a toolkit channel, then sets up
 * and runs the VXP with the Call as session, listener and document source. Caller events (hang-up,
 * vxmlev data) are posted to the VXP as events, and VXP callbacks (stop, disconnect, transfer,
 * media input, info) become SIP actions on the caller's leg. The toolkit channel shares the
 * caller's Call-ID, so BYEs and INVITE answers on it are picked out by their From or To header.
 */
package com.ibm.voice.server.cc.sip;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import com.ibm.voice.server.cc.CallControlException;
import com.ibm.voice.server.cc.SessionFactory;
import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voice.server.common.Work;
import com.ibm.voice.server.common.WorkManagerFactory;
import com.ibm.voice.server.common.config.ConfigComponentService;
import com.ibm.voice.server.common.config.ConfigConstants;
import com.ibm.voice.server.common.config.ConfigFactory;
import com.ibm.voice.server.common.message.sip.SIPRequest;
import com.ibm.voice.server.common.message.sip.SIPResponse;
import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;
import com.ibm.voice.server.vxp.DocumentInfo;
import com.ibm.voice.server.vxp.VSession;
import com.ibm.voice.server.vxp.VXP;
import com.ibm.voice.server.vxp.VXPEventFactory;
import com.ibm.voice.server.vxp.VXPListener;
import com.ibm.voice.server.vxp.VXPManager;

/**
 * The call control provider of the voice server (SessionFactory.PROVIDER): a SIP user agent
 * whose inbound calls are answered and run by the VoiceXML processor (VXP).
 */
public class CallControlSIPlet extends UserAgent
{
  /**
   * Class name passed with each log entry of this file.
   */
  static final String CNAME = "CallControlSIPlet";

  /** Settings naming the SIP address and port of the server. */
  public static final String SIP_ADDRESS = "com.ibm.voice.server.cc.sip.address";
  public static final String SIP_PORT    = "com.ibm.voice.server.cc.sip.port";

  public CallControlSIPlet() throws Exception
  {
    super(setting(SIP_ADDRESS, "127.0.0.1"), Integer.parseInt(setting(SIP_PORT, String.valueOf(PORT))), UDP_TRANSPORT);
  }

  /** A setting from the system properties, else from the loaded configuration, else the default. */
  static String setting(String key, String def)
  {
    // A system property wins even when the configuration has the key. For example,
    // -Dcom.ibm.voice.server.cc.sip.port=5070 yields "5070" without a configuration lookup.
    String value = System.getProperty(key);
    try
    {
      // Any Throwable from the lookup, including a configuration that was never loaded, leaves
      // value null, so the default is returned.
      if ( value == null )
        value = ConfigFactory.getConfigComponent("WVX_CONFIG").get(key);
    }
    catch (Throwable t)
    {
      // configuration not loaded: the default serves
    }
    return( value != null ? value : def );
  }

  /**
   * Every session this agent creates, inbound or outbound, is a Call.
   */
  public SIPSession createSession(UserAgent userAgent, String id, boolean outbound) throws CallControlException
  {
    return( new Call(userAgent, id, outbound) );
  }

  /** A BYE on the toolkit channel (same Call-ID) ends the debugging, not the call. */
  public void requestReceived(SIPRequest request)
  {
    Call call = (Call) getSession(request.getHeader("call-id"));
    // All four tests must hold to take the toolkit path: a Call for the Call-ID, an open toolkit
    // channel, a BYE, and a From naming sip:ibm-toolkit@. Anything else gets the normal SIP
    // handling, including a BYE from the caller.
    if ( call == null || call.toolkit == null || request.getMethod() != BYE_METHOD || request.getHeader("from").indexOf("sip:ibm-toolkit@") == -1 )
    {
      super.requestReceived(request);
      return;
    }
    try
    {
      // The BYE is answered with 200 first; the VXP is then told only that the toolkit has left,
      // so the call itself keeps running.
      sendResponse(OK, request, null, null);
      VXPManager.getVXP().vxmlPostEvent(call, VXPEventFactory.mkDisconnectToolkitEv());
    }
    catch (Exception e)
    {
      LOGGER.exception(call.id, 4L, CNAME, "requestReceived", e);
    }
  }

  /** Answers on the toolkit channel (same Call-ID) are acknowledged there, not on the caller's leg. */
  public void responseReceived(SIPResponse response)
  {
    Call call = (Call) getSession(response.getHeader("call-id"));
    // Only responses addressed to the toolkit are taken from the normal path. Of those, only final
    // (200 and above) answers to an INVITE are acted on, by an ACK on the toolkit session;
    // provisional answers and answers to other methods are dropped.
    if ( call == null || call.toolkit == null || response.getHeader("to").indexOf("sip:ibm-toolkit@") == -1 )
      super.responseReceived(response);
    else if ( response.getStatusCode() >= 200 && response.getMethod().equalsIgnoreCase(METHODS[INVITE_METHOD]) )
      try
      {
        sendRequest(call.toolkit, call.connid, ACK_METHOD, null, null);
      }
      catch (Exception e)
      {
        LOGGER.exception(call.id, 4L, CNAME, "responseReceived", e);
      }
  }

  /** One call: the SIP session, the VXP session and its listener, and the document to run. */
  class Call extends SIPSession implements VSession, VXPListener, DocumentInfo
  {
    /**
     * Leg identifier built from this object's hash code; every per-leg operation below (answer,
     * disconnect, media URIs, requests to the toolkit) uses it.
     */
    String connid = String.valueOf(hashCode());
    /**
     * Filled in by start before the VXP runs, and returned to the VXP through getURI.
     */
    String documentUri = null;
    /**
     * Stays null unless the session has the TOOLKIT_MODE property; while null, info messages are
     * dropped and toolkit routing is off.
     */
    SIPSession toolkit = null;
    /**
     * Set by hangUp and by handleDisconnect, so after the caller's BYE, hangUp neither sends a BYE
     * nor returns the session.
     */
    boolean ended = false;

    Call(UserAgent userAgent, String id, boolean outbound) throws CallControlException
    {
      super(userAgent, id, outbound);
    }

    public void setRemoteSDP(byte[] remoteRawSDP) throws CallControlException
    {
      super.setRemoteSDP(remoteRawSDP);
      // Outbound calls stop here. For inbound ones the INVITE stored under its method name is kept
      // for start, which needs its Via header for the toolkit.
      if ( outbound )
        return;
      final SIPRequest invite = (SIPRequest) sessionData.get(METHODS[INVITE_METHOD]);
      try
      {
        // start runs as scheduled Work rather than inside this call; a failure to schedule it is
        // rethrown as CallControlException.
        WorkManagerFactory.getInstance().scheduleWork(new Work() {
          public void run() { start(invite); }
        });
      }
      catch (Exception e)
      {
        throw new CallControlException(e);
      }
    }

    /** Answers the call and runs its VoiceXML document. */
    void start(SIPRequest invite)
    {
      try
      {
        String[] hostPort = getHostPort();
        String query = URI.create(getRemoteMediaURI(connid)).getQuery();
        // the caller's audio goes to the recognizer once its media input is set (re-INVITE)
        byte[] sdp = SessionDescription.create(hostPort[0], Integer.parseInt(hostPort[1]) + 2, query).toString().getBytes();
        answer(connid, sdp, SessionDescription.MIME_TYPE);
        documentUri = (String) sessionData.get(SessionDescription.IBM_URI);
        // With no document named in the session data, the default application setting is resolved
        // against the base URI setting. Both fall back to an empty string when unset.
        if ( documentUri == null )
          documentUri = URI.create(setting(ConfigConstants.CC_BASEURI, ""))
                           .resolve(setting(ConfigConstants.CC_DEFAULTAPPLICATION, "")).toString();
        // The toolkit is invited before the VXP starts, so info messages from the run find a
        // channel.
        if ( getProperty(TOOLKIT_MODE) != null )
          inviteToolkit(invite);
        VXP vxp = VXPManager.getVXP();
        // The session must be set up before vxmlRun. The Call is passed twice, once in each of its
        // roles.
        vxp.setupVSession(this, this);
        vxp.vxmlRun(this, this);
      }
      catch (Exception e)
      {
        // Any failure while answering, choosing the document or starting the VXP is logged and
        // ends the call with a BYE.
        LOGGER.exception(id, 4L, CNAME, "start", e);
        hangUp();
      }
    }

    /** Opens the toolkit channel: an INVITE to the toolkit at the proxy that sent the call. */
    void inviteToolkit(SIPRequest invite) throws Exception
    {
      // The toolkit is reached at the address of the Via header of the caller's INVITE.
      InetSocketAddress proxy = getDestinationAddress(invite.getHeader("Via"));
      // Shares the call's id and so its Call-ID; that is why requestReceived and responseReceived
      // tell the two channels apart by From and To.
      toolkit = new SIPSession(CallControlSIPlet.this, id, true);
      String[] hostPort = getHostPort();
      toolkit.setLocalURI("sip:wvx@" + hostPort[0] + ':' + hostPort[1]);
      toolkit.setRemoteURI("sip:ibm-toolkit@" + proxy.getAddress().getHostAddress() + ':' + proxy.getPort());
      sendRequest(toolkit, connid, INVITE_METHOD, null, null);
    }

    /** Ends the call with a BYE, once. */
    synchronized void hangUp()
    {
      // Synchronized check and set: when VXP stop, VXP disconnect and a failed start race, only
      // the first caller disconnects and returns the session.
      if ( ended )
        return;
      ended = true;
      try
      {
        // A failed disconnect is only logged; the session is still returned below.
        if ( state != 2 )
          disconnect(connid, null);
      }
      catch (CallControlException e)
      {
        LOGGER.exception(id, 4L, CNAME, "hangUp", e);
      }
      returnSession(id);
    }

    // inbound events of the caller

    public void handleDisconnect(String callLegId) throws CallControlException
    {
      // No BYE is sent back here; ended makes the later hangUp from vxmlStopped a no-op. The VXP
      // learns of the hang-up through the posted event.
      super.handleDisconnect(callLegId);
      ended = true;
      try
      {
        VXPManager.getVXP().vxmlPostEvent(this, VXPEventFactory.mkDisconnectHangupEv());
      }
      catch (Exception e)
      {
        LOGGER.exception(id, 4L, CNAME, "handleDisconnect", e);
      }
    }

    public void handleData(String callLegId, byte[] data, String mimeType) throws CallControlException
    {
      super.handleData(callLegId, data, mimeType);
      // Only a non-null body whose MIME type starts with x-application/ibm-vxmlev reaches the VXP,
      // as an info event; other data stops at the SIP layer.
      if ( data == null || mimeType == null || !mimeType.startsWith("x-application/ibm-vxmlev") )
        return;
      try
      {
        VXPManager.getVXP().vxmlPostEvent(this, VXPEventFactory.mkInfoEv(data));
      }
      catch (Exception e)
      {
        LOGGER.exception(id, 4L, CNAME, "handleData", e);
      }
    }

    // VSession

    public Map getSessionVars()
    {
      // Session variables given to the VXP: the local and remote SIP URIs of this leg.
      Map vars = new HashMap();
      vars.put("session.connection.local.uri", getLocalURI(connid));
      vars.put("session.connection.remote.uri", getRemoteURI(connid));
      return( vars );
    }

    public String getCallID()
    {
      return( id );
    }

    public Object getProperty(String name)
    {
      // The media output URI is computed from the caller's current media URI of this leg; every
      // other name is looked up in the SIP session data.
      if ( MEDIA_OUTPUT_URI.equals(name) )
        return( URI.create(getRemoteMediaURI(connid)) );
      return( sessionData.get(name) );
    }

    // VXPListener

    public void vxmlPrepared()
    {
    }

    public void vxmlRunning()
    {
    }

    public void vxmlStopped(Map stopInfo)
    {
      // The call is hung up before the VXP session is torn down.
      hangUp();
      VXPManager.getVXP().teardownVSession(this);
    }

    public void vxmlError(String message, Throwable cause, String addInfo)
    {
      LOGGER.textMessage(id, 4L, CNAME, "vxmlError", message + ' ' + cause + ' ' + addInfo);
    }

    public void disconnect(Map disconnectInfo)
    {
      hangUp();
    }

    public void transfer(String destination, int type, long connectTimeout, long maxTime, String transferInfo)
    {
      try
      {
        // Only the destination is passed on; the transfer type, timeouts and transfer info from
        // the VXP are not used.
        transfer(connid, destination, null, null, null);
      }
      catch (CallControlException e)
      {
        LOGGER.exception(id, 4L, CNAME, "transfer", e);
      }
    }

    public void setMediaInputURI(URI mediaInputURI)
    {
      try
      {
        // Per the note in start, the new media input reaches the caller in a re-INVITE; a failure
        // is only logged and the call goes on.
        updateMediaURI(connid, mediaInputURI.toString());
      }
      catch (CallControlException e)
      {
        LOGGER.exception(id, 4L, CNAME, "setMediaInputURI", e);
      }
    }

    public void info(VXMLEVMessage message)
    {
      try
      {
        // VXMLEV messages go only to the toolkit, in an INFO request on its channel; without a
        // toolkit they are dropped.
        if ( toolkit != null )
          sendRequest(toolkit, connid, INFO_METHOD, message.getBytes(), "x-application/ibm-vxmlev");
      }
      catch (Exception e)
      {
        LOGGER.exception(id, 4L, CNAME, "info", e);
      }
    }

    // DocumentInfo

    public short getHttpMethod()
    {
      // The document is always fetched with GET and no body, extra headers, cookies or media type;
      // only the URI varies per call.
      return( METHOD_GET );
    }

    public java.io.InputStream getInputStream()
    {
      return( null );
    }

    public Map getHttpHeaders()
    {
      return( null );
    }

    public Map getCookies()
    {
      return( null );
    }

    public String getURI()
    {
      return( documentUri );
    }

    public String getMediaType()
    {
      return( null );
    }
  }

  /**
   * Starts the voice server: loads the configuration, initialises the VoiceXML processor and
   * starts the call control provider on the SIP address and port of the settings.
   */
  public static void main(String[] args)
  {
    // Keeps a runtime mode given on the command line, and uses j2se otherwise.
    System.setProperty("wvs.runtime.mode", System.getProperty("wvs.runtime.mode", "j2se"));
    try
    {
      // The order matters: the configuration is loaded before the VXP is initialised and before
      // the provider is built, whose constructor reads the SIP address and port through setting.
      ConfigFactory.getConfigAdmin("WVX_CONFIG").load();
      VXPManager.init();
      // The provider class is named by SessionFactory.PROVIDER_CNAME and built by reflection. It
      // must be a UserAgent, or the cast fails and the process exits.
      SessionFactory.PROVIDER = (UserAgent) Class.forName(SessionFactory.PROVIDER_CNAME).newInstance();
      String[] hostPort = ((UserAgent) SessionFactory.PROVIDER).getHostPort();
      System.out.println("Voice server listening for SIP on " + hostPort[0] + ':' + hostPort[1]);
    }
    catch (Exception e)
    {
      // Any startup failure prints its stack trace and exits with status 1.
      e.printStackTrace();
      System.exit(1);
    }
  }
}
