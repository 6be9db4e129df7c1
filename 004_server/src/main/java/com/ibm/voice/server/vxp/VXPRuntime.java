package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.WorkException;
import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;
import com.ibm.voice.server.common.pool.PoolableObject;
import com.ibm.voice.server.vc.CallControlManager;
import com.ibm.voice.server.vc.CallNotConnectedError;
import com.ibm.voice.server.vc.ContainerStateEvent;
import com.ibm.voice.server.vc.LogEvent;
import com.ibm.voice.server.vc.TurnInputEvent;
import com.ibm.voice.server.vc.TurnOutputEvent;
import com.ibm.voice.server.vc.VContainerEventListener;
import com.ibm.voice.server.vc.VContainerException;
import com.ibm.voice.server.vc.VContainerI;
import com.ibm.voice.server.vc.VContainerStateError;
import com.ibm.vxi.vxmlev.BreakpointEv;
import com.ibm.vxi.vxmlev.DocumentEv;

import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives a voice container through the prepare, run and cancel steps of a session.
 * Fields are used to track:
 * 1] the state of the current session.
 * 2] the task worker that is used to execute the prepare and run methods.
 */
public class VXPRuntime implements CallControlManager, VContainerEventListener, PoolableObject {

    private static final String CN = "VXPRuntime";

    /** Default listener used when none has been provided; call control requests fail. */
    private final static VXPListener NULLVXPListener = new VXPListener() {
        final String MSG = "Telephony support is not available: no VXPListener";
        public void vxmlPrepared() {}
        public void vxmlRunning() {}
        public void vxmlStopped(Map exitValues) {}
        public void vxmlError(String error, Throwable cause, String addInfo) {}
        public void setMediaInputURI(URI mediaUri) {}
        public void info(VXMLEVMessage infoEv) {}
        public void disconnect(Map nameList) {
            throw new CallNotConnectedError(MSG);
        }
        public void transfer(String dest, int type, long timeout, long maxtime, String aai) {
            throw new CallNotConnectedError(MSG);
        }
    };

    private final static CallControlManager.CallListener NULLCallListener
                                                 = new CallControlManager.CallListener() {
        public void xferFarEndAnswer() {}
        public void xferComplete(String outcome) {}
        public void xferFailure(CallNotConnectedError cnce) {}
        public void hangup() {}
    };

    private VContainerI vcont = null;
    private CallControlManager.CallListener callListener = NULLCallListener;
    private HashMap vcontProps = new HashMap();
    protected Config config = new Config();

    /** 
     * The session bean details. Set via the setSession method and used in various corners of the code. 
     */
    private VSession session = null;
    
    /** 
     * The document bean details set by the setSession method.
     * Used to retrieve the document to be executed when processing run.
     */
    private DocumentInfo docInfo = null;

    protected String CID = null;
    protected VXPListener listener = NULLVXPListener;
    private VXPWorker vxmlTask = null;

    /*
     * State constants with their corresponding text for RAS
     * CANCELING is used to prevent states being incorrectly updated
     * during the cancel method.
     */
     private static final int IDLE = 0;
     private static final int PREPARING = 1;
     private static final int PREPARED = 2;
     private static final int RUNNING = 3;
     private static final int CANCELING = 4;
     final static String [] STATES = { "idle", "preparing", "prepared", "running", "canceling" };
     private int state = IDLE;
     private Object stateLock = new Object();

