package com.ibm.vxi.intp;

import com.ibm.vxi.vxmlev.BreakpointEv;
import com.ibm.vxi.vxmlev.BrowserEventListener;
import com.ibm.vxi.vxmlev.DocumentEv;
import com.ibm.vxi.vxmlev.DocumentLoadedEv;
import com.ibm.vxi.vxmlev.ExecutionLocator;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The event support of debug mode: besides the document events it reports a breakpoint
 * before each executed node, giving the node's source position. The breakpoint event's
 * source is this object; <code>getInformation</code> describes the node of the last
 * breakpoint as <code>"Breakpoint before " + element + ":" + line + ":" + column + ":" + uri</code>.
 */
public class VXIEventSupportImplDebug extends VXIEventSupportImpl
{
    /** fixed-length (18 characters) start of the information text */
    private static final String INFO_PREFIX = "Breakpoint before ";

    /** source positions of parsed documents, kept as long as the documents live */
    private static final Map debugInfo = new WeakHashMap();

    /** URIs of the loaded documents */
    private final Map uris = new WeakHashMap();

    private String information = null;

    VXIEventSupportImplDebug(BrowserEventListener listener)
    {
        super(listener);
    }

    /**
     * Describes the node of the current breakpoint.
     */
    public String getInformation()
    {
        return information;
    }

    public void saveDocumentDebug(VXMLDocument d, VXMLDocumentDebug dd)
    {
        synchronized (debugInfo) {
            debugInfo.put(d, dd);
        }
    }

    protected DocumentEv newDocumentLoadedEv(VXMLDocument document, Fetchable f)
    {
        uris.put(document, f.fetchuri);
        VXMLDocumentDebug dd = null;
        synchronized (debugInfo) {
            dd = (VXMLDocumentDebug) debugInfo.get(document);
        }
        if (dd == null) {
            return super.newDocumentLoadedEv(document, f);
        }
        return new DocumentLoadedEv(document, document.uid, f.fetchuri, document.getEncoding(),
                                    dd.getSource(), dd.getBreakpoints());
    }

    public void breakpoint(Node n)
    {
        Node root = n;
        while (root.p != null) {
            root = root.p;
        }
        VXMLDocumentDebug dd = null;
        synchronized (debugInfo) {
            dd = (VXMLDocumentDebug) debugInfo.get(root);
        }
        final String uri = (String) uris.get(root);
        final int line = dd != null ? dd.getLine(n.uid) : -1;
        final int column = dd != null ? dd.getColumn(n.uid) : -1;
        String name = (n.type > 0 && n.type <= ViewFactory.names.length)
            ? ViewFactory.names[n.type - 1] : n.getClass().getName();
        information = INFO_PREFIX + name + ":" + line + ":" + column + ":" + uri;

        ExecutionLocator loc = new ExecutionLocator() {
            public String getURI() { return uri; }
            public int getLine() { return line; }
            public int getColumn() { return column; }
        };
        try {
            listener.breakpoint(new Breakpoint(uri, new ExecutionLocator[] { loc }));
        } catch (Throwable e) {
            l.log(1, "VXIEventSupportImplDebug::breakpoint:", e);
        }
    }

    /**
     * The breakpoint event; expressions are evaluated in the current scope of the session.
     */
    private final class Breakpoint extends BreakpointEv
    {
        static final long serialVersionUID = 5200L;

        Breakpoint(String uri, ExecutionLocator[] stack)
        {
            super(VXIEventSupportImplDebug.this, uri, stack);
        }

        public String[] getPropertyNames(String expr)
        {
            VarScope scope = session != null ? session.getScope() : null;
            return scope != null ? scope.getPropertyNames(expr) : null;
        }

        public String eval(String expr)
        {
            VarScope scope = session != null ? session.getScope() : null;
            if (scope == null) return null;
            try {
                return scope.toString(scope.evalAsObject(expr));
            } catch (CatchEvent ce) {
                return ce.getMessage();
            }
        }
    }
}
