package com.ibm.vxi.srvc.aud;

import com.ibm.vxi.srvc.Resolveable;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceStateError;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * <code>AudService</code> is the audio service: it plays recorded audio and
 * records the caller. Completion is reported to an <code>AudListener</code>.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface AudService extends Service, Resolveable {

  /**
   * Queue audio for playing.
   * @param base the base URI.
   * @param uri the URI of the audio.
   * @param listener called back when the playing completes.
   * @param bargein true if the caller may barge in.
   * @param bargeinType the barge-in type (14 for hotword).
   * @param resourceInfo fetch information for the audio.
   * @throws ServiceStateError if the service can not take the request.
   * @throws ServiceException if the audio can not be had.
   * @throws AudFormatException if the audio format is not supported.
   */
  public void play(String base, String uri, AudListener listener,
    boolean bargein, int bargeinType, Hashtable resourceInfo)
    throws ServiceStateError, ServiceException, AudFormatException;

  /**
   * Queue a recording.
   * @param uri the URI the recording is kept under.
   * @param mediaFormat the media type of the recording.
   * @param listener called back when the recording completes.
   * @param maxTime the maximum duration in milliseconds.
   * @param beep true to play a beep first.
   * @param finalSilence the silence in milliseconds that ends the recording.
   * @throws ServiceStateError if the service can not take the request.
   * @throws ServiceException if the recording can not be made.
   * @throws AudFormatException if the media format is not supported.
   */
  public void record(String uri, String mediaFormat, AudListener listener,
    long maxTime, boolean beep, long finalSilence)
    throws ServiceStateError, ServiceException, AudFormatException;

  /**
   * Stop the recorder.
   * @throws ServiceStateError if the service is not recording.
   */
  public void stopRecorder() throws ServiceStateError;

  /**
   * Stop the player.
   * @throws ServiceStateError if the service is not playing.
   */
  public void stopPlayer() throws ServiceStateError;

  /**
   * Close a recording.
   * @param uri the URI of the recording.
   * @throws ServiceStateError if the service can not take the request.
   * @throws ServiceException if the recording can not be closed.
   */
  public void close(String uri) throws ServiceStateError, ServiceException;

  /**
   * Get a recording.
   * @param uri the URI of the recording.
   * @return the recorded audio.
   * @throws ServiceStateError if the service can not take the request.
   * @throws ServiceException if there is no such recording.
   */
  public InputStream getRecording(String uri)
    throws ServiceStateError, ServiceException;

  /**
   * Set the URI of the outgoing sound stream.
   * @param uri URI string of the sink.
   */
  public void setMediaOutputStreamURI(String uri);

  /**
   * Set the URI of the incoming sound stream.
   * @param uri URI string of the source.
   */
  public void setMediaInputStreamURI(String uri);
}
