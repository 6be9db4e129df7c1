/*
 * Bridges the debugger to a voice server over a SIP call. Requests go out as VXMLEV INFO messages
 * through a SIPProxy, and the SIPProxy calls back into this class with call-state events and
 * incoming INFO bytes. A synchronous request (eval, property names) registers a SIPResponseBlocker
 * under its sequence number before sending, and infoReceived hands the matching reply to that
 * blocker. Every other message is dispatched by method name to a handler that turns it into a
 * model-specific Eclipse DebugEvent. The expected order is setProxy and setServer, then start; the
 * connected callback must arrive before any request, since it supplies the call id. lastCSeq,
 * seqMap and uriMap are shared between requests and listener callbacks.
 */
package com.ibm.voicetools.debug.vxml.proxy;

import com.ibm.voice.server.common.message.MessageException;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;
import com.ibm.voice.server.sip.proxy.SIPProxy;
import com.ibm.voice.server.sip.proxy.SIPProxyListener;
import com.ibm.voicetools.debug.vxml.model.IDebugEventConstants;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLLocation;
import com.ibm.voicetools.sipclient.views.SIMPhone;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;

public class SIPDbgProxy implements IDebugProxy, SIPProxyListener
{
    private SIPProxy     proxy      = null;
    private String       dbgMode    = null;
    /**
     * Static, so the base document URI set on any instance is the one every instance's
     * getDocumentURI returns.
     */
    private static String  dbgURI  = null;
    private List    listeners  = Collections.EMPTY_LIST;
    /**
     * Maps a document URI as the server sends it to the URI with a file extension built in
     * processDocLoadedMsg; breakpoint locations and unloads are translated through it.
     */
    private Map   uriMap      = null;
    
    /**
     * Pending synchronous requests: the decimal string of a sequence number maps to the
     * SIPResponseBlocker waiting for its reply, and checkForResponse removes the entry when the
     * reply comes.
     */
    private HashMap seqMap = null;
    /**
     * Set only by the connected callback; every INFO request and disconnect uses it, so it is null
     * until then.
     */
    private String callId;
    /**
     * Last sequence number used in either direction: nextSeq and resume increment it, and each
     * incoming message overwrites it with its own number, so the next request continues from
     * there.
     */
    private int    lastCSeq = -1;
    /**
     * True between a breakpoint message and the one RESUME that resume() then sends, so a
     * breakpoint is not resumed twice.
     */
    private boolean fCanResume = false;
    
    public SIPDbgProxy()
    {
        ConsoleMessage("\n" + "SIPDbgProxy: Constructor");
        uriMap = new HashMap(5);

        seqMap = new HashMap(5);
        // Set before the SIPProxy is created, so that it is already in place while the SIPProxy is
        // constructed.
        System.setProperty("wvs.runtime.mode", "j2se");
        proxy = new SIPProxy();
    }

    public void setProxy(String proxy, int port) throws DebugException
    {
        this.proxy.setProxy(proxy, port);
        // Also publishes the proxy as the phone's dial address in host:port form, e.g. proxy "p"
        // and port 5060 give "p:5060".
        SIMPhone.setDialAddress(proxy+":"+port);
    }

    public void setServer(String server, int port) throws DebugException
    {
        this.proxy.setServer(server, port);
    }

    public void start() throws DebugException
    {
        ConsoleMessage("\n" + "SIPDbgProxy: start");
        // The listener is registered before the proxy starts so that no call event raised by
        // starting is missed.
        proxy.addSIPProxyListener(this);
        ConsoleMessage("\n" + "SIPDbgProxy: calling proxy.start");
        proxy.start();
    }

    public void stop() throws DebugException
    {
        ConsoleMessage("\n" + "SIPDbgProxy: stop so remove listener");
        proxy.removeSIPProxyListener(this);
        proxy.stop();
    }

