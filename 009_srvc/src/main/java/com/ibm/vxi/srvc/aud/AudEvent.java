package com.ibm.vxi.srvc.aud;

import com.ibm.vxi.srvc.Service;

import java.util.EventObject;

/**
 * <code>AudEvent</code> reports the end of playing or recording: 2 playing
 * done, 5 recording done, 6 interrupted, 7 no input. A recording event
 * carries its <code>RecordInfo</code>.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class AudEvent extends EventObject {

  /** the event type */
  private int id;
  /** the URI of the audio */
  private String uri;
  /** the recording details, or null */
  private RecordInfo info;

  /**
   * Construct an AudEvent.
   * @param source the service that generates the event.
   * @param id the event type.
   * @param uri the URI of the audio.
   * @param info the recording details, or null.
   */
  public AudEvent(Service source, int id, String uri, RecordInfo info) {
    super(source);
    this.id = id;
    this.uri = uri;
    this.info = info;
  }

  /**
   * Get the event type.
   * @return the event type.
   */
  public int getId() {
    return id;
  }

  /**
   * Get the URI of the audio.
   * @return the URI.
   */
  public String getURI() {
    return uri;
  }

  /**
   * Get the recording details.
   * @return the recording details, or null.
   */
  public RecordInfo getRecordInfo() {
    return info;
  }
}
