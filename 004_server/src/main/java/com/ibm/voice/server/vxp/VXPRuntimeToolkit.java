package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;
import com.ibm.voice.server.vc.LogEvent;
import com.ibm.voice.server.vc.TurnInputEvent;
import com.ibm.voice.server.vc.TurnOutputEvent;
import com.ibm.vxi.vxmlev.BreakpointEv;
import com.ibm.vxi.vxmlev.DocumentEv;
import com.ibm.vxi.vxmlev.Locator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements the Toolkit protocol.
 */
final public class VXPRuntimeToolkit extends VXPRuntime {

    /**
     * The class name.
     */
    private static final String CN = "VXPRuntimeToolkit";

    static final String HTTP_PARM_FNAME = "f";

    static final String HTTP_PARM_CTYPE = "c";

    /**
     * Create a new <code>VXPRuntimeToolkit</code>.
     */
    public VXPRuntimeToolkit() {
    }

    /**
     * The message sequence number.
     */
    private int seqNbr = 1;

    /**
     * true if the toolkit debugging is enabled.
     */
    private boolean isToolkitDebug = false;

    /**
     * true while the toolkit is connected.
     */
    private boolean isToolkitConnected = true;

    /**
     * true if breakpoint has been encountered.
     */
    private boolean paused = false;

    /**
     * The object to wait on when paused.
     */
    private Object pauseLock = new Object();

    /**
     * The <code>BreakpointEv</code> event while the task is paused.
     */
    private BreakpointEv breakpointEv = null;

    /**
     * Helper for processing document sources for debugging.
     */
    private VXPDocumentHelper docHelper = null;

    /**
     * Set the session and the document info.
     * @param vSess The <code>VSession</code> negotiated.
     * @param dInfo The document info.
     */
    protected void setSession(VSession vSess, DocumentInfo dInfo) {
        /* initialize */
        super.setSession(vSess, dInfo);

        /* is session for debugging */
        String mode = (String) vSess.getProperty("ibm-toolkit");
        isToolkitDebug = (mode == null) ? false : mode.indexOf("debug")>-1;

        if (isToolkitDebug) {
            /* create the document helper */
            String dir = config.getVoicexmlSourceDirectory()+"/vxp"+hashCode()+"/";
            try {
                docHelper = new VXPDocumentHelper(dir);
            } catch (IllegalArgumentException e) {
                RAS.err(CID, CN, "setSession", "CWVVX0014E", e.getMessage());
            }
        }

        if (RAS.isL1()) RAS.l1(CID, CN, "setSession", "isToolkitDebug="+isToolkitDebug);
    }

    /**
     * Reset the session.
     */
    protected void resetSession() {

        /* finished debugging with this session */
        if (docHelper != null) {
            docSourceFiles.clear();
            if (!docHelper.destroy()) {
                if (RAS.isL1()) RAS.l1(CID, CN, "resetSession", "failed to destroy directory");
            }
            docHelper = null;
        }

        /* finished with this session */
        isToolkitDebug = false;
        isToolkitConnected = true;

        super.resetSession();
    }

    /**
     * VoiceXML document error.
     * @param vxpl The VXP listener.
     * @param code The error code which is the exception class name.
     * @param cause The cause <CODE>Throwable</CODE>.
     * @param msg Additional information.
     */
    protected void vxmlError(VXPListener vxpl, String code, Throwable cause, String msg) {
        super.vxmlError(vxpl, code, cause, msg);
        if (isToolkitConnected) {
            vxpl.info(VXPMessageHelper.createErrorMessage(seqNbr++, cause, msg));
        }
    }

    /**
     * VoiceXML document is running.
     * @param vxpl The VXP listener.
     */
    protected void vxmlRunning(VXPListener vxpl) {
        super.vxmlRunning(vxpl);
        if (isToolkitConnected) {
            vxpl.info(new VXMLEVMessage("VXML-RUNNING", seqNbr++));
        }
    }

    /**
     * VoiceXML document is stopped.
     * @param vxpl The VXP listener.
     * @param exitValues The exit values
     */
    protected void vxmlStopped(VXPListener vxpl, Map exitValues) {

        /* inform of the exiting */
        if (isToolkitConnected) {
            vxpl.info(new VXMLEVMessage("VXML-STOPPED", seqNbr++));
        }

        /* cleanup and exit */
        super.vxmlStopped(vxpl, exitValues);
    }

    /**
     * Handle VXP specific messages.
     * @param ev VXPEvent to be handled.
     */
    public void handleEvent(VXPEvent ev) {
        final String MN = "handleEvent";
        RAS.enter(CID, CN, MN, ev);
        switch (ev.type) {
        case 3: /* resume after a breakpoint */
            dbgResume();
            break;

        case 4: /* property names */
            dbgGetPropertyNames((VXMLEVMessage) ev.getSource());
            break;

        case 5: /* evaluate an expression */
            dbgEval((VXMLEVMessage) ev.getSource());
            break;

        case 6: /* toolkit disconnected */
            isToolkitConnected = false;
            if (isToolkitDebug) dbgResume();
            break;

        case 7:
            /* disconnect the toolkit, then default handling */
            isToolkitConnected = false;
            super.handleEvent(ev);
            break;

        default:
            super.handleEvent(ev);
            break;
        }
        RAS.exit(CID, CN, MN, ev);
    }

