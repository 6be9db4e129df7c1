/*
 * Carries a string error code from call control failures, alongside the usual message and cause.
 * Because it extends VContainerStateError it is an unchecked Error, so callers of disconnect and
 * transfer are not forced to catch it. The code is fixed at construction and read through
 * getError, and the constructors that take no code fall back to ERROR_UNKNOWN. Unlike the complete
 * codes, ERROR_CONNECTION_protocol_nnn stops at its trailing dot.
 */
package com.ibm.voice.server.vc;

/**
 * CallNotConnectedError is thrown as a result of invoking any of the Call Control Manager methods 
 * (disconnect and/or transfer) in the voice container. A guideline for possible error strings is given below.
 */

public class CallNotConnectedError extends VContainerStateError
{
  //
  // Class variables
  //

  /**
   * Unknown error has occurred while attempting to execute the call control method.
   */

  public static final String ERROR_UNKNOWN = "error.connection.unknown";

  /**
   * As the name suggests, this error is returned when a call control method is invoked 
   * and a user by that name was not authorized to be called.
   */

  public static final String ERROR_CONNECTION_NOAUTHORIZATION = "error.connection.noauthorization";

  /**
   * This error is returned when a call control method is invoked and an invalid destination was input for the request.
   */

  public static final String ERROR_CONNECTION_BADDESTINATION = "error.connection.baddestination";

  /**
   * This error is returned when a call control method is invoked and the specified destination could not be reached.
   */

  public static final String ERROR_CONNECTION_NOROUTE = "error.connection.noroute";

  /**
   * This error is returned when a call control method is invoked and no call control resources were available.
   */
   
  public static final String ERROR_CONNECTION_NORESOURCE = "error.connection.noresource";

  /**
   * Returned like a protocol error from the called system.
   */
   
  public static final String ERROR_CONNECTION_protocol_nnn = "error.connection.";

  /**
   * This error is returned when a call control method is invoked and the specified transfer type
   * (blind) is not supported.
   */
  
  public static final String ERROR_UNSUPPORTED_TRANSFER_BLIND = "error.unsupported.transfer.blind";

  /**
   * This error is returned when a call control method is invoked and the specified transfer type
   * (bridge) is not supported.
   */
 
  public static final String ERROR_UNSUPPORTED_TRANSFER_BRIDGE = "error.unsupported.transfer.bridge";
  
  /**
   * This error is returned when a call control method is invoked and the specified transfer type
   * (consultation) is not supported.
   */

  public static final String ERROR_UNSUPPORTED_TRANSFER_CONSULTATION = "error.unsupported.transfer.consultation"; 
  
  /**
   * This error is returned when a call control method is invoked and the URI scheme specified in a transfer
   * request (TRANSFER) is not supported.
   */

  public static final String ERROR_UNSUPPORTED_URI = "error.unsupported.uri";
  
  
  //
  // Member variables
  //

  private String error;

  //
  // Member functions
  //

  /**
   * Construct a new CallNotConnectedError with unknown error code.
   */

  public CallNotConnectedError()
  {
    // No message or cause is passed up, so getMessage returns null. The code becomes
    // ERROR_UNKNOWN.
    error = ERROR_UNKNOWN;
  }

  /**
   * Construct a new CallNotConnectedError with an error code.
   * 
   * @param error Error code of the error - not null.
   */

  public CallNotConnectedError(String error)
  {
    // The code is stored exactly as given. A null argument is not rejected here and would later be
    // returned by getError.
    this.error = error;
  }

  /**
   * Construct a new CallNotConnectedError with an error code and a message.
   * 
   * @param error Error code of the error - not null.
   * @param _message Message of the error - may be null.
   */

  public CallNotConnectedError(String error, String _message)
  {
    // The message goes to Error's detail message by way of VContainerStateError, while the code is
    // kept separately. getError and getMessage can therefore differ: for example, the code
    // ERROR_CONNECTION_NOROUTE with the message destination unreachable.
    super(_message);
    this.error = error;
  }

  /**
   * Construct a new CallNotConnectedError with an error code and a cause.
   *
   * @param error Error code of the error - not null.
   * @param cause Cause of the error - not null.
   */

  public CallNotConnectedError(String error, Throwable cause)
  {
    // The cause's own message is copied as this error's message. If cause is null, reading its
    // message throws NullPointerException before anything is stored.
    super(cause.getMessage(), cause);
    this.error = error;
  }

  /**
   * Construct a new CallNotConnectedError with unknown error code and a cause.
   * 
   * @param cause Cause of the error - not null.
   */

  public CallNotConnectedError(Throwable cause)
  {
    // Same as the two-argument cause constructor, but with ERROR_UNKNOWN as the code. Cause again
    // must be non-null, because its message is read first.
    super(cause.getMessage(), cause);
    this.error = ERROR_UNKNOWN;
  }

  /**
   * Get the error text.
   *
   * @return a String.
   */

  public String getError()
  {
    // Returns the code fixed at construction. There is no setter, so the code does not change
    // after the constructor finishes.
    return error;
  }
}
