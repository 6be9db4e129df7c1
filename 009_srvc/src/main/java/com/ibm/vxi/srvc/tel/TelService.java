package com.ibm.vxi.srvc.tel;

import com.ibm.vxi.srvc.GrammarProcessor;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceStateError;

import java.util.HashMap;

/**
 * The <code>TelService</code> interface extends <code>GrammarProcessor</code> 
 * and <code>Service</code> interfaces. This interface defines general 
 * telephony capabilities. 
 * <p>
 * The fixed set of type strings are used  <i>with</i> the session introspection operation.
 * <ul><li><code>session.connection.local.uri</code>
 * <li><code>session.connection.remote.uri</code>
 * <li><code>session.connection.protocol.name</code>    
 * <li><code>session.connection.protocol.version</code>
 * <li><code>session.connection.redirect</code>     
 * <li><code>session.connection.aai</code>      
 * <li><code>session.connection.originator</code>      
 * </ul>
 * </p>
 * <p>
 * The string values are suggestions for the value of the disconnect final result string.
 * <ul><li><code>CONNECTION_DISCONNECT_HANGUP</code> "connection.disconnect.hangup".intern()
 * <li><code>CONNECTION_DISCONNECT_TRANSFER</code> "connection.disconnect.transfer".intern()
 * <li><code>NEAR_END_DISCONNECT</code> "near_end_disconnect".intern()
 * <li><code>BUSY</code> "busy".intern()
 * <li><code>NETWORK_BUSY</code> "network_busy".intern()
 * <li><code>NOANSWER</code> "noanswer".intern()
 * <li><code>UNKNOWN</code> "unknown".intern()   
 * <li><code>MAXTIME_DISCONNECT</code> "maxtime_disconnect".intern()
 * <li><code>NETWORK_DISCONNECT</code> "network_disconnect".intern()
 * <li><code>FAR_END_DISCONNECT</code> "far_end_disconnect".intern()
 * </ul>
 * </p>
 * <p>
 * The <b>transfer</b> types are divided between blind transfer, bridge transfer,
 * and consultation transfer. Three types of transfers blind, bridge, and
 * consultation are supported.
 * </p> 
 *
 * <p>
 * <b>Environment:</b> <i>Voice, Interpreter</i>
 * </p>
 *
 */

public interface TelService extends GrammarProcessor, Service {

  /** the local url */
  public static final String $local$uri  = "session.connection.local.uri".intern();
  /** the remote url */
  public static final String $remote$uri = "session.connection.remote.uri".intern();
  /** the protocol name */
  public static final String $protocol$name = "session.connection.protocol.name".intern();
  /** the protocol version */
  public static final String $protocol$version = "session.connection.protocol.version".intern();
  /** the redirect information */
  public static final String $redirect = "session.connection.redirect".intern();
  /** the application aai */
  public static final String $aai = "session.connection.aai".intern();
  /** the originator */
  public static final String $originator = "session.connection.originator".intern();


  /** constants for telephony dependent disconnect reason */
  public static final String CONNECTION_DISCONNECT_HANGUP = "connection.disconnect.hangup".intern();
  /** constants for telephony dependent disconnect reason */
  public static final String CONNECTION_DISCONNECT_TRANSFER = "connection.disconnect.transfer".intern();
  /** tts: constants for telephony dependent disconnect reason */
  public static final String NEAR_END_DISCONNECT = "near_end_disconnect".intern();
  /** tts: constants for telephony dependent disconnect reason */
  public static final String BUSY = "busy".intern();
  /** tts: constants for telephony dependent disconnect reason */
  public static final String NETWORK_BUSY = "network_busy".intern();
  /** tts: constants for telephony dependent disconnect reason */
  public static final String NOANSWER = "noanswer".intern();
  /** tts: constants for telephony dependent disconnect reason */
  public static final String UNKNOWN = "unknown".intern();
  /** tts: constants for telephony dependent disconnect reason */
  public static final String MAXTIME_DISCONNECT = "maxtime_disconnect".intern();
  /** tts: constants for telephony dependent disconnect reason */
  public static final String NETWORK_DISCONNECT = "network_disconnect".intern();
  /** tts: constants for telephony dependent disconnect reason */
  public static final String FAR_END_DISCONNECT = "far_end_disconnect".intern();