    /**
     * Notification of turn output.
     * @param oe The <code>TurnOutputEvent</code> to inform.
     */
    public void output(TurnOutputEvent oe) {
        VXPListener vxpl = this.listener;
        if (isToolkitConnected && (vxpl != null)) {
            try {
                vxpl.info(VXPMessageHelper.createTurnMessage(seqNbr++, oe));
            } catch (ParseException e) {
                RAS.err(CID, CN, "output", "CWVVX0010E", e, e);
            }
        }
    }

    /**
     * Notification of turn input.
     * @param ie The <code>TurnInputEvent</code> to inform.
     */
    public void input(TurnInputEvent ie) {
        VXPListener vxpl = this.listener;
        if (isToolkitConnected && (vxpl != null)) {
            try {
                vxpl.info(VXPMessageHelper.createTurnMessage(seqNbr++, ie));
            } catch (ParseException e) {
                RAS.err(CID, CN, "input", "CWVVX0011E", e, e);
            }
        }
    }

    /**
     * Notification of VXML document log.
     * @param le The <code>LogEvent</code> to inform.
     */
    public void log(LogEvent le) {
        if (isToolkitConnected) {
            try {
                VXMLEVMessage msg = new VXMLEVMessage("VXML-LOG", seqNbr++);
                msg.setBody(le.getLogMessage());
                VXPListener vxpl = this.listener;
                if (vxpl != null) {
                    vxpl.info(msg);
                }
            } catch (ParseException e) {
                RAS.err(CID, CN, "log", "CWVVX0015E", e, e);
            }

        }
    }

    /**
     * The array list of the current document source files.
     */
    private ArrayList docSourceFiles = new ArrayList(5);

    /**
     * Notification of document loaded event.
     * @param dev The <code>DocumentEv</code> to inform.
     */
    public void documentLoaded(DocumentEv dev) {
        final String MN = "documentLoaded";
        if (!isToolkitConnected) {
            return;
        }

        VXMLEVMessage msg = new VXMLEVMessage("VXML-DOC-LOADED", seqNbr++);
        msg.setHeader("uri", dev.getDocumentURI());
        if (isToolkitDebug && docHelper != null) {
            try {
                StringBuffer buffer = new StringBuffer();

                /*
                 * The content type is given explicitly and the content length
                 * is zero since the body is fetched from the content location.
                 */
                String mediaType = (new StringBuffer()
                        .append("application/voicexml+xml; charset=")
                        .append(dev.getDocumentEncoding())).toString();
                msg.setHeader("content-type", mediaType);
                msg.setHeader("content-length", "0");

                /* set breakpoints */
                Locator[] locators = dev.getDocumentBreakpoints();
                if (locators != null && locators.length > 0) {
                    buffer.setLength(0);
                    buffer.append(locators[0].getLine());
                    buffer.append(',').append(locators[0].getColumn());
                    for (int i = 1; i < locators.length; i++) {
                        buffer.append('|').append(locators[i].getLine());
                        buffer.append(',').append(locators[i].getColumn());
                    }
                    msg.setHeader("breakpoints", buffer.toString());
                }

                /* save the document source */
                File docFile = docHelper.save(dev.getDocumentBytes(), String
                        .valueOf(seqNbr));

                /* add the document to the source files */
                docSourceFiles.add(docFile);

                String cLocation = config.getVoicexmlSourceServlet();

                /* add content location */
                if (cLocation == null) {
                    msg.setHeader("content-location", docFile.toURI()
                            .toString());
                } else {

                    buffer.setLength(0);
                    buffer.append(cLocation);
                    buffer.append('?')
                            .append(HTTP_PARM_FNAME)
                            .append('=')
                            .append(
                                    URLEncoder.encode(docFile.getAbsolutePath(),
                                            "UTF-8"));
                    buffer.append('&').append(HTTP_PARM_CTYPE).append('=')
                            .append(URLEncoder.encode(mediaType, "UTF-8"));
                    msg.setHeader("content-location", buffer.toString());

                }
            }

            catch (UnsupportedEncodingException e) {
                RAS.l1(CID, CN, "documentLoaded",
                        "UTF-8 Encoding not supported?");
            } catch (IOException e) {
                docSourceFiles.add(null);
                RAS.err(CID, CN, "documentLoaded", "CWVVX0013E", e);
            }
        }
        listener.info(msg);

    }

