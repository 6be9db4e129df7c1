package com.ibm.vxi.intp;

/**
 * The callbacks through which the interpreter reports browser and document events to a
 * <code>BrowserEventListener</code>.
 */
interface VXIEventSupport
{
    void browserStarted(VXISession session);

    void browserStopped();

    void documentLoaded(VXMLDocument document, Fetchable fetchable);

    void documentUnloaded(VXMLDocument document, Fetchable fetchable);

    /**
     * Called before the given node executes.
     */
    void breakpoint(Node n);

    /**
     * Receives the source positions of a document just parsed.
     */
    void saveDocumentDebug(VXMLDocument d, VXMLDocumentDebug dd);
}
