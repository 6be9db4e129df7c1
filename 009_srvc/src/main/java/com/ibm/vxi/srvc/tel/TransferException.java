/*
 * Reports a failed or refused call transfer with a machine-readable error code, kept alongside the
 * human-readable message passed to ServiceException. Callers choose a code from the string
 * constants, and handlers read it back with getErrorCode to tell which transfer error applies.
 */
package com.ibm.vxi.srvc.tel;

import com.ibm.vxi.srvc.ServiceException;

/**
 * Exception generated for the Voice XML transfer error codes.
 * Fatal service structure failure:
 * <ul><li>noauthorization    no authorization to place the call.
 * <li>baddestination     invalid destination.
 * <li>noroute    no matching route.
 * <li>noresource     no available resource to place the call.
 * <li>protocol_nnn    protocol dependent error.</ul>
 * Wrong state error:
 * <ul><li>unsupported.transfer.blind    blind transfer is not supported.
 * <li>unsupported.transfer.bridge    bridge transfer is not supported.
 * <li>unsupported.transfer.consultation    consultation transfer is not supported.
 * <li>unsupported.uri    transfer destination is not supported.
 * </ul>
 * <p>
 * <b>Environment:</b> <i>Voice, Interpreter</i>
 * </p>
 *
 */
public class TransferException extends ServiceException {

  /** connection error codes */
  public final static String ERROR_CONNECTION_NOAUTHORIZATION = "error.connection.noauthorization";
  public final static String ERROR_CONNECTION_BADDESTINATION = "error.connection.baddestination";
  public final static String ERROR_CONNECTION_NOROUTE = "error.connection.noroute";
  public final static String ERROR_CONNECTION_NORESOURCE = "error.connection.noresource";
  /**
   * Unlike the other constants this is only a prefix ending in a dot, not a complete code; this
   * class never appends anything to it.
   */
  public final static String ERROR_CONNECTION_protocol_nnn = "error.connection.";

  /**
   * These codes mark a transfer type or destination that is not supported, while the connection
   * codes above mark a failed attempt to connect.
   */
  public final static String ERROR_UNSUPPORTED_TRANSFER_BLIND = "error.unsupported.transfer.blind";
  public final static String ERROR_UNSUPPORTED_TRANSFER_BRIDGE = "error.unsupported.transfer.bridge";
  public final static String ERROR_UNSUPPORTED_URI = "error.unsupported.uri";
  public final static String ERROR_UNSUPPORTED_TRANSFER_CONSULTATION = "error.unsupported.transfer.consultation";

  /** The error code string */
  private String errorCode;
  
  /** 
   * Construct an error code with the specified error code
   * and message string. 
   * @param errorCode the VXML defined transfer exception errorCode
   * @param message the exception information
   */
  public TransferException (String errorCode, String message) {
    // The code is stored exactly as given, without being checked against the constants above. Any
    // string, including null, is accepted and returned unchanged by getErrorCode.
    super(message);
    this.errorCode = errorCode;
  }
  
  /** 
   * Get the error code
   * @return the transfer exception errorCode
   */
  public String getErrorCode() {
        return this.errorCode;
  }
}
