package com.ibm.voice.server.common.utils;

import java.io.ByteArrayOutputStream;

public class FastByteArrayOutputStream extends ByteArrayOutputStream
{
  /**
   * Default constructor
   */
  public FastByteArrayOutputStream()
  {
    super();
  }

  /**
   * This constructor allows for primary initialization of the
   * internal buffer.
   *
   * @param size internal buffer size
   */
  public FastByteArrayOutputStream(int size)
  {
    super(size);
  }

  /**
   * Override this method to eliminate data copy (ByteArrayOutputStream does this
   * even if buffer length does not need to be chopped for the exact data length).
   */
  public synchronized byte[] toByteArray()
  {
    if (count < buf.length)
    {
      buf = super.toByteArray();
    }
    return buf;
  }
}
