/*
 * Keeps the listener and the debug flag as state and rebuilds the VXIEventSupport each time one of
 * them changes, so the forwarding methods need only test support for null. Callers may set the
 * listener and debug mode in either order.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.vxmlev.BrowserEventListener;

/**
 * Forwards the interpreter's events to the browser events listener, through a
 * <code>VXIEventSupportImpl</code>, or a <code>VXIEventSupportImplDebug</code> (which also
 * reports breakpoints) in debug mode. Without a listener the events are dropped.
 */
final class VXIEventDispatcher
{
    private BrowserEventListener listener = null;
    private VXIEventSupport support = null;
    private boolean debugOn = false;

    VXIEventDispatcher()
    {
    }

    void setListener(BrowserEventListener bel)
    {
        listener = bel;
        // Rebuilding happens even for the same listener, so a fresh support object replaces the
        // old one.
        makeSupport();
    }

    void setDebugOn(boolean on)
    {
        // Skipping an unchanged flag keeps the current support object, so a debug support keeps
        // the document URIs it has gathered.
        if (on != debugOn) {
            debugOn = on;
            makeSupport();
        }
    }

    boolean isDebugOn()
    {
        return debugOn;
    }

    private void makeSupport()
    {
        if (listener == null) {
            support = null;
        } else if (debugOn) {
            support = new VXIEventSupportImplDebug(listener);
        } else {
            support = new VXIEventSupportImpl(listener);
        }
    }

    void browserStarted(VXISession session)
    {
        if (support != null) support.browserStarted(session);
    }

    void browserStopped()
    {
        if (support != null) support.browserStopped();
    }

    void documentLoad(VXMLDocument doc, Fetchable f)
    {
        if (support != null) support.documentLoaded(doc, f);
    }

    void documentUnload(VXMLDocument doc, Fetchable f)
    {
        if (support != null) support.documentUnloaded(doc, f);
    }

    void breakpoint(Node n)
    {
        // The debugOn test keeps breakpoint calls away from the plain VXIEventSupportImpl built
        // when debug mode is off.
        if (support != null && debugOn) support.breakpoint(n);
    }

    void saveDocumentDebug(VXMLDocument doc, VXMLDocumentDebug dd)
    {
        if (support != null) support.saveDocumentDebug(doc, dd);
    }
}
