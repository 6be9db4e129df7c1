package com.ibm.vxi.vxmlev;

/**
 * <code>Locator</code> is a position in a document.
 *
 */
public interface Locator {

  /**
   * Get the line.
   * @return the line number.
   */
  public int getLine();

  /**
   * Get the column.
   * @return the column number.
   */
  public int getColumn();
}
