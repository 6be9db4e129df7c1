package com.ibm.vxi.srvc;

/**
 * <code>ServiceStateError</code> is thrown when a service is asked for an
 * operation its state does not allow, or has lost its platform. It is
 * unchecked, so it passes through listener callbacks.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class ServiceStateError extends Error {

  /**
   * Construct a ServiceStateError.
   * @param message the error information.
   */
  public ServiceStateError(String message) {
    super(message);
  }
}
