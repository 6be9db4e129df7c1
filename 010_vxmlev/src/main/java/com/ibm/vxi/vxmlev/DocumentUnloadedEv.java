package com.ibm.vxi.vxmlev;

/**
 * <code>DocumentUnloadedEv</code> is given to
 * <code>BrowserEventListener.documentUnloaded</code> when the browser
 * unloads a document. It describes the document as its load event did.
 *
 */
public class DocumentUnloadedEv extends DocumentEv {

  /**
   * Construct a DocumentUnloadedEv.
   * @param source the document.
   * @param loaded the event given when the document was loaded.
   */
  public DocumentUnloadedEv(Object source, DocumentEv loaded) {
    super(source, loaded.getDocumentURI(), loaded.getDocumentEncoding(),
      loaded.getDocumentBytes(), loaded.getDocumentBreakpoints());
  }
}