    /**
     * Notification of document unloaded event.
     * @param dev The <code>DocumentEv</code> to inform.
     */
    public void documentUnloaded(DocumentEv dev) {
        final String MN = "documentUnloaded";

        RAS.enter(CID, CN, MN);

        if (isToolkitConnected) {
            VXMLEVMessage msg = new VXMLEVMessage("VXML-DOC-UNLOADED", seqNbr++);
            msg.setHeader("uri", dev.getDocumentURI());
            listener.info(msg);
        }
        if (isToolkitDebug && docHelper != null) {
            try {
                File f = (File) docSourceFiles
                        .remove(docSourceFiles.size() - 1);
                if (f != null && !docHelper.destroy(f)) {
                    if (RAS.isL1())
                        RAS.l1(CID, CN, "documentUnloaded",
                                "failed to delete: " + f);
                }
            } catch (IndexOutOfBoundsException e) {
                RAS.l1(CID, CN, "documentUnloaded", e.getMessage(), e);
            }
        }
        RAS.exit(CID, CN, MN);
    }

    /**
     * Notification of document breakpoint event.
     */
    public void breakpoint(BreakpointEv breakpointEv) {

        final String MN = "breakpoint";
        if (isToolkitConnected && isToolkitDebug) {

            try {
                /* send notify message */
                synchronized (pauseLock) {
                    paused = true;
                    this.breakpointEv = breakpointEv;
                    listener.info(VXPMessageHelper.createDbgMessage(seqNbr++,
                            breakpointEv));

                    if (paused) {
                        pauseLock.wait(config.getBreakpointTimeout());
                    }
                    RAS.l1(CID, CN, "breakpoint", "resumed");
                    if (paused) {
                        paused = false;
                        this.breakpointEv = null;
                        RAS.info(CID, CN, "breakpoint", "CWVVX0016I");
                    }
                }

            } catch (InterruptedException e) {
                RAS.l1(CID, CN, "breakpoint", "InterruptedException", e);
            } catch (ParseException e) {
                RAS.err(CID, CN, "breakpoint", "CWVVX0009E", e.getMessage(), e);

            }
        }

    }

    /**
     * Resume execution after a breakpoint received.
     */
    private void dbgResume() {

        if (paused) {
            synchronized (pauseLock) {
                if (paused) {
                    paused = false;
                    this.breakpointEv = null;
                    pauseLock.notify();
                }
            }
        } else {
            RAS.l1(CID, CN, "dbgResume",
                    "thread not resumed since it was not paused!");
        }
    }

    /**
     * Return a list of properties for the breakpoint event.
     * @param message The request.
     */
    public void dbgGetPropertyNames(VXMLEVMessage message) {
        final String MN = "dbgGetPropertyNames";

        /* dereference */
        VXPListener lListener = this.listener;

        if (isToolkitConnected && isToolkitDebug && paused
                && (this.listener != null)) {
            String expr = (String) message.getContent();
            String[] result = breakpointEv.getPropertyNames(expr);
            VXMLEVMessage response;
            if (result != null) {
                StringBuffer sb = new StringBuffer(result[0]);
                for (int i = 1; i < result.length; i++) {
                    sb.append(',').append(result[i]);
                }
                response = message.createResponse("200 OK");
                response.setHeader("result", sb.toString());
            } else {
                response = message.createResponse("200 OK");
                response.setHeader("result", "");
            }
            if (RAS.isL3())
                RAS.l3(CID, CN, "dbgGetPropertyNames", response.toString());
            lListener.info(response);
        } else {
            if (RAS.isL1())
                RAS.l1(CID, CN, "dbgGetPropertyNames", "ignored: "
                        + "isToolkitConnected=" + isToolkitConnected
                        + " isToolkitDebug=" + isToolkitDebug + " paused="
                        + paused
                        + ((this.listener == null) ? " listener=null"
                                : " listener=non-null"));

        }
    }

    /**
     * Evaluate an expression in the context of the current position in the
     * current document.
     * @param request The request.
     */
    public void dbgEval(VXMLEVMessage request) {
        final String MN = "dbgEval";

        VXMLEVMessage response = null;
        if (isToolkitConnected && isToolkitDebug) {
            if (paused) {

                /* get the expression string */
                String expr = (String) request.getContent();
                String result = breakpointEv.eval(expr);
                if (RAS.isL3())
                    RAS.l3(CID, CN, "dbgEval", "EvalResult=" + result);

                /* send the response */
                try {

                    response = request.createResponse("200 OK");
                    response.setBodyJava(result);
                } catch (IOException e) {
                    RAS.err(CID, CN, "dbgEval", "CWVVX0007E", result, e);
                    response = request.createResponse("400 ERROR");
                    response.setHeader("cause", e.toString());
                } finally {
                    VXPListener lListener = listener;
                    if (lListener != null)
                        lListener.info(response);
                }

            } else {
                RAS.l1(CID, CN, "dbgEval",
                        "ignored, VXPRuntime is not paused.");
            }
        } else {
            RAS.l1(CID, CN, "dbgEval", "ignored, not in debug mode");
        }
    }
}
