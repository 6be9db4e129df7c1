/*
 * Adapts the vxi Logger interface onto RAS. An integer priority picks the sink: message log at a
 * given type, method entry or exit, or a trace level that writes only when enabled. A throwable
 * follows its message to the exception sink that matches.
 */
package com.ibm.voice.server.vxp;

import com.ibm.vxi.utils.Logger;

import java.io.PrintWriter;
import java.util.Locale;

public final class VXPLogger implements Logger {

    private final static String NUL = "";

    public void log(int priority, String msg, Throwable t) {
        // Priorities map like this: 1 to log type 4, 2 to type 2, 4 to type 1, 32 to entry, 64 to
        // exit, 96 to L2 trace and 128 to L3 trace. Any other value, 0 included, falls to L1
        // trace.
        switch (priority){
            case 1:
                RAS.log.textMessage(null,4L,NUL, NUL, msg);
                if (t != null) logThrowable(4L, t);
                break;
            case 2:
                RAS.log.textMessage(null,2L,NUL, NUL, msg);
                if (t != null) logThrowable(2L, t);
                break;
            case 4:
                RAS.log.textMessage(null,1L,NUL, NUL, msg);
                if (t != null) logThrowable(1L, t);
                break;
            case 32:
                // For entry and exit the throwable is dropped; only the message is recorded.
                RAS.enter(null, NUL, msg);
                break;
            case 64:
                RAS.exit(null, NUL, msg);
                break;
            case 96:
                 if (RAS.isL2()){
                    RAS.l2(null, NUL, NUL, msg);
                    if (t!=null) trcThrowable(t);
                 }
                 break;
            case 128:
                 if (RAS.isL3()){
                    RAS.l3(null, NUL, NUL, msg);
                    if (t!=null) trcThrowable(t);
                 }
                 break;
            default:
                 if (RAS.isL1()){
                    RAS.l1(null, NUL, NUL, msg);
                    if (t!=null) trcThrowable(t);
                 }
        }
    }

    /**
     * Same sink as priority 4, log type 1.
     */
    public void log(String msg) {
        RAS.log.textMessage(null,1L,NUL, NUL, msg);
    }

    public void log(int priority, String msg) {
        this.log(priority, msg, null);
    }

    public void log(int priority, int majorcode, String msg) {
        // For example, priority 2, majorcode 17 and msg "x" log "Major:17: x" at log type 2.
        this.log(priority, new StringBuffer("Major:").append(majorcode)
                                                     .append(": ")
                                                     .append(msg).toString(), null);
    }
    public void log(int priority, int majorcode) {
        this.log(priority, new StringBuffer("Major:").append(majorcode).toString(), null);
    }

    public void log(int priority, int majorcode, Throwable t) {
        this.log(priority, new StringBuffer("Major:").append(majorcode).toString(), t);
    }

    public PrintWriter getLogWriter() {
        // No writer is offered, so callers get null.
        return null;
    }

    /**
     * Locale is ignored, so messages keep whatever text the caller passed in.
     */
    public void setLocale(Locale locale) {
    }

    private final void logThrowable(long type, Throwable t){
        // RAS takes an Exception, so a throwable that is not one, such as an Error, is wrapped in
        // a new Exception with it as cause.
        RAS.log.exception(null,type,NUL, NUL, (t instanceof Exception)?(Exception)t:new Exception(t));
    }

    private final void trcThrowable(Throwable t){
        RAS.trc.exception(null,NUL, NUL, (t instanceof Exception)?(Exception)t:new Exception(t));
    }
}
