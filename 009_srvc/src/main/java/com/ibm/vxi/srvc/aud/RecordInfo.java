package com.ibm.vxi.srvc.aud;

/**
 * <code>RecordInfo</code> holds the details of a finished recording.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class RecordInfo {

  /** the duration of the recording */
  private long duration;
  /** the size of the recording in bytes */
  private int size;
  /** true if the recording ended at its maximum time */
  private boolean maxTime;

  /**
   * Construct a RecordInfo.
   * @param duration the duration of the recording.
   * @param size the size of the recording in bytes.
   * @param maxTime true if the recording ended at its maximum time.
   */
  public RecordInfo(long duration, int size, boolean maxTime) {
    this.duration = duration;
    this.size = size;
    this.maxTime = maxTime;
  }

  /**
   * Get the duration of the recording.
   * @return the duration.
   */
  public long getDuration() {
    return duration;
  }

  /**
   * Get the size of the recording.
   * @return the size in bytes.
   */
  public int getSize() {
    return size;
  }

  /**
   * Tell if the recording ended at its maximum time.
   * @return true if the maximum time was reached.
   */
  public boolean isMaxTime() {
    return maxTime;
  }
}