    public Object eval(String expr) throws DebugException
    {
        VXMLEVMessage msg = null;
        try
        {
          // Up to three attempts, each with a fresh sequence number and a wait of up to 5 seconds
          // in SIPResponseBlocker, so a call can block about 15 seconds before giving up.
          int retryCount = 3;
          while (retryCount-- > 0)
          {
            int seq = nextSeq();
            msg = new VXMLEVMessage("VXML-DBG-EVALUATE", seq);
            msg.setBody(expr);
            ConsoleMessage("SIPPROXY: Sending EVAL request to Server. CSeq=" + lastCSeq +
                           "\r\n" + msg.toString() + "\r\nEND OF INFO MESSAGE\r\n");
            
            // wait for the reply from before the request goes out, or a fast reply is missed
            SIPResponseBlocker sipblock = expectResponse(seq);
            proxy.sendInfo(callId, "x-application/ibm-vxmlev", msg.getBytes());
            
            // Null here means the wait timed out; the loop then retries under a new number, so a
            // late reply to the old number does not satisfy the new wait.
            msg = sipblock.waitOnResponse(seq);
            if (msg != null)
                break;
          }
          
          if (msg != null)
          {
            Object content = msg.getContent();
            if (content == null)
            {
              ConsoleMessage("PROXY: eval("+expr+")=null");
            }
            else
            {
              ConsoleMessage("PROXY: eval("+expr+")="+content.toString());
            }
            // The content is returned as VXMLEVMessage parsed it and may be null even on success;
            // callers cannot tell that from a failure, which also returns null.
            return content;
          }
          ConsoleMessage("PROXY: eval("+expr+") failure");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            ConsoleMessage("Caught ParseException in eval("+expr+")");
        }
        catch (MessageException e)
        {
            e.printStackTrace();
            ConsoleMessage("Caught MessageException in eval("+expr+")");
        }
        return null;
    }

