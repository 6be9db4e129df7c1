package com.ibm.vxi.srvc;

/**
 * <code>ServiceUnavailableException</code> is thrown when a service can not
 * be created or reached now.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class ServiceUnavailableException extends ServiceException {

  /**
   * Construct a ServiceUnavailableException.
   * @param message the exception information.
   */
  public ServiceUnavailableException(String message) {
    super(message);
  }
}
