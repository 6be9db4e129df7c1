package com.ibm.vxi.srvc.tel;

import com.ibm.vxi.srvc.ServiceException;

/**
 * <code>CallNotConnectedException</code> is thrown when a telephony request
 * needs a connected call and there is none.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class CallNotConnectedException extends ServiceException {

  /**
   * Construct a CallNotConnectedException.
   * @param message the exception information.
   */
  public CallNotConnectedException(String message) {
    super(message);
  }
}
