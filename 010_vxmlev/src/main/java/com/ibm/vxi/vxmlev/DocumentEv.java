package com.ibm.vxi.vxmlev;

import java.util.EventObject;

/**
 * <code>DocumentEv</code> describes a document of the browser: its URI,
 * and, when the browser debugs, its encoding, its source bytes and its
 * breakpoints. The source is the browser's document.
 *
 */
public class DocumentEv extends EventObject {

  /** the URI of the document */
  private String uri;
  /** the encoding of the document, or null */
  private String encoding;
  /** the source of the document, or null */
  private byte[] bytes;
  /** the breakpoints of the document, or null */
  private Locator[] breakpoints;

  /**
   * Construct a DocumentEv.
   * @param source the document.
   * @param uri the URI of the document.
   * @param encoding the encoding of the document, or null.
   * @param bytes the source of the document, or null.
   * @param breakpoints the breakpoints of the document, or null.
   */
  protected DocumentEv(Object source, String uri, String encoding,
    byte[] bytes, Locator[] breakpoints) {
    super(source);
    this.uri = uri;
    this.encoding = encoding;
    this.bytes = bytes;
    this.breakpoints = breakpoints;
  }

  /**
   * Get the URI of the document.
   * @return the URI.
   */
  public String getDocumentURI() {
    return uri;
  }

  /**
   * Get the encoding of the document.
   * @return the encoding, or null.
   */
  public String getDocumentEncoding() {
    return encoding;
  }

  /**
   * Get the source of the document.
   * @return the bytes of the document, or null.
   */
  public byte[] getDocumentBytes() {
    return bytes;
  }

  /**
   * Get the breakpoints set in the document.
   * @return the breakpoint locations, or null.
   */
  public Locator[] getDocumentBreakpoints() {
    return breakpoints;
  }
}