    public VXPRuntime() {
        String MN = "<init>";
        // Create the VContainer (just the 1 which is reset for every session).
        try {
            vcont = VContainerI.createVoiceContainer();
            // Load the descriptors which define the resources to allocate.
            vcont.setPropertyDescriptor(config.getPropertyDescriptor());
            vcont.setFeatureDescriptor(config.getFeatureDescriptor());
            // Register for container events, then allocate the container.
            vcont.addEventListener(this);
            vcont.allocate();
        }
        catch (VContainerException e) {
            RAS.err(null, CN, MN, "CWVVX0003E", e);
        }
        catch (VContainerStateError e) {
            RAS.err(null, CN, MN, "CWVVX0003E", e);
        }
    }
    /**
     * Initialize the object for use by the SessionServer. Assume that the container
     * has been setup but is in the STOPPED state.
     */
    public void objInit() {
        // 16 is the container's stopped state
        if (!vcont.testState(16L)) {
            RAS.l1(CID, CN, "objInit", "ERROR: VContainer state is not stopped: " + 
                   vcont.getState());
        }
    }
    /**
     * Cleanup the object when it is returned by the SessionServer.  Assume that
     * the container is in the STOPPED state and wait until the next session.
     */
    public void objReturned() {
        // 16 is the container's stopped state
        if (!vcont.testState(16L)) {
            RAS.l1(CID, CN, "objReturned", "ERROR: vcont state is not stopped: " +
                   vcont.getState());
        }
    }
    /** Called when this object is discarded from the pool; releases the container. */
    public void objDiscarded() {
        resetSession();
        callListener = NULLCallListener;
        if (vcont != null) {
            try {
                vcont.deallocate();
            } catch (VContainerException e) {
                RAS.err(null, CN, "deallocate", "CWVVX0004E", e);
            } finally {
                vcont = null;
            }
        }
    }

    /** 
     * Used to set/replace the listener.
     * 
     * @param vxpListener New listener. Setting to null actually registers the NULLVXPListener
     */
    public void setListener(VXPListener vxpListener) {
        if (vxpListener != null) {
            listener = vxpListener;
        } else {
            // Never leave the listener null.
            listener = NULLVXPListener;
        }
        if (RAS.isL3()) RAS.l3(CID, CN, "setListener", "listener=" + 
                               (vxpListener == null ? 0 : vxpListener.hashCode()));
    }

    /** @return current state of the VXPRuntime */
    final int getState() {
        return state;
    }
    final boolean isRunning() {
        if (state == RUNNING) return true;
        return false;
    }

    /**
     * Stores the session and document to process and passes the call id
     * to the container.
     * 
     * @param   vSess   current application session - never null.
     * @param	dInfo   the next document to execute.
     */
    protected void setSession(VSession vSess, DocumentInfo dInfo) {
        session = vSess; // never null.
        docInfo = dInfo;
        CID = vSess.getCallID();
        vcontProps.put("CC_sessionid", CID);
        vcont.setContainerProperties(vcontProps);
        if (RAS.isL3()) {
            StringBuffer sb = new StringBuffer("VSession=[").append(session);
            sb.append("] Document=[").append(docInfo).append(']');
            RAS.l3(CID, CN, "setSession", sb.toString());
        }
    }
    /**
     * Used to reset the session variables and allow reuse of this object.
     * Called when a run completes, when a prepare fails, when a worker cannot
     * be started and from <em>objDiscarded()</em>.
     */
    protected void resetSession() {
        session = null;
        docInfo = null;
        CID = null;
        state = IDLE;
        vcontProps.remove("CC_sessionid");
        RAS.l3(CID, CN, "resetSession", "session reset");
    }

