package com.ibm.vxi.srvc;

/**
 * <code>UnsupportedLanguageError</code> is thrown when a service does not
 * support the language asked for.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class UnsupportedLanguageError extends ServiceStateError {

  /**
   * Construct an UnsupportedLanguageError.
   * @param message the error information.
   */
  public UnsupportedLanguageError(String message) {
    super(message);
  }
}
