package com.ibm.vxi.intp;

/**
 * Container for version information 
 */
public class Version {

  /**
   * Unique build ID string.
   */
  public static final String ID = "030206";

  /**
   * Serial UID
   */
  public static final long SERIAL_UID = 5200L;
  public static final long RELEASE = 5200L;
}
