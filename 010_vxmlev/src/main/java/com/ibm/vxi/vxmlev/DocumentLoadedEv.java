package com.ibm.vxi.vxmlev;

/**
 * <code>DocumentLoadedEv</code> is given to
 * <code>BrowserEventListener.documentLoaded</code> when the browser loads a
 * document.
 *
 */
public class DocumentLoadedEv extends DocumentEv {

  /** the browser's id of the document */
  private int uid;

  /**
   * Construct a DocumentLoadedEv.
   * @param source the document.
   * @param uid the browser's id of the document.
   * @param uri the URI of the document.
   * @param encoding the encoding of the document, or null.
   * @param bytes the source of the document, or null.
   * @param breakpoints the breakpoints of the document, or null.
   */
  public DocumentLoadedEv(Object source, int uid, String uri, String encoding,
    byte[] bytes, Locator[] breakpoints) {
    super(source, uri, encoding, bytes, breakpoints);
    this.uid = uid;
  }

  /**
   * Get the browser's id of the document.
   * @return the browser's id of the document.
   */
  public int getUid() {
    return uid;
  }
}
