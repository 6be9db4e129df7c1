package com.ibm.vxi.srvc;

/**
 * <code>NoResourceError</code> is thrown when the platform runs out of a
 * resource (recognizer, synthesizer, media) it needs.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class NoResourceError extends ServiceStateError {

  /**
   * Construct a NoResourceError.
   * @param message the error information.
   */
  public NoResourceError(String message) {
    super(message);
  }
}
