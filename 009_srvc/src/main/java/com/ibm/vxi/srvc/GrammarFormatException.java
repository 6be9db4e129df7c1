package com.ibm.vxi.srvc;

/**
 * <code>GrammarFormatException</code> is thrown when the format of a
 * grammar is not recognized.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class GrammarFormatException extends GrammarException {

  /**
   * Construct a GrammarFormatException.
   * @param message the exception information.
   */
  public GrammarFormatException(String message) {
    super(message);
  }
}
