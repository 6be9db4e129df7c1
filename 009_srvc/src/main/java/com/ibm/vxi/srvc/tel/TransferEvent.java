package com.ibm.vxi.srvc.tel;

import java.util.EventObject;

/**
 * <code>TransferEvent</code> reports the outcome of a call transfer: id 0
 * for success, 1 for failure, the duration of the transfer in seconds, and
 * the outcome data (a status string or a <code>TransferException</code>).
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class TransferEvent extends EventObject {

  /** the event type */
  private int id;
  /** the duration of the transfer in seconds */
  private long duration;
  /** the outcome data */
  private Object data;

  /**
   * Construct a TransferEvent.
   * @param source the object that generates the event.
   * @param id the event type.
   * @param duration the duration of the transfer in seconds.
   * @param data the outcome: a status string or a TransferException.
   */
  public TransferEvent(Object source, int id, long duration, Object data) {
    super(source);
    this.id = id;
    this.duration = duration;
    this.data = data;
  }

  /**
   * Get the event type.
   * @return 0 for success, 1 for failure.
   */
  public int getId() {
    return id;
  }

  /**
   * Get the duration of the transfer.
   * @return the duration in seconds.
   */
  public long getDuration() {
    return duration;
  }

  /**
   * Get the outcome data.
   * @return a status string or a TransferException.
   */
  public Object getData() {
    return data;
  }
}
