package com.ibm.vxi.srvc.tts;

import com.ibm.vxi.srvc.Resolveable;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceStateError;

/**
 * <code>TTSService</code> is the text to speech service. Text is queued with
 * <code>speak</code>; marks and the end of speaking are reported to a
 * <code>TextListener</code>.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface TTSService extends Service, Resolveable {

  /**
   * Queue markup for speaking.
   * @param markup the text or SSML to speak.
   * @param listener called back on marks and when speaking ends.
   * @param bargein true if the caller may barge in.
   * @param bargeinType the barge-in type (14 for hotword).
   * @throws ServiceStateError if the service can not take the request.
   */
  public void speak(String markup, TextListener listener, boolean bargein,
    int bargeinType) throws ServiceStateError;

  /**
   * Cancel the speaking.
   * @throws ServiceStateError if the service can not be cancelled.
   */
  public void cancel() throws ServiceStateError;

  /**
   * Set the URI of the outgoing sound stream.
   * @param uri URI string of the sink.
   */
  public void setMediaOutputStreamURI(String uri);
}
