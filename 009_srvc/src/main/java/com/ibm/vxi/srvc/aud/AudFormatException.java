package com.ibm.vxi.srvc.aud;

import com.ibm.vxi.srvc.ServiceException;

/**
 * <code>AudFormatException</code> is thrown when an audio or media format is
 * not supported.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class AudFormatException extends ServiceException {

  /**
   * Construct an AudFormatException.
   * @param message the exception information.
   */
  public AudFormatException(String message) {
    super(message);
  }
}
