package com.ibm.vxi.vxmlev;

/**
 * <code>ExecutionLocator</code> is a position in one of the documents on
 * the browser's execution stack.
 *
 */
public interface ExecutionLocator extends Locator {

  /**
   * Get the URI of the document.
   * @return the URI.
   */
  public String getURI();
}