   /**
     * Initializes a dialog in the VContainer, either from the document URI or,
     * when the document carries an InputStream, from that stream.
     * 
     * @throws VContainerException if the VContainer cannot be prepared for the dialog.
     */
    private void dialogInit() throws VContainerException {
        InputStream inputStream = docInfo.getInputStream();
        if (inputStream == null) {
            // The container fetches the document from its URI.
            vcont.dialogInit(docInfo.getURI(), docInfo.getMediaType(),
                             session.getSessionVars(), docInfo.getHttpMethod());
        } else {
            Map httpH = docInfo.getHttpHeaders();
            vcont.dialogInit(docInfo.getURI(), inputStream, 
                             (httpH == null ? null : new HttpHeaders(httpH)),
                             docInfo.getCookies());
        }
    }
    /**
     * This method is used to incorporate a new document into the current session and
     * prepare it for launching. It creates and starts a worker thread to perform
     * the initialization. The dialogInit method on the VContainer performs
     * the actual work. When complete the VXPListener.vxmlPrepared method is called.
     * 
     * @param vSess the current session
     * @param dInfo the next document to prepare
     * @throws VXPException if the runtime is neither idle nor prepared
     * @throws WorkException if the worker cannot be started
     * @see VXPListener#vxmlPrepared()
     */
    public void prepare(VSession vSess, DocumentInfo dInfo) 
                                    throws VXPException, WorkException {
        final String MN = "prepare";
        RAS.enter(CID, CN, MN);
        synchronized(stateLock) {
            if (state == IDLE || state == PREPARED) state = PREPARING;
            else {
                RAS.err(CID, CN, MN, "CWVVX0006E", STATES[state]);
                throw new VXPException("prepare failed, state=" + STATES[state]);
            }
        }
        try {
            setSession(vSess, dInfo);
            vxmlTask = new PrepareWorker();
            vxmlTask.start();
        } 
        catch (WorkException e) {
            RAS.err(CID, CN, MN, "CWVVX0005E", e, e);
            synchronized(stateLock) {
                resetSession();
                state = IDLE;
            }
            throw e;
        }
        RAS.exit(CID, CN, MN);
    }
    /**
     * This method is used to process a VXML document that may have already been prepared.
     * <p>
     * If no document is provided and none has been prepared then an exception is thrown.
     * 
     * @param vSess the active session
     * @param dInfo the document to process; if null then the current document
     *      must have already been prepared.
     */
    public void run(VSession vSess, DocumentInfo dInfo) 
                                        throws VXPException, WorkException {
        final String MN = "run";
        RAS.enter(CID, CN, MN);
        synchronized (stateLock) {
            if ((state == IDLE || state == PREPARED) && dInfo != null) state = PREPARING;
            else if (state == PREPARED) state = RUNNING;
            else {
                if (state == IDLE && dInfo == null) {
                    RAS.l1(CID, CN, MN, "a document has not been provided or prepared");
                    throw new VXPException("a document has not been provided or prepared");
                }
                RAS.err(CID, CN, MN, "CWVVX0012E",  STATES[state]);
                throw new VXPException("run failed, state=" + STATES[state]);
            }
        }
        if (dInfo != null) setSession(vSess, dInfo);
        // Register callControlManager before actually defining the worker thread.
        vcont.setCallControlManager(this);
        try {
            vxmlTask = new RunWorker();
            vxmlTask.start();
        }
        catch (WorkException e) {
            RAS.err(CID, CN, MN, "CWVVX0005E", e, e);
            synchronized(stateLock) {
                resetSession();
                state = IDLE;
            }
            throw e;
        }
        RAS.exit(CID, CN, MN);
    }
     /**
      * Used to cancel a prepare or run that is currently in progress. Sets the
      * canceling state so the workers do not report the resulting failure, cancels
      * the container and waits for the current task to terminate.
      */
     public synchronized void cancel() {
         final String MN = "cancel";
         RAS.enter(CID, CN, MN);
         synchronized (stateLock) {
             if (state == PREPARING || state == RUNNING) {
                 state = CANCELING;
             }
         }
         if (state == CANCELING) {
             RAS.l3(CID, CN, MN, "cancelling...");
             vcont.cancel(true);
             VXPWorker theTask = vxmlTask;
             if (theTask != null) {
                 RAS.l3(CID, CN, MN, "waiting for task termination...");
                 theTask.join2(config.getCancelTimeout());
             }
             synchronized (stateLock) {
                 state = IDLE;
             }
         }
         RAS.exit(CID, CN, MN);
     }