  /** code tag for a blind transfer */
  public static final int TYPE_TRANSFER_BLIND = 52;
  /** code tag for a bridge transfer */
  public static final int TYPE_TRANSFER_BRIDGE = 53;
  /** code tag for a consultation transfer */
  public static final int TYPE_TRANSFER_CONSULTATION = 54;

  /**
   * Connect to the session originator. Transition
   * from ALLOCATED to CONNECTED.
   * @param timeout duration in milliseconds, <1 means no timout.
   * @return true when connected else false. Returns from timout. 
   * @throws ServiceStateError if the service is not in the ALLOCATED state.
   */  
  boolean connect(long timeout) throws ServiceStateError, InterruptedException;

  /**
   * Disconnect the line. Transition from CONNECTED to DISCONNECTED.
   * Disconnect listener listens to this action.
   * @param status hash tabel containing "disconnect-status" key value pair.
   * @throws ServiceStateError if the service is not in the CONNECTED state.
   */  
  void disconnect(HashMap status) throws ServiceStateError;

  /**
   * Register disconnect listener. Whenever this service gets disconnected, the
   * passed listener is notified. 
   * @param listener disconnect listener.
   */  
  void setDisconnectListener(DisconnectListener listener);

  /**
   * Transfer the call to the destination uri.
   * This method returns after a transfer operation progress is initiated.
   *
   * @param uri the URI of the new destination.
   * @param transferType integer code for appropriate TransferService. This is used by
   * the service to dispatch to one of the transfer services.
   * @param timeout time in msecs to wait for connection. 0 represents indefinate time.
   * @param duration duration of the transfer. 0 represents indefinate time.
   * @param data string containing auxiliary data, attached to the destination for debug.
   * @param listener listens to the transition to connected and disconnect states or errors.
   * @throws ServiceStateError if the service is not in the ALLOCATED state.
   * @throws CallNotConnectedException if the service is not in the CONNECTED state.
   * @throws TransferException if <code>uri</code> is not addressable or transfer prohibits
   * requested operation, or runtime service error (e.g., not enough resources)..
   */  
  void transfer(String uri, int transferType, long timeout, long duration, String data,
    TransferListener listener) throws ServiceStateError, TransferException, CallNotConnectedException;

  /**
   * Stop transfer in progress.
   *
   * @throws ServiceStateError if the service is not in the TRANSFER state.
   */  
  void stopTransfer() throws ServiceStateError;


  /**
   * Get the URI string of the incoming sound stream.
   * @return URI string for the source.
   * @throws CallNotConnectedException if session is not connected.
   */  
  public String getMediaInputStreamURI() throws CallNotConnectedException;

  /**
   * Get the URI string of the outgoing sound stream.
   *
   * @return URI string for the sink.
   * @throws CallNotConnectedException if session is not connected.
   */  
  public String getMediaOutputStreamURI() throws CallNotConnectedException;

  /**
   * Get the session variable. The behavior of this method 
   * is undefined if it is called when an interpreter is suspended 
   * as a result of a feature resource manager request.
   * @param key name formatted according to the "name-space".
   * @return the value when it exists <b>or</b> null.
   * @throws CallNotConnectedException if session is not connected.
   */  
  String getSessionVar(String key)  throws CallNotConnectedException;

  /**
   * Get the full set of connection variables.
   * @return the name spaced indexed collection of connection variables.
   * @throws CallNotConnectedException if session is not connected.
   */  
  HashMap getSessionVarExt() throws CallNotConnectedException;

}
