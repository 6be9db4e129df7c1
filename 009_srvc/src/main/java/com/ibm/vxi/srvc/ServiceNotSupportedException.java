package com.ibm.vxi.srvc;

/**
 * <code>ServiceNotSupportedException</code> is thrown when the platform does
 * not support a requested service.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class ServiceNotSupportedException extends ServiceException {

  /**
   * Construct a ServiceNotSupportedException.
   * @param message the exception information.
   */
  public ServiceNotSupportedException(String message) {
    super(message);
  }
}
