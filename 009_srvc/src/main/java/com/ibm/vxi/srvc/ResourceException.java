package com.ibm.vxi.srvc;

/**
 * <code>ResourceException</code> is thrown when a resource (grammar, audio)
 * can not be fetched or converted. The interpreter reads its message as
 * "event;text": the VoiceXML event to throw, then its text.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class ResourceException extends ServiceException {

  /**
   * Construct a ResourceException.
   * @param message the exception information.
   */
  public ResourceException(String message) {
    super(message);
  }

  /**
   * Construct a ResourceException.
   * @param message the exception information.
   * @param cause the cause of the failure.
   */
  public ResourceException(String message, Throwable cause) {
    super(message);
    initCause(cause);
  }
}