    static Class prepareWorkerClass, stringClass;
    /**
     * Called when a worker thread or the container fails. Determines the error code
     * depending on the current task and calls the vxmlError method of the VXPListener.
     * @param cause the cause of the failure.
     * @param addInfo additional information about the failure.
     */
    private void vxmlError(Throwable cause, String addInfo) {
        String errCode = "internal";
        VXPWorker task = vxmlTask;
        VXPListener vxpl = listener;
        if (vxpl != null && state != CANCELING) {
            if (task != null) {
                Class taskClass = task.getClass();
                Class workerClass = prepareWorkerClass;
                if (workerClass == null) {
                    try {
                        workerClass = Class.forName("com.ibm.voice.server.vxp.VXPRuntime$PrepareWorker");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    prepareWorkerClass = workerClass;
                }
                errCode = (taskClass == workerClass ? "notprepared" : "notstarted");
            }
            vxmlError(vxpl, errCode, cause, addInfo);
        }
    }
    /** Calls the vxmlError method of the current listener with the cause & addInfo */
    protected void vxmlError(VXPListener vxpl, String code, Throwable cause, String addInfo) {
        vxpl.vxmlError(code, cause, addInfo);
    }
    /** Calls the vxmlRunning method of the current listener */
    protected void vxmlRunning(VXPListener vxpl) {
        vxpl.vxmlRunning();

    }
    /** Calls the vxmlStopped method of the current listener with the vals */
    protected void vxmlStopped(VXPListener vxpl, Map exitValues) {
        if (RAS.isL1()) RAS.l1(CID, CN, "vxmlStopped", "exitValues=" + exitValues);
        vxpl.vxmlStopped(exitValues);
    }

    /**
     * Passes a call progress event onto the call listener to deal with.
     * 
     * @param ev the event
     */
    public void handleEvent(VXPEvent ev) {
        final String MN = "handleEvent";
        RAS.enter(CID, CN, MN, ev);
        switch (ev.type) {
           // Calls on the CallListener interface:
           case 0: // hangup
               callListener.hangup();
               break;
           case 1: // far end answered
               callListener.xferFarEndAnswer();
               break;
           case 2: // transfer finished: a String outcome, otherwise the failure
               Class sourceClass = ev.getSource().getClass();
               Class workerClass = stringClass;
               if (workerClass == null) {
                   try {
                       workerClass = Class.forName("java.lang.String");
                   } catch (ClassNotFoundException e) {
                       throw new NoClassDefFoundError(e.getMessage());
                   }
                   stringClass = workerClass;
               }
               if (sourceClass == workerClass)  callListener.xferComplete((String)ev.getSource());
               else {
                   callListener.xferFailure(new CallNotConnectedError((Throwable) ev.getSource()));
               }
               break;
           // Log a warning and cancel the current processing.
           case 7:
                RAS.warn(CID, CN, MN, "CWVVX0017W", (Object[]) ev.getSource());
                cancel();
               break;
        }

        RAS.exit(CID, CN, MN);
    }

    /**
     *  Called by the VContainer to disconnect the active connection to the client.
     *  
     * @param namelist NameList passed as the disconnect namelist. Can be null.
     * @throws CallNotConnectedError if the disconnect failed for any reason.
     */
    public void disconnect(HashMap namelist) throws CallNotConnectedError {
        final String MN = "disconnect";
        RAS.enter(CID, CN, MN, namelist);
        listener.disconnect(namelist);
        RAS.exit(CID, CN, MN);
    }

    /**
     *  Called by the VContainer to transfer a call to the specified destination.
     * 
     * @param dest      URI to transfer to.
     * @param type      bridge/blind.
     * @param timeout   Length of time (ms) to wait for far end answer.
     * @param maxtime   Maximum length of transfered call.
     * @param aai       User to user information string.
     * @throws CallNotConnectedError if the listener fails to perform the transfer
     */
    public void transfer(String dest, int type, long timeout, long maxtime, String aai)
                             throws CallNotConnectedError {

        final String MN = "transfer";
        if (RAS.isL1()) {
            RAS.l1(CID, CN, MN, "dest=" + dest + ";type=" + type + ";timeout=" + timeout
                   + ";maxtime=" + maxtime + ";aai=" + aai);
        }
        try {
            listener.transfer(dest, type, timeout, maxtime, aai);
        } catch (RuntimeException e) {
            RAS.l1(CID, CN, MN, e.getMessage(), e);
            throw new CallNotConnectedError(e);
        }
    }

    /**
     * Called by the VContainer to announce the URI of the media input channel.
     * @param uri
     */
    public void setMediaInputURI(URI uri) {
        if (RAS.isL1()) RAS.l1(CID, CN, "setMediaInputURI", "uri=" + uri);
        VXPListener currentListener = listener;
        if (currentListener != null) currentListener.setMediaInputURI(uri);
    }
    /**
     * @see com.ibm.voice.server.vc.CallControlManager#getMediaOutputURI()
     */
    public URI getMediaOutputURI() {
        return (URI) session.getProperty("mediaOutputUri");
    }
    /**
     * @see com.ibm.voice.server.vc.CallControlManager#setCallListener(CallControlManager.CallListener)
     */
    public void setCallListener(CallControlManager.CallListener cl) {
        if (cl != null) callListener = cl;
        else callListener = NULLCallListener;
    }

    /**
     * @see com.ibm.voice.server.vc.VContainerEventListener#containerError(ContainerStateEvent)
     */
    public void containerError(ContainerStateEvent cse) { 
        vxmlError(cse.getThrowable(), null);
    }

    public void containerDeallocated(ContainerStateEvent cse) {}

    public void containerAllocated(ContainerStateEvent cse) {}
    /**
     * @see com.ibm.voice.server.vc.VContainerEventListener#containerProcessing(ContainerStateEvent)
     */
    public void containerProcessing(ContainerStateEvent cse) {
        vxmlRunning(listener);
    }
    /**
     * @see com.ibm.voice.server.vc.VContainerEventListener#containerStopped(ContainerStateEvent)
     */
    public void containerStopped(ContainerStateEvent cse) {
    }

    public void browserStarted() {}
    /**
     * @see com.ibm.voice.server.vc.VContainerEventListener#browserStopped()
     */
    public void browserStopped() {
    }

    public void documentLoaded(DocumentEv event) {}

    public void documentUnloaded(DocumentEv event) {}

    public void output(TurnOutputEvent oe) {}

    public void input(TurnInputEvent ie) {}

    public void log(LogEvent le) {}

    public void breakpoint(BreakpointEv breakpointEv) {}

 	//*****************************************************************************//
    // The worker used to process a prepare request.
    private final class PrepareWorker extends VXPWorker {
        static final String CN = "PrepareWorker$PrepareWorker";
        static final String MN = "runWork";
        PrepareWorker() {}
        public void runWork() {
            RAS.enter(CID, CN, MN);
            try {
                // Perform the preparation, do not update session.
                dialogInit();
                synchronized (stateLock) {
                    if (state == PREPARING) state = PREPARED;
                }
                // An exception from the listener is handled below.
                listener.vxmlPrepared();
            }
            catch (Exception e) {
                synchronized (stateLock) {
                    if (state == PREPARING) {
                        RAS.err(CID, CN, MN, "CWVVX0001E", e);
                        state = IDLE;
                        resetSession();
                    }
                    else if (state != CANCELING) RAS.log.exception(CID, 4L, CN, MN, e);
                }
                vxmlError(e, null);
            }
            catch (Throwable t) { // A thread death
                RAS.log.exception(CID, 4L, CN, MN, new Exception(t));
            }
            RAS.exit(CID, CN, MN);
        }
        public String getName () {
            return new StringBuffer("VXP.prepare.").append(CID).toString();
        }
    }
 	//*****************************************************************************//
    // The worker used to process a run request.
    private final class RunWorker extends VXPWorker {
        static final String CN = "VXPRuntime$RunWorker";
        static final String MN = "runWork";
        RunWorker () {}
        public void runWork() {
            RAS.enter(CID, CN, MN);
            Map exitvals = null;
            try {
                // Initialize the dialog first if it was not prepared,
                // the listener is told the run stopped in every case.
                if (state == PREPARING) dialogInit();
                synchronized (stateLock) {
                    if (state == PREPARING) state = RUNNING;
                }
                if (state == RUNNING) {
                    exitvals = vcont.dialogRun();
                }
            }
            catch (Exception e) {
                synchronized (stateLock) {
                    if (state == PREPARING || state == RUNNING) {
                        RAS.err(CID, CN, MN, "CWVVX0002E", e);
                    }
                    else if (state != CANCELING) {
                        RAS.log.exception(CID, 4L, CN, MN, e);
                    }
                }
                vxmlError(e, null);
            }
            catch (Throwable t) { // A thread death
                RAS.log.exception(CID, 4L, CN, MN, new Exception(t));
            }
            finally {
                synchronized (stateLock) {
                    if (state != CANCELING)  state = IDLE;
                }
                try {
                    vxmlStopped(listener, exitvals);
                } finally {
                    synchronized (stateLock) {
                        if (state == IDLE || state == CANCELING) resetSession();
                    }
                }
                RAS.exit(CID, CN, MN);
            }
        }
        public String getName () {
            return new StringBuffer("VXP.run.").append(CID).toString();
        }
    }

}
