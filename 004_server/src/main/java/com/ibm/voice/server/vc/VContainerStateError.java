/*
 * Unchecked error for an operation attempted in the wrong container state. Because it extends
 * Error, methods may throw it without declaring it, and callers are not compelled to catch it.
 */
package com.ibm.voice.server.vc;

/**
 * VContainerStateError is thrown when an invalid voice container state event is received.
 */
public class VContainerStateError extends java.lang.Error
{
  /**
   * Construct a new VContainerStateError with no detail message.
   */

  public VContainerStateError()
  {
    // No message and no cause are given, so getMessage returns null.
    super();
  }

  /**
   * Construct a new VContainerStateError with a detail message.
   * 
   * @param s Detail message.
   */

  public VContainerStateError(String s)
  {
    super(s);
  }

  /**
   * Construct a new VContainerStateError with a detail message and a cause.
   * 
   * @param s Detail message.
   * @param cause Cause.
   */

  public VContainerStateError(String s, Throwable cause)
  {
    super(s, cause);
  }

  /**
   * Construct a new VContainerStateError with a cause.
   * 
   * @param cause Cause.
   */

  public VContainerStateError(Throwable cause)
  {
    super(cause);
  }
}
