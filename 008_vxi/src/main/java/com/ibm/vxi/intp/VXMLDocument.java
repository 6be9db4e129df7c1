package com.ibm.vxi.intp;

final class VXMLDocument extends Node
{
  static final long serialVersionUID = 5200L;

  int ec = 0 ;
  /**
   * Declared encoding in the document
   */
  private String encoding = null;

  public String toString()
  {
    return c!=null ? c[0].toString() : "" ;
  }

  int getElementCount()
  {
    return ec ;
  }

  /**
   * Save the document's encoding
   */
  void setEncoding(String ec) {
    encoding = ec;
  }

  /**
   * Get the document's encoding
   */
  String getEncoding() { 
    return encoding;
  }
}
