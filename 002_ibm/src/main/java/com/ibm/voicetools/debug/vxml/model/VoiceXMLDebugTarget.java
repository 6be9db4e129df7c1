/*
 * Acts as the Eclipse debug target for one VoiceXML browser session that is driven through an
 * IDebugProxy and a simulated phone. The constructor reads launch-configuration options, prepares
 * the new-file breakpoint and temp workspace, creates the proxy and registers for debug events.
 * handleDebugEvents then routes every event by its source. Proxy events change callState and
 * simState, write log text to a local socket, and pass breakpoints to the single VoiceXMLThread.
 * Thread CREATE and TERMINATE events fill and empty the threads array. The target's own TERMINATE
 * event triggers launch cleanup. Most handlers run under this object's monitor, which
 * onBreakpointEvent releases while it waits for a thread.
 */
package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLNewFileBreakpoint;
import com.ibm.voicetools.debug.vxml.proxy.IDebugProxy;
import com.ibm.voicetools.debug.vxml.proxy.SIPDbgProxy;
import com.ibm.voicetools.debug.vxml.runtime.WASAdminClient;
import com.ibm.voicetools.sipclient.views.SIMPhone;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class VoiceXMLDebugTarget extends VoiceXMLDebugElement implements
        ILaunchListener, IDebugTarget, IVoiceXMLDebugTarget,
        IDebugEventSetListener {

    /**
     * Launch-configuration keys read by the constructor. ATTR_MAKECALL_ON_LAUNCH is stored in
     * fSimPhoneDisconnect, and ATTR_BREAK_ON_NEW_FILE is consulted only when the launch is in
     * debug mode.
     */
    public static final String ATTR_BREAK_ON_NEW_FILE = "com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE";
    public static final String ATTR_TERMINATE_ON_HANGUP = "com.ibm.voicetools.debug.vxml.launcher.ATTR_TERMINATE_ON_HANGUP";
    public static final String ATTR_REMOVE_LAUNCH_ON_TERMINATE = "com.ibm.voicetools.debug.vxml.launcher.ATTR_REMOVE_LAUNCH_ON_TERMINATE";
    public static final String ATTR_MAKECALL_ON_LAUNCH = "com.ibm.voicetools.debug.vxml.launcher.ATTR_MAKECALL_ON_LAUNCH";

    // ECMAScript helpers injected into the browser at each breakpoint
    private static final String getVarTypeFn = "application.com_ibm_voicetools_getVarType = function com_ibm_voicetools_getVarType(variable){var varType;try{varType=typeof(variable);if(variable==null){varType=\"Null\";}else if(varType==\"number\"){varType=\"Number\";}else if(varType==\"string\"){varType=\"String\";}else if(varType==\"boolean\"){varType=\"Boolean\";}else if(varType==\"function\"){varType=\"Function\";}else if(varType==\"object\"){varType=\"Object\";}else{varType=\"Undefined\";}}catch(err){varType=\"Undefined\";}return varType;}";
    /**
     * Formats one variable as type, name and value. A string value is wrapped in single quotes
     * unless its text is "null" or "undefined", so x holding "hi" becomes String x='hi'.
     */
    private static final String prtVarFn = "application.com_ibm_voicetools_printVar = function com_ibm_voicetools_printVar(varName,variable){var varValue;var varType;var returnVal;varType=application.com_ibm_voicetools_getVarType(variable);varValue=application.com_ibm_voicetools_printVarValue(varName,variable);if((varType==\"String\")&&(varValue!=\"null\")&&(varValue!=\"undefined\")){varValue=\"'\"+varValue+\"'\";}returnVal=varType+\" \"+varName+\"=\"+varValue;return returnVal;}";
    /**
     * Renders a value recursively. For an object, each enumerable property is formatted through
     * printVar and wrapped in braces, so o = {a:1} yields {Number o.a=1} and printVar reports
     * Object o={Number o.a=1}.
     */
    private static final String prtVarValueFn = "application.com_ibm_voicetools_printVarValue = function com_ibm_voicetools_printVarValue(varName,variable){var varValue;var subVarName;var subVarValue;var varType;var len;var i;var idx;var varTypeOf;varTypeOf=typeof variable;varValue=\"\";varType=application.com_ibm_voicetools_getVarType(variable);if(varType==\"Null\"){varValue=\"null\";}else if(varType==\"Undefined\"){varValue=\"undefined\";}else if(varType==\"Boolean\"||varType==\"Number\"||varType==\"String\"){varValue=variable;}else if(varType==\"Array\"){len=variable.length;if(len>0){for(idx=0;idx<len;idx++){subVarName=varName+\"[\"+idx+\"]\";subVarValue=application.com_ibm_voicetools_printVar(subVarName,variable[idx]);varValue=varValue+\"{\"+subVarValue+\"}\";}}else{varValue=\"null\";}}else if(typeof variable==\"object\"){for(i in variable){subVarName=varName+\".\"+i;subVarValue=application.com_ibm_voicetools_printVar(subVarName,variable[i]);varValue=varValue+\"{\"+subVarValue+\"}\";}}else{varValue=variable;}if(varValue==null){varValue=\"null\";}return varValue;}";
    /**
     * Evaluates a script string and returns its type and rendered value, using tmpVar as the root
     * name for nested properties; "1+2" gives Number 3.
     */
    private static final String prtEvalValueFn = "application.com_ibm_voicetools_printEvalValue = function com_ibm_voicetools_printEvalValue(evalString){var tmpVar;var varType;var varValue;tmpVar=eval(evalString);varType=application.com_ibm_voicetools_getVarType(tmpVar);varValue=application.com_ibm_voicetools_printVarValue(\"tmpVar\",tmpVar);return varType+\" \"+varValue;}";

    /**
     * Stays true until the first breakpoint that is not skipped; that breakpoint opens the
     * simulated phone view, once per target.
     */
    private boolean initialBreakpoint;
    /**
     * When true, the next breakpoint is only recorded and auto-resumed. delThread sets it back to
     * true, so the first breakpoint of every call is skipped.
     */
    private boolean firstSessionBreakpoint;
    private ILaunch launch;

    /**
     * Holds at most one thread. addThread and delThread replace the array rather than editing it,
     * and getThreads hands out this array directly.
     */
    private VoiceXMLThread[] threads = new VoiceXMLThread[] {};
    /**
     * Starts empty in the constructor; initExpressions appends the workbench expressions to it.
     */
    private Vector expressions = null;

    /**
     * Run-state codes shared by state and simState.
     */
    private static int SUSPENDED = 0;
    private static int RUNNING = 1;
    private static int TERMINATED = 2;

    /**
     * Connection codes used only for callState.
     */
    private static int CONNECTING = 3;
    private static int CONNECTED = 4;
    private static int DISCONNECTING =5 ;
    private static int DISCONNECTED = 6;
    private IDebugProxy dbgProxy = null;

    /**
     * Stack from the most recent breakpoint, recorded even when that breakpoint is auto-resumed;
     * returned by getStack.
     */
    private IVTLocation[] stack;

    /**
     * Target lifecycle. It is set to RUNNING in the constructor and to TERMINATED in terminate,
     * and nothing in this class sets it back.
     */
    private int state;
    /**
     * Browser-side state: TERMINATED until the proxy reports running, SUSPENDED at a breakpoint,
     * RUNNING after wvxResume or msgRunning.
     */
    private int simState;
    /**
     * Call state. DISCONNECTED at start, CONNECTED on the proxy's connect event, DISCONNECTING
     * while a hang-up is in progress, and DISCONNECTED again on the disconnect event.
     */
    private int callState;

    /**
     * True for a debug-mode launch. It gates new-file breakpoint handling and DocManager tracking;
     * disconnect clears it and suspend sets it.
     */
    private boolean debug = false;
    private boolean fAllowSuspendInRunMode = false;
    /**
     * Decides in delThread whether the end of a thread terminates the whole target or only the
     * call.
     */
    private boolean fTerminateOnHangUp = true;
    /**
     * When true, onTerminatedEvent also removes this target and its launch from the launch
     * manager.
     */
    private boolean fRemoveLaunchOnTerminate = true;
    private boolean fCanResume = false;
    private boolean fTerminateServer = false;
    /**
     * Created in the constructor and cleared by terminate and cleanup; it receives document load
     * and unload events only in debug mode.
     */
    private DocManager docMgr = null;
    
    /**
     * Taken from ATTR_MAKECALL_ON_LAUNCH. When true, terminateCall hangs up through the simulated
     * phone; otherwise it asks the proxy to disconnect.
     */
    private boolean fSimPhoneDisconnect = true;

    /**
     * Passes null to the superclass and then points the element at itself with
     * setDebugTarget(this). Each launch attribute defaults to true when it is absent.
     */
    public VoiceXMLDebugTarget(ILaunch launch) {
        super(null);
        debug = launch.getLaunchMode().equals(ILaunchManager.DEBUG_MODE);

        try {
            fSimPhoneDisconnect = launch.getLaunchConfiguration()
                    .getAttribute(ATTR_MAKECALL_ON_LAUNCH, true);
        } catch (CoreException e) {
            e.printStackTrace();
            fTerminateOnHangUp = true;
        }

        try {
            fTerminateOnHangUp = launch.getLaunchConfiguration()
                    .getAttribute(ATTR_TERMINATE_ON_HANGUP, true);
        } catch (CoreException e) {
            e.printStackTrace();
            fTerminateOnHangUp = true;
        }
        try {
            fRemoveLaunchOnTerminate = launch.getLaunchConfiguration()
                    .getAttribute(ATTR_REMOVE_LAUNCH_ON_TERMINATE, true);
            // The plugin option overrides the launch attribute read on the previous line. The
            // default "1" keeps removal on, and any other value turns it off.
            fRemoveLaunchOnTerminate = VoiceXMLDebugModelPlugin.getDefault()
                    .getOption("REMOVE_LAUNCH_ON_TERMINATE", "1").equals("1");
        } catch (CoreException e) {
            e.printStackTrace();
            fRemoveLaunchOnTerminate = true;
        }

        // Publishes this instance as the plugin's current debug target.
        VoiceXMLDebugModelPlugin.getDefault().setDebugTarget(this);
        setDebugTarget(this);
        setClassName(this.getClass().getName());
        initialBreakpoint = true;
        firstSessionBreakpoint = true;
        this.launch = launch;
        // The target starts running while both the browser and the call count as down, until proxy
        // events report otherwise.
        state = RUNNING;
        simState = TERMINATED;
        callState = DISCONNECTED;
        fireCreationEvent();
        expressions = new Vector();
        // In debug mode, reuses the model's existing new-file breakpoint or creates one when the
        // option is on. An existing breakpoint is enabled or disabled to match the option and has
        // its source file name cleared. If the option is off and none exists, none is created.
        if (debug) {
            try {
                boolean breakOnNewFile = launch
                        .getLaunchConfiguration()
                        .getAttribute(
                                VoiceXMLDebugTarget.ATTR_BREAK_ON_NEW_FILE,
                                true);
                VoiceXMLNewFileBreakpoint bp = findNewFileBreakpoint();
                if (bp == null && breakOnNewFile) {
                    bp = VoiceXMLDebugModelPlugin.createNewFileBreakpoint(
                            ResourcesPlugin.getWorkspace().getRoot(), true,
                            null);
                }
                if (bp != null) {
                    bp.setEnabled(breakOnNewFile);
                    bp.setSourceFilename(null);
                }
            } catch (CoreException ce) {
            }
        }

        // Has to follow the assignment of this.launch, because cleanupTempWorkspace reads the
        // launch configuration through getLaunch. It deletes the configured temp project at
        // start-up as well as at termination, under the same keep options.
        cleanupTempWorkspace();

        docMgr = new DocManager(this);
        try {
            // Sets a static URLStorage mode from the launch, default false, so it applies to
            // whatever reads that mode afterwards.
            URLStorage.setHideAggregatorSourceMode(this.launch
                    .getLaunchConfiguration()
                    .getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE",false));
        } catch (CoreException e) {
            e.printStackTrace();
        }

        // The default proxy; setProxy may replace it later.
        dbgProxy = new SIPDbgProxy();
        // Registered last, once every field the event handlers use has been set. dispose removes
        // the listener again.
        DebugPlugin.getDefault().addDebugEventListener(this);
    }

    public void dispose() {
        DebugPlugin.getDefault().removeDebugEventListener(this);
    }

    public IDebugProxy getProxy() {
        return dbgProxy;
    }

    /**
     * Replaces the proxy that eval, resume, stop and disconnect use from then on.
     */
    public void setProxy(IDebugProxy p) {
        dbgProxy = p;
    }

    /**
     * Appends every expression currently known to the workbench expression manager. Nothing is
     * cleared first, so each call adds the full set again.
     */
    private void initExpressions() {
        IExpression[] expArray = DebugPlugin.getDefault()
                .getExpressionManager().getExpressions();
        for (int i = 0; i < expArray.length; i++) {
            VoiceXMLDebugModelPlugin
                    .debugMsg("VoiceXMLDebugTarget.Adding " + expArray[i]
                            + " to vector");
            expressions.add(expArray[i]);
        }

    }

    /**
     * Returns true when the caller should resume the browser. It resumes at once if the target or
     * call is already down, and on the first breakpoint of a session. Otherwise it injects the
     * script helpers and hands the stack to the thread, resuming only when the thread did not
     * handle it. The caller must hold this object's monitor, because of the wait below.
     */
    public boolean onBreakpointEvent(IVTLocation[] stack) {
        if (isTerminated() || isCallTerminated()) {
            return true;
        }
        simState  = SUSPENDED;
        this.stack = stack;

        if (firstSessionBreakpoint) {
            firstSessionBreakpoint = false;
            return true;
        }
        if (initialBreakpoint) {
            initialBreakpoint = false;
            displaySimView();
        }

        // The helpers are defined on the application scope at each handled breakpoint so that
        // later evaluations can call them. A failed injection is only printed and does not stop
        // breakpoint handling.
        try {
            dbgProxy
                    .eval("application.com_ibm_voicetools_getVarType = function com_ibm_voicetools_getVarType(variable){var varType;try{varType=typeof(variable);if(variable==null){varType=\"Null\";}else if(varType==\"number\"){varType=\"Number\";}else if(varType==\"string\"){varType=\"String\";}else if(varType==\"boolean\"){varType=\"Boolean\";}else if(varType==\"function\"){varType=\"Function\";}else if(varType==\"object\"){varType=\"Object\";}else{varType=\"Undefined\";}}catch(err){varType=\"Undefined\";}return varType;}");
            dbgProxy
                    .eval("application.com_ibm_voicetools_printVar = function com_ibm_voicetools_printVar(varName,variable){var varValue;var varType;var returnVal;varType=application.com_ibm_voicetools_getVarType(variable);varValue=application.com_ibm_voicetools_printVarValue(varName,variable);if((varType==\"String\")&&(varValue!=\"null\")&&(varValue!=\"undefined\")){varValue=\"'\"+varValue+\"'\";}returnVal=varType+\" \"+varName+\"=\"+varValue;return returnVal;}");
            dbgProxy
                    .eval("application.com_ibm_voicetools_printVarValue = function com_ibm_voicetools_printVarValue(varName,variable){var varValue;var subVarName;var subVarValue;var varType;var len;var i;var idx;var varTypeOf;varTypeOf=typeof variable;varValue=\"\";varType=application.com_ibm_voicetools_getVarType(variable);if(varType==\"Null\"){varValue=\"null\";}else if(varType==\"Undefined\"){varValue=\"undefined\";}else if(varType==\"Boolean\"||varType==\"Number\"||varType==\"String\"){varValue=variable;}else if(varType==\"Array\"){len=variable.length;if(len>0){for(idx=0;idx<len;idx++){subVarName=varName+\"[\"+idx+\"]\";subVarValue=application.com_ibm_voicetools_printVar(subVarName,variable[idx]);varValue=varValue+\"{\"+subVarValue+\"}\";}}else{varValue=\"null\";}}else if(typeof variable==\"object\"){for(i in variable){subVarName=varName+\".\"+i;subVarValue=application.com_ibm_voicetools_printVar(subVarName,variable[i]);varValue=varValue+\"{\"+subVarValue+\"}\";}}else{varValue=variable;}if(varValue==null){varValue=\"null\";}return varValue;}");
            dbgProxy
                    .eval("application.com_ibm_voicetools_printEvalValue = function com_ibm_voicetools_printEvalValue(evalString){var tmpVar;var varType;var varValue;tmpVar=eval(evalString);varType=application.com_ibm_voicetools_getVarType(tmpVar);varValue=application.com_ibm_voicetools_printVarValue(\"tmpVar\",tmpVar);return varType+\" \"+varValue;}");
        } catch (DebugException de) {
            de.printStackTrace();
        }

        boolean handled = false;
        try {
            // wait releases the monitor, so handleDebugEvents can run addThread, whose notify ends
            // the wait early. If no thread arrives within 3 seconds, handled stays false and the
            // breakpoint is resumed.
            if (!hasThreads()) {
                try {
                    wait(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (hasThreads()) {
                // Only the first and only thread receives the trace point; its answer decides
                // whether the browser stays stopped.
                handled = threads[0].onTracePoint(stack);
            }
        } catch (DebugException e) {
            e.printStackTrace();
        }

        return !handled;
    }

    /**
     * The launch-listener callbacks only write debug messages.
     */
    public void launchRemoved(ILaunch launch) {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.launchremoved");
    }

    public void launchAdded(ILaunch launch) {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.launchAdded");
    }

    public void launchChanged(ILaunch launch) {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.launchChanged");
    }

    /**
     * No operating-system process is attached to this target.
     */
    public IProcess getProcess() {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getProcess");
        return null;
    }

    /**
     * Repairs a null array to an empty one before returning the live field.
     */
    public IThread[] getThreads() throws DebugException {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getThreads");
        if (threads == null) {
            threads = new VoiceXMLThread[] {};
        }
        return threads;
    }

    public boolean hasThreads() throws DebugException {
        boolean rc = (threads != null && threads.length > 0);
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.hasThreads()=" + rc);
        return rc;
    }

    /**
     * The display name comes from the message bundle and is the same for every session.
     */
    public String getName() throws DebugException {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getName");

        return VoiceXMLDebugModelMessages
                .getString("VoiceXML_Browser_Session_52");
    }

    /**
     * @see org.eclipse.debug.core.model.IDebugTarget#supportsBreakpoint(IBreakpoint)
     */
    public boolean supportsBreakpoint(IBreakpoint breakpoint) {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.supportsBreakpoint");
        // Accepts any VoiceXML breakpoint, whatever file or line it refers to.
        return (breakpoint instanceof IVoiceXMLBreakpoint);
    }

    /**
     * Asks each thread in turn and returns the first match, or null when no thread knows the name
     * or there are no threads.
     */
    public ECMAScriptVariable findVariable(String varName) throws DebugException {
        IThread[] tmpThreads = getThreads();
        for (int i = 0; i < tmpThreads.length; i++) {
            ECMAScriptVariable var = ((VoiceXMLThread) tmpThreads[i])
                    .findVariable(varName);
            if (var != null) {
                return var;
            }
        }
        return null;
    }

    /**
     * Lazily filled caches for getAdapter. They are not synchronized, but a race only repeats the
     * class lookup.
     */
    static Class iDebugTargetClass;
    static Class voiceXMLDebugTargetClass;
    static Class iLaunchClass;

    /**
     * Maps IDebugTarget and VoiceXMLDebugTarget to this object and ILaunch to the launch; any
     * other type goes to the superclass. A failed class lookup becomes a NoClassDefFoundError.
     */
    public Object getAdapter(Class adapter) {

        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.getAdapter("
                        + adapter.getName() + ")");

        Class targetClass = iDebugTargetClass;
        if (targetClass == null) {
            try {
                targetClass = Class
                        .forName("org.eclipse.debug.core.model.IDebugTarget");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            iDebugTargetClass = targetClass;
        }
        if (adapter.equals(targetClass)) {
            return this;
        }

        targetClass = voiceXMLDebugTargetClass;
        if (targetClass == null) {
            try {
                targetClass = Class
                        .forName("com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            voiceXMLDebugTargetClass = targetClass;
        }
        if (adapter.equals(targetClass)) {
            return this;
        }

        targetClass = iLaunchClass;
        if (targetClass == null) {
            try {
                targetClass = Class
                        .forName("org.eclipse.debug.core.ILaunch");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            iLaunchClass = targetClass;
        }
        if (adapter.equals(targetClass)) {
            return getLaunch();
        }
        return super.getAdapter(adapter);

    }

    // ********************************************************** IDebugTarget //
    // ////////// These are the IDebugTarget support functions
    // ///////////////////////////////////////////////////

    public boolean canTerminate() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.canTerminate");
        return !isTerminated();
    }

    public boolean isTerminated() {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.isTerminated "
                + (state == TERMINATED));
        return (state == TERMINATED);
    }

    /**
     * Marks the target terminated first, so canTerminate becomes false and any nested or repeated
     * call skips this block. It then hangs up, stops the proxy, terminates the threads, clears the
     * documents and deletes the temp project. Finally it polls for the thread to go: ++i < 15
     * allows at most 14 one-second sleeps.
     */
    public void terminate() throws DebugException {
        VoiceXMLDebugModelPlugin
                .debugMsg("#### VoiceXMLDebugTarget.terminate()");
        synchronized (this) {
            if (canTerminate()) {
                VoiceXMLDebugModelPlugin
                        .debugMsg("#### VoiceXMLDebugTarget.terminate() - Terminating the DebugTarget");
                state = TERMINATED;
                if (canTerminateCall()) {
                    terminateCall();
                }
                dbgProxy.stop();
                removeAllThreads();
                docMgr.clear();
                cleanupTempWorkspace();
                int i = 0;
                while (hasThreads() && ++i < 15) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The terminate event fired here reaches handleTargetEvent, which schedules
                // onTerminatedEvent for launch cleanup.
                fireTerminateEvent();

            }
            VoiceXMLDebugModelPlugin
                    .debugMsg("#### VoiceXMLDebugTarget.terminate() - exiting");
        }
    }

    protected boolean isSimTerminated() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.isNodeTerminated()="
                        + (simState == TERMINATED));
        return (simState == TERMINATED);
    }

    protected boolean canTerminateSim() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.canTerminateNode()="
                        + (!isSimTerminated()));
        return (!isSimTerminated());
    }

    /**
     * Ends the call and stops the proxy without changing state, so the target itself stays alive.
     */
    protected void terminateSim() throws DebugException {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.terminateNode()");
        if (canTerminateCall()) {
            terminateCall();
        }
        dbgProxy.stop();
    }

    /**
     * DISCONNECTING counts as terminated, so a second terminateCall during a hang-up does nothing.
     */
    protected boolean isCallTerminated() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.isCallTerminated()="
                        + (callState == DISCONNECTED || callState == DISCONNECTING));
        return (callState == DISCONNECTED || callState == DISCONNECTING);
    }

    protected boolean canTerminateCall() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.canTerminateCall()="
                        + (!isCallTerminated()));
        return (!isCallTerminated());
    }

    /**
     * Sets DISCONNECTING before the hang-up starts; only a later disconnect event makes it
     * DISCONNECTED. The phone hang-up runs on a new thread so the caller does not wait for it.
     */
    protected void terminateCall() throws DebugException {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.terminateCall()");
        if (canTerminateCall()) {
            callState = DISCONNECTING;
            if (fSimPhoneDisconnect) {
                new Thread(new Runnable() {
                    public void run() {
                        hangUp();
                    }
                }).start();
            }
            else {
                dbgProxy.disconnect();
            }
        }
    }

    /**
     * Performs the same three clean-up steps as terminate, without changing state or stopping the
     * proxy.
     */
    protected void cleanup() throws DebugException {
        removeAllThreads();
        docMgr.clear();
        cleanupTempWorkspace();
    }

    /**
     * Runs asynchronously after this target's terminate event. It unregisters the listener,
     * detaches and terminates the launch's processes, and optionally removes the launch. A
     * DebugException from that work is ignored, and the removal step still runs.
     */
    private void onTerminatedEvent() {

        dispose();

        try {
            IProcess[] processes = launch.getProcesses();
            for (int i = 0; i < processes.length; i++) {
                launch.removeProcess(processes[i]);
            }
            launch.terminate();
        } catch (DebugException e) {
            //ignore.
        }

        if (fRemoveLaunchOnTerminate) {
            launch.removeDebugTarget(this);
            DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
        }

    }

    /**
     * An empty string, the default, means there is no temp project.
     */
    public String getTempWorkspace() throws CoreException {
        String tempDir = getLaunch().getLaunchConfiguration().getAttribute(
                "com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR", "");
        return tempDir;
    }

    /**
     * In a normal run, the launch attribute decides (default true), and the plugin option
     * KEEP_TEMP_WORKSPACE_ON_TERMINATE set to "true" keeps the project anyway. During shutdown
     * only KEEP_TEMP_WORKSPACE_ON_SHUTDOWN is read. For example, the attribute false with no
     * option set keeps the project.
     */
    protected void cleanupTempWorkspace() {
        ILaunchConfiguration config = getLaunch().getLaunchConfiguration();

        try {
            boolean cleanup = true;
            if (!VoiceXMLDebugModelPlugin.getDefault().isShuttingDown()) {
                cleanup = config
                        .getAttribute(
                                "com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE",
                                true);
                if ("true".equalsIgnoreCase(VoiceXMLDebugModelPlugin
                        .getDefault().getOption(
                                "KEEP_TEMP_WORKSPACE_ON_TERMINATE", "false"))) {
                    cleanup = false;
                }
            } else {
                if ("true".equalsIgnoreCase(VoiceXMLDebugModelPlugin
                        .getDefault().getOption("KEEP_TEMP_WORKSPACE_ON_SHUTDOWN",
                                "false"))) {
                    cleanup = false;
                }
            }

            String tempWorkspace = getTempWorkspace();
            if (cleanup && tempWorkspace.length() > 0) {
                IProject project = ResourcesPlugin.getWorkspace().getRoot()
                        .getProject(tempWorkspace);
                // Any CoreException, including one from this delete, is swallowed by the catch
                // below.
                project.delete(4, null);
            }

        } catch (CoreException e) {
        }
    }

    /**
     * Asks each thread to terminate but leaves the array as it is; the array is emptied only when
     * delThread handles that thread's TERMINATE event.
     */
    protected void removeAllThreads() throws DebugException {
        if (hasThreads()) {
            IThread[] oldThreads = getThreads();
            for (int i = 0; i < oldThreads.length; i++) {
                VoiceXMLThread t = (VoiceXMLThread) oldThreads[i];
                if (t != null) {
                    t.terminate();
                }
            }
        }
    }

    /**
     * Neither resume nor suspend is offered on the target itself; stepping and resuming go through
     * the thread.
     */
    public boolean canResume() {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.canResume");
        return false;
    }

    public boolean canSuspend() {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.canSuspend");
        return false;
    }

    /**
     * Logs whether the target state is SUSPENDED, but always reports false.
     */
    public boolean isSuspended() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.isSuspended()="
                        + (state == SUSPENDED));
        return false;
    }

    /**
     * Resumes the proxy whenever the call is not fully disconnected (a connecting or disconnecting
     * call counts) or the browser is suspended. simState becomes RUNNING in every case.
     */
    public synchronized void wvxResume() throws DebugException {
        if (callState != DISCONNECTED || simState == SUSPENDED) {
            dbgProxy.resume();
        }
        simState = RUNNING;
    }

    /**
     * Intentionally empty: resuming happens through wvxResume when the thread fires a RESUME
     * event.
     */
    public void resume() throws DebugException {
    }

    public void suspend() throws DebugException {
        if (canSuspend()) {
            debug = true;
            if (hasThreads()) {
                threads[0].suspend();
            }
        }
    }

    /**
     * @see org.eclipse.debug.core.model.IDebugTarget#breakpointAdded(IBreakpoint)
     */
    public void breakpointAdded(IBreakpoint breakpoint) {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.breakpoint added:"
                        + breakpoint.toString());
    }

    /**
     * @see org.eclipse.debug.core.model.IDebugTarget#breakpointRemoved(IBreakpoint, IMarkerDelta)
     */
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.breakpointRemoved");
    }

    /**
     * @see org.eclipse.debug.core.model.IDebugTarget#breakpointChanged(IBreakpoint, IMarkerDelta)
     */
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.breakpointChanged");
    }

    public boolean canDisconnect() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.canDisconnect(false)");
        return false;
    }

    /**
     * Leaves debug mode, which stops document tracking and makes the new-file property read false,
     * and resumes the thread if it allows it. It can still be called directly even though
     * canDisconnect returns false.
     */
    public void disconnect() throws DebugException {
        VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLDebugTarget.disconnect");
        debug = false;
        if (hasThreads()) {
            if (threads[0].canResume()) {
                threads[0].resume();
            }
        }
    }

    public boolean isDisconnected() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.isDisconnected");
        return false;
    }

    public boolean supportsStorageRetrieval() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.supportsStorageRetrieval");
        return false;
    }

    public IMemoryBlock getMemoryBlock(long startAddress, long length)
            throws DebugException {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.getMemoryBlock");
        return null;
    }

    public void setIProcess(IProcess process) {
        VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.setIProcess");
    }

    public IVTLocation[] getStack() {
        return stack;
    }

    /**
     * Returns null when there is no proxy, when the result is null, or when evaluation throws; a
     * failure is only printed.
     */
    public String eval(String expression) {

        if (dbgProxy != null) {
            try {
                Object value = dbgProxy.eval(expression);
                if (value != null) {
                    return value.toString();
                }
            } catch (DebugException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Any exception from the proxy terminates the whole target, and the method then returns null.
     */
    public String[] getPropertyNames(String evalString) {

        if (dbgProxy != null) {
            try {
                return dbgProxy.getPropertyNames(evalString);
            } catch (Exception de) {
                de.printStackTrace();
                try {
                    terminate();
                } catch (DebugException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first new-file breakpoint registered for this debug model, or null if there is
     * none.
     */
    public VoiceXMLNewFileBreakpoint findNewFileBreakpoint() {
        String modelID = getModelIdentifier();
        IBreakpoint bp[] = DebugPlugin.getDefault().getBreakpointManager()
                .getBreakpoints(modelID);

        for (int i = 0; i < bp.length; i++) {
            if (bp[i] instanceof VoiceXMLNewFileBreakpoint) {
                return (VoiceXMLNewFileBreakpoint) bp[i];
            }
        }
        return null;
    }

    /**
     * Has no effect outside debug mode or when no new-file breakpoint exists.
     */
    public void setBreakOnNewFileProperty(boolean enabled) {
        if (!debug) {
            return;
        }

        try {
            VoiceXMLNewFileBreakpoint bp = findNewFileBreakpoint();
            if (bp != null) {
                bp.setEnabled(enabled);
            }
        } catch (CoreException ce) {

        }
    }

    /**
     * Reads false outside debug mode, when the breakpoint is missing, or when reading it fails.
     */
    public boolean getBreakOnNewFileProperty() {
        if (debug) {
            try {
                VoiceXMLNewFileBreakpoint bp = findNewFileBreakpoint();
                if (bp != null) {
                    return bp.isEnabled();
                }
            } catch (CoreException ce) {

            }
        }
        return false;
    }

    public ILaunch getLaunch() {
        VoiceXMLDebugModelPlugin.debugMsg("getLaunch");
        return launch;
    }

    /**
     * Uses the first workbench window. syncExec blocks the caller until the view has been shown on
     * the UI thread, and any failure, such as having no window, is only printed.
     */
    public void displaySimView() {
        try {
            IWorkbenchWindow[] wins = PlatformUI.getWorkbench()
                    .getWorkbenchWindows();
            final IWorkbenchPage page = wins[0].getActivePage();

            wins[0].getShell().getDisplay().syncExec(new Runnable() {
                public void run() {
                    try {
                        page.showView("com.ibm.voicetools.sipclient.views.SIMPhone");
                    } catch (PartInitException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both call controls delegate to static methods of the simulated phone.
     */
    public boolean makeCall() {
        return SIMPhone.makeCall();
    }

    public boolean hangUp() {
        return SIMPhone.hangUp();
    }

    public DocManager getDocManager() {
        return docMgr;
    }

    // //////////////////////////////
    // Message handlers
    // //////////////////////////////

    public void msgRunning() {
        // The new thread is not stored here: the threads array changes only when a CREATE event
        // from a VoiceXMLThread reaches handleThreadEvent.
        simState = RUNNING;
        // single thread support for now ...
        new VoiceXMLThread(this);
        wvxLogMessage(VoiceXMLDebugModelMessages.getString("INFO_Call_is_connected"));
    }

    /**
     * Disconnects the proxy, then updates state exactly as a disconnect event would.
     */
    public void msgStopped() {
        dbgProxy.disconnect();
        msgDisconnected();
        wvxLogMessage(VoiceXMLDebugModelMessages.getString("INFO_Call_has_terminated"));
    }

    /**
     * CAUSE must be present, because it is copied with new String. EXTRA_INFO is optional and
     * selects the two-argument message.
     */
    public void msgError(Map event) {
        String cause = (String) event.get("CAUSE");
        String extraInfo = (String) event.get("EXTRA_INFO");
        String msg = "";
        if (extraInfo == null) {
            msg = VoiceXMLDebugModelMessages.getFormattedString("ERROR_Cause_{0}", new String(cause));
        }
        else {
            msg = VoiceXMLDebugModelMessages.getFormattedString("ERROR_Cause_{0}_Info_{1}", new Object[] { new String(cause),
                    new String(extraInfo) });
        }
        wvxLogMessage(msg);
    }

    /**
     * URI must be present. The load is always logged, but DocManager sees it only in debug mode.
     */
    public void msgDocLoaded(Map event) {

        String url = (String) event.get("URI");
        wvxLogMessage(VoiceXMLDebugModelMessages.getFormattedString("DOCUMENT_LOADED_{0}", new String(url)));

        if (debug) {
            docMgr.msgDocLoaded(event);
        }
    }

    public void msgDocUnloaded(Map event) {
        String url = (String) event.get("URI");
        wvxLogMessage(VoiceXMLDebugModelMessages.getFormattedString("DOCUMENT_UNLOADED_{0}", new String(url)));
        if (debug) {
            docMgr.msgDocUnloaded(event);
        }
    }

    /**
     * Must stay synchronized, because onBreakpointEvent may call wait on this monitor. Once the
     * target is terminated, every breakpoint is resumed straight away.
     */
    public synchronized void msgBreakpoint(IVTLocation[] stack) {
        boolean resume = true;
        if (!isTerminated()) {
            resume = onBreakpointEvent(stack);
        }
        if (resume) {
            try {
                wvxResume();
            } catch (DebugException e) {
                e.printStackTrace();
            }
        }        
    }

    /**
     * RESULT is appended as it is, so a missing result prints as "null".
     */
    public void msgTurnOutput(Map event) {
        String result = (String) event.get("RESULT");

        StringBuffer message = new StringBuffer();
        message.append(VoiceXMLDebugModelMessages.getString("VXML-TURN-OUTPUT") + "\n");
        message.append("..." + result + "\n");

        wvxLogMessage(message.toString());
    }

    /**
     * Lists the active grammars numbered from zero; two URLs a and b give "...[0] - a" and "...[1]
     * - b". An absent or empty array prints the NONE text instead.
     */
    public void msgTurnInput(Map event) {
        String activeGrammarURLs[] = (String[]) event.get("ACTIVE_GRAMMARS");
        String result = (String) event.get("RESULT");
        List resultDetails = (List) event.get("RESULT_DETAILS");

        StringBuffer message = new StringBuffer();
        message.append(VoiceXMLDebugModelMessages.getString("VXML-TURN-INPUT") + "\n");
        message.append(VoiceXMLDebugModelMessages.getString("ACTIVE_GRAMMAR_FILES"));
        if (activeGrammarURLs != null && activeGrammarURLs.length > 0) {
            message.append("\n");
            for (int i = 0; i < activeGrammarURLs.length; i++) {
                message.append(MessageFormat.format("...[{0}] - {1}\n", new Object[] { new Integer(i), new String(activeGrammarURLs[i]) }));
            }
        } else {
            message.append(VoiceXMLDebugModelMessages.getString("NONE") + "\n");
        }

        // Results below here.
        message.append(VoiceXMLDebugModelMessages.getFormattedString("RESULT", String.valueOf(result)) + "\n");
        // Details are printed only when a result exists and the details list is non-empty. Each
        // entry must be a String array whose first four slots hold input, mode, semantics and
        // confidence.
        int len = (result == null) ? 0 : (resultDetails == null) ? 0 : resultDetails.size();

        if (len > 0) {
            for (int i = 0; i < len; i++) {
                String[] values = (String[]) resultDetails.get(i);
                String input = values[0];
                String mode = values[1]; 
                String sematic = values[2];
                String confidence = values[3];
                message.append(VoiceXMLDebugModelMessages.getFormattedString("INPUT", new String(input)) + "\n");
                message.append(VoiceXMLDebugModelMessages.getFormattedString("MODE", new String(mode)) + "\n");
                message.append(VoiceXMLDebugModelMessages.getFormattedString("SYMANTIC", new String(sematic))+ "\n");
                message.append(VoiceXMLDebugModelMessages.getFormattedString("CONFIDENCE", new String(confidence)) + "\n");
            }
        }
        message.append("\n");
        wvxLogMessage(message.toString());
    }

    /**
     * Opens a new TCP connection to local port 2703 for each message and sends it as UTF-8. Being
     * synchronized, messages go out one connection at a time in call order. Any failure, such as
     * no listener on that port, drops the message silently.
     */
    public synchronized void wvxLogMessage(String message) {
        Socket socket = null;
        OutputStream os = null;
        try {
            socket = new Socket("localhost", 2703);
            os = socket.getOutputStream();
            os.write(message.getBytes("UTF-8"));
            os.flush();
            os.close();
            socket.close();
        } catch (Exception e) {
        } finally {
        	// The finally block closes the stream and socket again after a failure part-way
        	// through; closing an already closed socket has no effect.
        	if (os!=null) {
        		try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	 }
        	if (socket!=null) {
        		try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	 }
        }
    }

    // //////////////////////////////
    // Event handlers
    // //////////////////////////////

    public void msgDisconnected() {
        VoiceXMLDebugModelPlugin
                .debugMsg("VoiceXMLDebugTarget.msgDisconnected() - nodeState=TERMINATED");
        callState = DISCONNECTED;
        try {
            if (hasThreads()) {
                removeAllThreads();
            }
        } catch (DebugException de) {
        }
    }

    /**
     * Deliberately does nothing.
     */
    private void msgDisconnecting() {
        // do nothing. The call to msgDisconnected will be close enough.
    }

    private void msgMediaChanged() {
        wvxLogMessage(VoiceXMLDebugModelMessages.getString("Media_Change_Event"));
    }

    /**
     * Only CONNECTED is recorded; the connecting and disconnecting events leave callState
     * unchanged.
     */
    private void msgConnected() {
        callState = CONNECTED;
    }

    private void msgConnecting() {
        // do nothing. The connect event will kick soon enough.
    }

    // //////////////////////////////
    // IDebugEventSetListener
    // //////////////////////////////
    protected void addThread(VoiceXMLThread tmpThread) {

        if (threads == null || threads.length == 0) {
            VoiceXMLThread[] tmpNewArray = new VoiceXMLThread[1];
            tmpNewArray[0] = tmpThread;
            threads = tmpNewArray;
            fireChangeEvent(DebugEvent.CONTENT);
            notify();
        }
    }

    /**
     * Empties the array whatever thread is passed, then sleeps a second before firing the resume
     * event. It rearms the first-breakpoint skip for the next call, and then either terminates the
     * target asynchronously or only hangs up the call, depending on fTerminateOnHangUp.
     */
    protected void delThread(VoiceXMLThread tmpThread) {
        threads = new VoiceXMLThread[] {};
        fireChangeEvent(DebugEvent.CONTENT);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        VoiceXMLDebugTarget.this.fireResumeEvent(DebugEvent.UNSPECIFIED);

        firstSessionBreakpoint = true;

        if (fTerminateOnHangUp) {
            DebugPlugin.getDefault().asyncExec(new Runnable() {
                public void run() {
                    try {
                        if (canTerminate()) {
                            terminate();
                        }
                    } catch (DebugException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else {
            try {
                terminateCall();
            } catch (DebugException e) {
                e.printStackTrace();
            }            
        }

    }

    /**
     * Dispatches on the event detail, which holds the proxy's own event code; codes it does not
     * list are ignored.
     */
    private synchronized void handleProxyEvent(DebugEvent dbgEvent) {
        switch (dbgEvent.getDetail()) {
        case IDebugEventConstants.CONNECTING: {
            msgConnecting();
            break;
        }
        case IDebugEventConstants.CONNECTED: {
            msgConnected();
            break;
        }
        case IDebugEventConstants.MEDIA_CHANGED: {
            msgMediaChanged();
            break;
        }
        case IDebugEventConstants.DISCONNECTING: {
            msgDisconnecting();
            break;
        }
        case IDebugEventConstants.DISCONNECTED: {
            msgDisconnected();
            break;
        }
        case IDebugEventConstants.RUNNING: {
            msgRunning();
            break;
        }
        case IDebugEventConstants.STOPPED: {
            msgStopped();
            break;
        }
        case IDebugEventConstants.ERROR: {
            msgError((Map) dbgEvent.getData());
            break;
        }
        case IDebugEventConstants.WVX_LOG_MSG: {
            String message = (String) dbgEvent.getData();
            wvxLogMessage(message);
            break;
        }
        case IDebugEventConstants.BREAKPOINT: {
           // For breakpoint events, the event data is the browser's stack.
           IVTLocation[] stack = ((IVTLocation[]) dbgEvent.getData());
           msgBreakpoint(stack);
           break;
        }
        case IDebugEventConstants.TURN_INPUT: {
            msgTurnInput((Map) dbgEvent.getData());
            break;
        }
        case IDebugEventConstants.TURN_OUTPUT: {
            msgTurnOutput((Map) dbgEvent.getData());
            break;
        }
        case IDebugEventConstants.DOCUMENT_LOADED: {
            msgDocLoaded((Map) dbgEvent.getData());
            break;
        }
        case IDebugEventConstants.DOCUMENT_UNLOADED: {
            msgDocUnloaded((Map) dbgEvent.getData());
            break;
        }
        default: {
            break;
        }
        }      
    }
    /**
     * Dispatches thread events by kind; kinds other than RESUME, CREATE and TERMINATE are ignored.
     */
    private void handleThreadEvent(DebugEvent dbgEvent) {

        switch (dbgEvent.getKind()) {
        case DebugEvent.RESUME: {
            try {
                wvxResume();
            } catch (DebugException e) {
                e.printStackTrace();
            }
            break;
        }
        case DebugEvent.CREATE: {
            addThread((VoiceXMLThread) dbgEvent.getSource());
            break;
        }
        case DebugEvent.TERMINATE: {
            delThread((VoiceXMLThread) dbgEvent.getSource());
            break;
        }
        }
    }    
    
    /**
     * Any target's terminate event is handled here. The cleanup is posted with asyncExec, so it
     * runs after the event dispatch returns.
     */
    private void handleTargetEvent(DebugEvent dbgEvent) {

        switch (dbgEvent.getKind()) {
        case DebugEvent.TERMINATE: {
            DebugPlugin.getDefault().asyncExec(new Runnable() {
                public void run() {
                    onTerminatedEvent();
                }});
            break;
        }
        }
    }
    
    /**
     * When a process of a VoiceXML or VoiceXML JSP launch ends, flags the server termination as
     * requested and terminates that launch's target asynchronously. This applies to any such
     * launch, not only the one this target belongs to.
     */
    private void handleProcessEvent(DebugEvent dbgEvent) {
        IProcess p = (IProcess) dbgEvent.getSource();
        switch (dbgEvent.getKind()) {
        case DebugEvent.TERMINATE: {
            ILaunch iLaunch = p.getLaunch();
            ILaunchConfiguration config = iLaunch.getLaunchConfiguration();
            if (VoiceXMLDebugModelPlugin.getDefault().isVoiceXMLLaunchConfigType(config) ||
                    VoiceXMLDebugModelPlugin.getDefault().isVoiceXMLJavaServerPageLaunchConfigType(config)) {
              WASAdminClient.getInstance().setTerminateByRequest();
              final IDebugTarget debugTarget = iLaunch.getDebugTarget();
              if (debugTarget != null && debugTarget.canTerminate()) {
                 DebugPlugin.getDefault().asyncExec(new Runnable() {
                    public void run() {
                       try {
                          debugTarget.terminate();
                       } catch (DebugException de) {
                          de.printStackTrace();
                       }
                    }});
              }
            }
            break;
        }
        }
    }

    /**
     * Synchronized, so every handler runs under the same monitor that onBreakpointEvent waits on.
     * Sources of other types are ignored.
     */
    public synchronized void handleDebugEvents(DebugEvent[] dbgEvents) {
        for (int i = 0; i < dbgEvents.length; i++) {
            Object source = dbgEvents[i].getSource();

            int kind = dbgEvents[i].getKind();
            int detail = dbgEvents[i].getDetail();

            if (source instanceof IDebugProxy) {
                handleProxyEvent(dbgEvents[i]);
            }
            else if (source instanceof VoiceXMLThread) {
                handleThreadEvent(dbgEvents[i]);
            }
            else if (source instanceof VoiceXMLDebugTarget) {
                handleTargetEvent(dbgEvents[i]);
            }
            else if (source instanceof IProcess) {
                handleProcessEvent(dbgEvents[i]);
            }
        }
    }
    
    /**
     * Some kind constants share their value with a detail constant, so one label covers both, for
     * example CREATE/STEP_RETURN; a number alone cannot tell them apart.
     */
    private String dbgEventToString(int evt) {
        switch (evt) {
        case DebugEvent.UNSPECIFIED:   return " KIND(UNSPECIFIED)";
        case DebugEvent.CREATE:        return " KIND(CREATE/STEP_RETURN)";
        case DebugEvent.TERMINATE:     return " KIND(TERMINATE/STEP_END)";
        case DebugEvent.SUSPEND:       return " KIND(SUSPEND/STEP_OVER)";
        case DebugEvent.RESUME:        return " KIND(RESUME/STEP_INTO)";
        case DebugEvent.CHANGE:        return " KIND(CHANGE/BREAKPOINT)";
        case DebugEvent.CLIENT_REQUEST:return " DETAIL(CLIENT_REQUEST)";
        case DebugEvent.EVALUATION:    return " DETAIL(EVALUATION)";
        case DebugEvent.EVALUATION_IMPLICIT: return " DETAIL(EVALUATION_IMPLICIT)";
        case DebugEvent.STATE:         return " DETAIL(STATE)";
        case DebugEvent.CONTENT:       return " DETAIL(CONTENT)";
        default:                        return " DETAIL(UNKNOWN)";
        }
    }
}
