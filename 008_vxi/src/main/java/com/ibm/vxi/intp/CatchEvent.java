/*
 * Defines the checked exception the interpreter throws to raise a named event, keeping the event
 * name apart from the message and the optional cause. Each constructor stores the name and, when
 * the logger's 128 flag is on, logs the name and description. makeEvent turns a fetch result in
 * state -1 or 2 into a thrown event. When an error code is known, it builds a badfetch name from
 * the protocol and that code.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.resmgr.FetchStateException;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

/**
 * Thrown when the interpreter encounters an event.
 * 
 * 
 * CatchEvents are thrown when the form interpretation algorithm encounters a
 * 'catchable' error condition during the execution of its logic.
 *  
 */
public class CatchEvent extends Exception {

    // FIA exec node thrown events.
    static final String ERROR_BADFETCH         = "error.badfetch";
    static final String ERROR_BADFECTH_HTTP    = "error.badfetch.http";
    static final String ERROR_BADFETCH_PROTOCOL = "error.badfetch.protocol";
    static final String ERROR_SEMANTIC         = "error.semantic";
    static final String ERROR_NOAUTHORIZATION  = "error.noauthorization";
    static final String ERROR_NORESOURCE       = "error.noresource";
    static final String ERROR_UNSUPPORTED_BUILTIN = "error.unsupported.builtin";
    static final String ERROR_UNSUPPORTED_FORMAT  = "error.unsupported.format";  
    static final String ERROR_UNSUPPORTED_LANGUAGE  = "error.unsupported.language";
    static final String ERROR_UNSUPPORTED_ELEMENT   = "error.unsupported.element";
    static final String ERROR_UNSUPPORTED_OBJECTNAME = "error.unsupported.objectname";
    static final String ERROR_UNSUPPORTED_OBJECTNAME_METHOD 
            = "error.unsupported.objectname.method";

    static final String ERROR_GENERAL          = "error";
    static final String EVENT_CANCEL           = "cancel";

    // FIA::start thrown(exit) events.
    static final String EVENT_HANGUP           = "connection.disconnect.hangup".intern();
    static final String EVENT_TRANSFER         = "connection.disconnect.transfer".intern();
    static final String EVENT_EXIT             = "exit";

    static final String EVENT_HELP             = "help";

    // Prompt queue thrown(executed) events.
    static final String EVENT_NOINPUT          = "noinput";
    static final String EVENT_NOMATCH          = "nomatch";
    static final String EVENT_SPEECHTO         = "maxspeechtimeout";

    // internal logic errors
    static final String ERROR_INTERNAL         = "error.internal";
    
    /**
     * Name of the event that was thrown.
     *
     */
    private String thrown;

    /**
     * Constructor allowing setting of the thrown event name.
     *
     * @param thrown
     *            Name of the event that was thrown
     * @param description
     *            Message describing the CatchEvent
     * @param e
     *            Throwable instance to be chained into this CatchEvent
     */
    CatchEvent(String thrown, String description, Throwable e) {
	
        // Passing the cause to the superclass keeps it available through getCause and in stack
        // traces, while the description becomes getMessage.
        super(description, e);
    
        this.thrown = thrown;
	
        // The log text is built only when the flag is enabled, so the disabled path costs one
        // check.
        if (SystemLogger.isEnabled(128)) {
            Logger logger = SystemLogger.getLogger();
            StringBuffer dbuf = new StringBuffer("CatchEvent::<init>:");
        
            dbuf.append(thrown).append(':').append(description).append(':');
            logger.log(128, dbuf.toString(), e);
        }
    }

    /**
     * Constructor allowing setting name of the thrown event and description.
     *
     * @param thrown
     *            Name of the event that was thrown
     * @param description
     *            Message describing the CatchEvent
     */
    CatchEvent(String thrown, String description) {
	
        super(description);
    
        this.thrown = thrown;
	
        if (SystemLogger.isEnabled(128)) {
            Logger logger = SystemLogger.getLogger();
            StringBuffer dbuf = new StringBuffer("CatchEvent::<init>:");
        
            dbuf.append(thrown).append(':').append(description).append(':');
            logger.log(128, dbuf.toString());
        }
    }

    /**
     * Constructor allows setting name of the thrown event.
     *
     * @param thrown
     *            Name of the event that was thrown
     */
    CatchEvent(String thrown) {
	
        // With no description the event name doubles as the message, so getMessage and getThrown
        // return the same string.
        super(thrown);
        this.thrown = thrown;
	
        if (SystemLogger.isEnabled(128)) {
            Logger logger = SystemLogger.getLogger();
            StringBuffer dbuf = new StringBuffer("CatchEvent::<init>:");
        
            dbuf.append(thrown);
            logger.log(128, dbuf.toString());
        }
    }

    /**
     * Returns the event that was thrown.
     *
     * @return Name of the event that was thrown
     */
    public final String getThrown() {
        return thrown;
    }

    /**
     * Creates a human readable representation of this object.
     *
     * @return string label for this object
     */
    public String toString() {
        // Example: CatchEvent("error.semantic", "bad expr") renders as "error.semantic:" followed
        // by Throwable's own toString, which is the class name, ": " and the message.
        return new StringBuffer().append(thrown).append(":").append(super.toString()).toString();
    }

    /**
     * Transforms a failed or timed out fetch event into a thrown CatchEvent.
     * 
     * @param event
     *            A FetchEvent instance
     * @throws CatchEvent
     *             One of the standard fetch error events.
     */
    static void makeEvent(FetchProperties.FetchEvent event) throws CatchEvent {
        // Starts from plain error.badfetch. A state other than -1 or 2 matches no case, and the
        // method then returns normally without throwing.
        String errorType = ERROR_BADFETCH;
        int errorCode = -1;
        String uri = event.getURI();

        switch (event.getState()) {
        case -1: // generic fetch error
            try {
                // If the code cannot be read and FetchStateException is raised, errorCode stays -1
                // and the generic event below is chosen.
                errorCode = event.getErrorCode();
            } catch (FetchStateException ex) {
            }

            String errorReason = null;
            int sepidx = uri.indexOf(':');

            String protocol = uri.substring(0, sepidx);

            // URIs whose protocol starts with builtin always map to error.unsupported.builtin,
            // whatever the error code.
            if (protocol.startsWith("builtin".intern())) {
                throw new CatchEvent(ERROR_UNSUPPORTED_BUILTIN, uri+":fetch error:" + errorCode);
            }

            if (errorCode != -1) {
                StringBuffer sb = new StringBuffer(errorType);
                sb.append('.').append(protocol).append('.').append(errorCode);
                errorType = sb.toString();
                errorReason = uri+":fetch error:" + errorCode;
                throw new CatchEvent(errorType, errorReason);
            }
            // Reached only when no code was available, so the message always ends in ":fetch
            // error:-1".
            throw new CatchEvent(ERROR_BADFETCH, uri+":fetch error:" + errorCode);
        case 2: // fetch timeout
            // No error code is read for a timeout; the event is always plain error.badfetch.
            throw new CatchEvent(ERROR_BADFETCH, uri+":fetch timeout");
        }
    }

}
