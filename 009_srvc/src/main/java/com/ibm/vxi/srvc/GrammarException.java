package com.ibm.vxi.srvc;

/**
 * <code>GrammarException</code> is thrown when a grammar can not be added,
 * compiled or removed.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class GrammarException extends ServiceException {

  /**
   * Construct a GrammarException.
   * @param message the exception information.
   */
  public GrammarException(String message) {
    super(message);
  }
}
