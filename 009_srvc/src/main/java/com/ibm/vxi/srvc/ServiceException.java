package com.ibm.vxi.srvc;

/**
 * <code>ServiceException</code> is the checked exception a service throws
 * when it can not carry out a request.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class ServiceException extends Exception {

  /**
   * Construct a ServiceException.
   * @param message the exception information.
   */
  public ServiceException(String message) {
    super(message);
  }
}