    public String[] getPropertyNames(String base) throws DebugException
    {
        VXMLEVMessage msg = null;
        try
        {
          int retryCount = 3;
          while (retryCount-- > 0)
          {
            int seq = nextSeq();
            msg = new VXMLEVMessage("VXML-DBG-GET-PROPERTY-NAMES", seq);
            // A null base is sent as an empty body.
            if (base == null)
              base = "";
            msg.setBody(base);
            ConsoleMessage("SIPPROXY: Sending GET_PROPERTY_NAMES request to Server. CSeq=" + lastCSeq+
                           "\r\n" + msg.toString() + "\r\nEND OF INFO MESSAGE\r\n");
            // wait for the reply from before the request goes out, or a fast reply is missed
            SIPResponseBlocker sipblock = expectResponse(seq);
            proxy.sendInfo(callId, "x-application/ibm-vxmlev", msg.getBytes());
            
            msg = sipblock.waitOnResponse(seq);
            if (msg != null)
              break;
          }
          if (msg != null)
          {
            // The reply's result header is split on spaces and commas, so "a, b,c" gives {"a",
            // "b", "c"}; empty tokens are dropped.
            StringTokenizer st = new StringTokenizer(msg.getHeader("result"), " ,");
            String[] names = new String[st.countTokens()];
            for (int i = 0; st.hasMoreTokens(); i++)
              names[i] = st.nextToken();
            return names;
          }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        catch (MessageException e)
        {
            e.printStackTrace();
        }
        // Reached after three unanswered attempts or a parse or message failure.
        return null;
    }

    public void resume() throws DebugException
    {
        // Synchronized so the fCanResume check, the send and the reset happen together;
        // processBreakpointMsg reaches here while already holding this lock from infoReceived.
        synchronized (this)
        {
            try
            {
                if (fCanResume)
                {
                    // Takes ++lastCSeq directly instead of going through expectResponse, since no
                    // reply to RESUME is awaited.
                    VXMLEVMessage msg = new VXMLEVMessage("VXML-DBG-RESUME", ++lastCSeq);
                    ConsoleMessage("\n" + "SIPPROXY: Sending RESUME request to Server" + "\n" + "  " + msg.toString());
                    proxy.sendInfo(callId, "x-application/ibm-vxmlev", msg.getBytes());
                    fCanResume = false;
                }
            }
            catch (Exception ex)
            {
                // A failure in building or sending becomes a DebugException through the plug-in
                // helper, and fCanResume stays true, so a later resume can try again.
                VoiceXMLDebugModelPlugin.throwDebugException(null, 4, ex);
            }
        }
    }

    public void setToolkitMode(String dbgMode)
    {
        this.dbgMode = dbgMode;
    }

    public void setBaseDocumentURI(String dbgURI)
    {
    	ConsoleMessage("\n"  + "SIPProxy: setDocumentURI() returns " + dbgURI);
    	SIPDbgProxy.dbgURI = dbgURI;
    }

    public String getToolkitMode(String name)
    {
        // The name argument is only logged; the same mode is returned for any name.
        ConsoleMessage("\n"  + "SIPProxy: getToolkitMode("+name+") returns " + dbgMode);
        return dbgMode;
    }

    public String getDocumentURI(String name)
    {
        // The name argument is only logged; the same static URI is returned for any name.
        ConsoleMessage("\n"  + "SIPProxy: getDocumentURI("+name+") returns " + dbgURI);
        return dbgURI;
    }

    // incoming message from the remote server
    //------------------------------------------------------------------------
    public synchronized void infoReceived(byte msg_bytes[], String s) 
    {
        try
        {
            VXMLEVMessage msg = new VXMLEVMessage();
            // A parse failure is printed and the message dropped.
            msg.parse(msg_bytes);
            lastCSeq = msg.getSeqNbr();
            
            // Method VXMLEV/1.0 marks a reply: it goes to the blocker registered under its
            // sequence number, and an unmatched reply is passed to the dispatcher, which has no
            // case for that method and so ignores it.
            if (msg.getMethod().equals("VXMLEV/1.0"))
            {
                boolean fHandled = checkForResponse(msg);
                if (!fHandled)
                {
                    // only forward asynchronous messages from the server
                    infoReceived(msg);
               }
            }
            else
            {
              // The flag is set before dispatch, so that resume() may send, whether the debugger
              // calls it or processBreakpointMsg does outside debug mode.
              if ("VXML-DBG-BREAKPOINT".equals(msg.getMethod()))
                fCanResume = true;
              infoReceived(msg);
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace(System.out);
        }
    }

    public void infoReceived(final VXMLEVMessage msg) 
    {
        // incoming message from the remote server
        //------------------------------------------------------------------------
        String method = msg.getMethod();
        // Dispatch by exact method name; any other method is ignored.
        if ("VXML-RUNNING".equals(method))
            processRunningMsg(msg);
        else if ("VXML-STOPPED".equals(method))
            processStoppedMsg(msg);
        else if ("VXML-ERROR".equals(method))
            processErrorMsg(msg);
        else if ("VXML-LOG".equals(method))
            processLogMsg(msg);
        else if ("VXML-DBG-BREAKPOINT".equals(method))
            processBreakpointMsg(msg);
        else if ("VXML-TURN-OUTPUT".equals(method))
            processTurnOutputMsg(msg);
        else if ("VXML-TURN-INPUT".equals(method))
            processTurnInputMsg(msg);
        else if ("VXML-DOC-LOADED".equals(method))
            processDocLoadedMsg(msg);
        else if ("VXML-DOC-UNLOADED".equals(method))
            processDocUnloadedMsg(msg);
    }

    // SIP Client events coming from the SIP application proxy
    //------------------------------------------------------------------------
    public void connecting(String callId)
    {
        ConsoleMessage("\n" + "SIPPROXY: Connecting to Voice Server");
        fireBrowserEvent(this, IDebugEventConstants.CONNECTING, callId);
    }

    public void connected(String callId)
    {
        ConsoleMessage("\n" + "SIPPROXY: Connected to Voice Server");
        // The only place callId is set; requests depend on this event having come first.
        this.callId = callId;
        fireBrowserEvent(this, IDebugEventConstants.CONNECTED, callId);
    }

    public void mediaChanged(String callId)
    {
        ConsoleMessage("\n" + "SIPPROXY: Media changed");
        fireBrowserEvent(this, IDebugEventConstants.MEDIA_CHANGED, callId);
    }

    public void disconnecting(String callId)
    {
        ConsoleMessage("\n" + "SIPPROXY: Disconnecting from Voice Server");
        fireBrowserEvent(this, IDebugEventConstants.DISCONNECTING, callId);
    }

    public void disconnected(String callId)
    {
        ConsoleMessage("\n" + "SIPPROXY: Disconnected from Voice Server");
        fireBrowserEvent(this, IDebugEventConstants.DISCONNECTED, callId);
    }

    private boolean isDebugMode()
    {
        // Only the exact string "debug" counts; a null or other mode means breakpoints are resumed
        // automatically.
        return "debug".equals(this.dbgMode);
    }

    private void LogMessage(String message)
    {
        fireBrowserEvent(this, IDebugEventConstants.WVX_LOG_MSG, message);
    }

    private void ConsoleMessage(String message)
    {
        System.out.println(message);
    }

    private void processRunningMsg(VXMLEVMessage msg)
    {
        ConsoleMessage("\r\n" + "SIPPROXY: Received RUNNING msg from Server");
        // Running and stopped events carry the call id as data, not anything taken from the
        // message.
        fireBrowserEvent(this, IDebugEventConstants.RUNNING, callId);
    }

    private void processStoppedMsg(VXMLEVMessage msg)
    {
        ConsoleMessage("\n" + "SIPPROXY: Received STOPPED msg from Server");
        fireBrowserEvent(this, IDebugEventConstants.STOPPED, callId);
    }

    private void processErrorMsg(VXMLEVMessage msg)
    {
        String cause = null;
        String extraInfo = null;
        HashMap headers = msg.getHeaders();
        // A missing header leaves a null value in the event map.
        cause = (String)headers.get("cause");
        extraInfo = (String)headers.get("additional-info");
        ConsoleMessage("\n" + "SIPPROXY: Received ERROR msg from Server" + "\n" +
            "  CAUSE: " + cause + "\n" +
            "  INFO: " + extraInfo);

        Map errorInfo = new HashMap(2);
        errorInfo.put("CAUSE", cause);
        errorInfo.put("EXTRA_INFO", extraInfo);
        fireBrowserEvent(this, IDebugEventConstants.ERROR, errorInfo);
    }

    private void processLogMsg(VXMLEVMessage msg)
    {
        Object content = null;
        content = msg.getContent();
        // The content is cast to String, so a log message is expected to carry text.
        LogMessage((String)content);
    }

    private void processBreakpointMsg(VXMLEVMessage msg)
    {
        
        ConsoleMessage("\n" + "SIPPROXY: Received BREAKPOINT msg from Server" + "\n" + "  " + msg.toString());
        // Outside debug mode the breakpoint is not reported and the call is resumed at once.
        if (isDebugMode())
        {
            Object obj = msg.getContent();
            // Content that is not a String yields neither an event nor a resume, leaving the call
            // paused until resume() is called.
            if (obj instanceof String)
            {
                String str = (String)obj;
                StringTokenizer locations = new StringTokenizer(str, "\r\n");
                int n = locations.countTokens();
                VoiceXMLLocation locList[] = new VoiceXMLLocation[n];
                for (int i = 0; i < n; i++)
                {
                    String location = locations.nextToken();
                    StringTokenizer parts = new StringTokenizer(location, ",");
                    int line = new Integer(parts.nextToken()).intValue();
                    int col = new Integer(parts.nextToken()).intValue();
                    String uri = parts.nextToken();
                    // Translate to the extended URI recorded at load time, falling back to the
                    // server's URI for a document never reported as loaded.
                    String mapping = (String)uriMap.get(uri);
                    if (mapping == null)
                        mapping = uri;
                    locList[i] = new VoiceXMLLocation(mapping, line, col, -1);
                }
                fireBrowserEvent(this, IDebugEventConstants.BREAKPOINT, locList);
            }
        }
        else
        {
            try
            {
                resume();
            }
            catch (DebugException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void processTurnOutputMsg(VXMLEVMessage msg)
    {
        ConsoleMessage("\n" + "SIPPROXY: Received TURN_OUTPUT msg from Server" + "\n" + "  " + msg.toString());
        // The whole content is passed on as RESULT, null if the message had none.
        String content = (String)msg.getContent();
        //  Output Results
        //   String RESULT:  in content
        Map outputResults = new HashMap(1);
        outputResults.put("RESULT", content);
        fireBrowserEvent(this, IDebugEventConstants.TURN_OUTPUT, outputResults);
    }

    private void processTurnInputMsg(VXMLEVMessage msg)
    {
        ConsoleMessage("\n" + "SIPPROXY: Received TURN_INPUT msg from Server" + "\n" + "  " + msg.toString());
        String[] activeGrammars = null;
        String result = null;
        List resultDetails = null;

        Map turnResults = new HashMap(3);
        HashMap headers = msg.getHeaders();
        String grammarStr = (String)headers.get("grammars");
        // The grammars header is comma-separated, e.g. "g1,g2" gives {"g1", "g2"}.
        StringTokenizer st = new StringTokenizer(grammarStr, ",");
        int gLen = st.countTokens();
        activeGrammars = new String[gLen];
        for (int i = 0; i < gLen; i++)
        {
            activeGrammars[i] = new String(st.nextToken());
        }
        result = (String)headers.get("result");
        
        Object content = msg.getContent();
        // Result details are passed only when the content is a List; otherwise RESULT_DETAILS is
        // null.
        if (content != null && content instanceof List) {
            resultDetails = (List)content;
        }

        turnResults.put("ACTIVE_GRAMMARS", activeGrammars);
        turnResults.put("RESULT", result);
        turnResults.put("RESULT_DETAILS", resultDetails);
        fireBrowserEvent(this, IDebugEventConstants.TURN_INPUT, turnResults);
    }

    private void processDocLoadedMsg(VXMLEVMessage msg)
    {
        ConsoleMessage("\n" + "SIPPROXY: Received DOC_LOADED msg from Server" + "\n" + "  " + msg.toString());
        String uri = null;
        String srcURI = null;
        String bp = null;
        HashMap headers = msg.getHeaders();
        uri = (String)headers.get("uri");
        srcURI = (String)headers.get("content-location");
        bp = (String)headers.get("breakpoints");
        // Give a document URI without an extension that of the real source file,
        // defaulting to .vxml when the source has none (a file URI keeps its own: its breakpoints are on it).
        Path p = new Path(srcURI != null ? srcURI : uri); // a live (Run) session's message has no content-location
        String ext = p.getFileExtension();
        if (ext == null)
          ext = "vxml";
          
        // E.g. uri app/start with content-location src/start.vxml gives app/start.vxml, while a
        // uri such as app/start.jsp is kept as it is whatever the source is.
        String fixedURI = uri;
        if (new Path(uri).getFileExtension() == null)
          fixedURI = uri + "." + ext;
        
        // Recorded even when unchanged, so that breakpoint locations and the unload event for this
        // URI use the same name that DOCUMENT_LOADED reported.
        uriMap.put(uri, fixedURI);

        Map docInfo = new HashMap(2);
        docInfo.put("URI", fixedURI);
        docInfo.put("SOURCE_URI", srcURI);
        docInfo.put("BREAKPOINTS", bp);
        fireBrowserEvent(this, IDebugEventConstants.DOCUMENT_LOADED, docInfo);
    }

    private void processDocUnloadedMsg(VXMLEVMessage msg)
    {
        ConsoleMessage("\n" + "SIPPROXY: Received DOC_UNLOADED msg from Server" + "\n" + "  " + msg.toString());
        String uri = null;
        HashMap headers = msg.getHeaders();
        uri = (String)headers.get("uri");
        // Removing the entry limits uriMap to documents still loaded; an unknown URI is reported
        // as it arrived.
        String mapping = (String)uriMap.remove(uri);
        if (mapping == null)
            mapping = uri;
        Map docInfo = new HashMap(2);
        docInfo.put("URI", mapping);
        fireBrowserEvent(this, IDebugEventConstants.DOCUMENT_UNLOADED, docInfo);
    }

    private boolean checkForResponse(VXMLEVMessage msg)
    {
        boolean fHandled = false;
        // The key is the sequence number's decimal string, the same form expectResponse stores.
        String id = new Integer(msg.getSeqNbr()).toString();
        SIPResponseBlocker response = (SIPResponseBlocker)seqMap.remove(id);
        if (response != null)
        {
            // Wakes the thread waiting in waitOnResponse, or, if it has not begun waiting, leaves
            // the reply for it to return at once.
            response.resume(msg);
            fHandled = true;
        }
        return fHandled;
    }

    private synchronized int nextSeq()
    {
        // Synchronized on the same lock as infoReceived, which also writes lastCSeq.
        return ++lastCSeq;
    }

    private synchronized SIPResponseBlocker expectResponse(int id)
    {
        // Created and registered before the request is sent; see the note in eval.
        SIPResponseBlocker sipblock = new SIPResponseBlocker();
        String seq = new Integer(id).toString();
        seqMap.put(seq, sipblock);

        return sipblock;
    }
    
    public void disconnect()
    {
      proxy.disconnect(callId);
    }

    /**
     * Fires a browser event.
     */
    public void fireBrowserEvent(Object source, int event, Object info) 
    {
        // A MODEL_SPECIFIC event carries the IDebugEventConstants code as its detail and the map,
        // array or string as its data.
        final DebugEvent de = new DebugEvent(source, DebugEvent.MODEL_SPECIFIC, event);
        de.setData(info);
        // DebugPlugin queues the event itself; a thread per event would let a breakpoint overtake its document
        new FireBrowserEvent(de).run();
    }

    // inner class that fires an event to the debug plug-in
    class FireBrowserEvent implements Runnable 
    {
        DebugEvent de;

        public FireBrowserEvent(DebugEvent de) 
        {
            this.de = de;
        }

        public void run() 
        {
            // Fired as a one-element event set on the calling thread.
            DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { de });
        }
    }
}
