/*
 * Models the single VoiceXML browser thread for the Eclipse debug framework and decides, at each
 * trace point the browser reports, whether execution stops. The integer run state is written only
 * by the overridden fire*Event methods and by the save/restore pair, and every state query
 * (suspended, stepping, terminated) derives from it. onTracePoint reads a pending user suspend,
 * the current stepping state and the breakpoint manager's result, then rebuilds the frame list
 * before firing change and suspend events. Resume and step calls clear the suspended-breakpoint
 * list and move the run state back to running or stepping. Helper methods also map browser URLs to
 * workspace paths.
 */
package com.ibm.voicetools.debug.vxml.model;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

public class VoiceXMLThread extends VoiceXMLDebugElement implements IThread {
	/**
	 * Frames are ordered top first, so index 0 is the frame whose variables are shown; the
	 * constructor swaps this immutable empty list for a mutable one before any frame is added.
	 */
	private List fStackFrames = Collections.EMPTY_LIST;
	// Run state codes: 200-203 suspended, 204 running,
	// 205-207 stepping, 209 terminated.
	private int runState;
	/**
	 * Holds the real run state only while saveState has forced a suspended state; restoreState
	 * puts it back.
	 */
	private int runState_backup;
	/**
	 * Set by suspend() and consumed, then reset, by the next onTracePoint call.
	 */
	private boolean fSuspendPending = false;
	private VoiceXMLBreakpointManager bpMgr = null;
	private VoiceXMLVariableManager varMgr = null;

	/**
	 * Both managers are built with this thread before the creation event fires, so listeners
	 * reacting to that event see a thread that starts in the plain running state.
	 */
	VoiceXMLThread(VoiceXMLDebugTarget target) {
		super(target);
		bpMgr = new VoiceXMLBreakpointManager(this);
		varMgr = new VoiceXMLVariableManager(this);
		fSuspendPending = false;
		runState = IDebugEventConstants.RESUME;
		setClassName(this.getClass().getName());
		fStackFrames = new ArrayList(2);
		fireCreationEvent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IThread#getStackFrames()
	 */
	public IStackFrame[] getStackFrames() throws DebugException {
		// Frames are exposed only while stopped or stepping; in any other state an empty array is
		// returned even though the list still holds the last frames.
		if ((isSuspended() || isStepping())) {
			return (IStackFrame[]) fStackFrames
					.toArray(new IStackFrame[fStackFrames.size()]);
		}
		return new IStackFrame[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IThread#hasStackFrames()
	 */
	public boolean hasStackFrames() throws DebugException {
		if (fStackFrames.size() > 0 && (isSuspended() || isStepping()))
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IThread#getPriority()
	 */
	public int getPriority() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getPriority()");
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IThread#getTopStackFrame()
	 */
	public IStackFrame getTopStackFrame() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getTopStackFrame()");
		// Unlike getStackFrames, this does not check the run state and returns the top frame
		// whenever one exists.
		if (fStackFrames.size() == 0)
			return null;
		return (IStackFrame) fStackFrames.get(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IThread#getName()
	 */
	public String getName() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getName()");
		StringBuffer name = new StringBuffer(VoiceXMLDebugModelMessages.getString("Voice_Thread_(_10")); //$NON-NLS-1$
		// Suspended is tested first, so a stepping thread is labelled as running.
		if (isSuspended()) {
			name.append(VoiceXMLDebugModelMessages.getString("Suspended_11")); //$NON-NLS-1$
		} else if (isTerminated()) {
			name.append(VoiceXMLDebugModelMessages.getString("Terminated_12")); //$NON-NLS-1$
		} else {
			name.append(VoiceXMLDebugModelMessages.getString("Running_13")); //$NON-NLS-1$
		}
		name.append(")"); //$NON-NLS-1$
		return name.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IThread#getBreakpoints()
	 */
	public IBreakpoint[] getBreakpoints() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getBreakpoints()");
		// The list is filled when a trace point hits a breakpoint and emptied by resume and each
		// step call.
		return bpMgr.getSuspendedBreakpoints();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ISuspendResume#canResume()
	 */
	public boolean canResume() {
		boolean canResume = isSuspended();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canResume()" + canResume);
		return canResume;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ISuspendResume#canSuspend()
	 */
	public boolean canSuspend() {
		// A stepping thread is neither suspended nor terminated, so it can still be suspended.
		boolean retval = !isTerminated() && !isSuspended();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canSuspend()" + retval);
		return retval;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ISuspendResume#isSuspended()
	 */
	public boolean isSuspended() {
		boolean isSuspended = runState == IDebugEventConstants.SUSPEND
				|| runState == IDebugEventConstants.SUSPEND_BREAKPOINT
				|| runState == IDebugEventConstants.SUSPEND_STEP_END
				|| runState == IDebugEventConstants.SUSPEND_USER_REQUEST;
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.isSuspended()="
				+ isSuspended);
		return isSuspended;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ISuspendResume#resume()
	 */
	public void resume() throws DebugException {
		System.out.println("Thread: resume()");
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.resume()");
		bpMgr.clearSuspendedBreakpointList();
		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
		fireChangeEvent(DebugEvent.CONTENT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ISuspendResume#suspend()
	 */
	public void suspend() throws DebugException {
		System.out.println("Thread: suspend()");
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.suspend()");
		// The request is only recorded; the thread stops when onTracePoint next sees the flag.
		if (canSuspend()) {
			// The actual suspend happens at the next trace point.
			fSuspendPending = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStep#canStepInto()
	 */
	public boolean canStepInto() {
		boolean canStepInto = isSuspended();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canStepInto()="
				+ canStepInto);
		return canStepInto;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStep#canStepOver()
	 */
	public boolean canStepOver() {
		boolean canStepOver = isSuspended();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canStepOver()="
				+ canStepOver);
		return canStepOver;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStep#canStepReturn()
	 */
	public boolean canStepReturn() {
		boolean retval = false;
		// Stepping out needs a caller frame, so at least two frames must exist.
		retval = (isSuspended() && fStackFrames.size() > 1);
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canStepReturn()="
				+ retval);
		return retval;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStep#isStepping()
	 */
	public boolean isStepping() {
		boolean isStepping = (runState == IDebugEventConstants.RESUME_STEP_INTO)
				|| (runState == IDebugEventConstants.RESUME_STEP_OVER)
				|| (runState == IDebugEventConstants.RESUME_STEP_RETURN);
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.isStepping()="
				+ isStepping);
		return isStepping;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStep#stepInto()
	 */
	public void stepInto() throws DebugException {
		System.out.println("Thread: stepInto()");
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.stepInto()");
		bpMgr.clearSuspendedBreakpointList();
		fireResumeEvent(DebugEvent.STEP_INTO);
		fireChangeEvent(DebugEvent.CONTENT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStep#stepOver()
	 */
	public void stepOver() throws DebugException {
		System.out.println("Thread: stepOver()");
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.stepOver()");
		bpMgr.clearSuspendedBreakpointList();
		fireResumeEvent(DebugEvent.STEP_OVER);
		fireChangeEvent(DebugEvent.CONTENT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStep#stepReturn()
	 */
	public void stepReturn() throws DebugException {
		System.out.println("Thread: stepReturn()");
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.stepReturn()");
		// Refuses silently rather than throwing when there is no caller frame or the thread is not
		// suspended.
		if (!canStepReturn())
			return;
		bpMgr.clearSuspendedBreakpointList();
		fireResumeEvent(DebugEvent.STEP_RETURN);
		fireChangeEvent(DebugEvent.CONTENT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ITerminate#canTerminate()
	 */
	public boolean canTerminate() {
		boolean canTerminate = !isTerminated();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canTerminate()="
				+ canTerminate);
		return canTerminate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ITerminate#isTerminated()
	 */
	public boolean isTerminated() {
		boolean isTerminated = runState == IDebugEventConstants.TERMINATED;
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.isTerminated()="
				+ isTerminated);
		return isTerminated;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ITerminate#terminate()
	 */
	public void terminate() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.terminate()");
		// If the target can end the call, termination is left to it; otherwise the thread disposes
		// itself later on the debug plugin's async queue rather than inside this lock.
		synchronized (this) {
			if (getVoiceXMLDebugTarget().canTerminateCall()) {
				getVoiceXMLDebugTarget().terminateCall();
			} else if (canTerminate()) {
				Runnable disposer = new Runnable() {
					public void run() {
						try {
							dispose();
						} catch (DebugException e) {
							e.printStackTrace();
						}
					}
				};
				DebugPlugin.getDefault().asyncExec(disposer);
			}
		}
	}

	/**
	 * Disposes any resources associated with this thread,
	 */
	public void dispose() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.dispose()");
		// Disposal ends with a terminate event that sets the terminated state, so a second call
		// does nothing.
		if (!isTerminated()) {
			if (bpMgr != null) {
				bpMgr.clearSuspendedBreakpointList();
				bpMgr.dispose();
				bpMgr = null;
			}
			fStackFrames.clear();
			fireTerminateEvent();
		}
	}

	public ECMAScriptVariable findVariable(String name) throws DebugException {
		try {
			// Searches only the top frame, which yields variables only while suspended or
			// stepping, and returns the first variable with a matching name.
			IVariable[] vars = ((VoiceXMLStackFrame) fStackFrames.get(0))
					.getVariables();
			for (int i = 0; i < vars.length; i++)
				if (vars[i].getName().equals(name))
					return (ECMAScriptVariable) vars[i];
		} catch (DebugException e) {
			throw e;
		}
		return null;
	}

	/**
	 * Class objects are looked up by name once and cached in these fields for later getAdapter
	 * calls.
	 */
	static Class iThreadClass;
	static Class voiceXMLThreadClass;
	static Class iLaunchClass;

	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getAdapter("
				+ adapter.getName() + ")");
		// Requests for IThread or this class return the thread itself, ILaunch returns the launch,
		// and anything else falls through to the superclass; a missing class becomes a
		// NoClassDefFoundError.
		Class clazz = iThreadClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("org.eclipse.debug.core.model.IThread");
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			;
			iThreadClass = clazz;
		}

		if (adapter.equals(clazz))
			return this;

		clazz = voiceXMLThreadClass;
		if (clazz == null) {
			try {
				clazz = Class
						.forName("com.ibm.voicetools.debug.vxml.model.VoiceXMLThread");
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			;
			voiceXMLThreadClass = clazz;
		}

		if (adapter.equals(clazz))
			return this;

		clazz = iLaunchClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("org.eclipse.debug.core.ILaunch");
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			;
			iLaunchClass = clazz;
		}

		if (adapter.equals(clazz))
			return getLaunch();

		return super.getAdapter(adapter);
	}

	private void updateStackFrames(IVTLocation[] locations) {
		// A null or empty location array leaves the current frames untouched.
		if (locations != null && locations.length > 0) {
			// Remove any frames which are no longer available, if any
			int size = fStackFrames.size();
			// Extra frames are removed from the front, so the frames nearest the bottom of the
			// stack survive; for example 3 frames and 1 location remove two frames and keep the
			// last.
			for (int i = locations.length; i < size; i++) {
				fStackFrames.remove(0);
			}
			for (int i = 0; i < locations.length; i++) {
				boolean isTop = (i == 0) ? true : false;
				VoiceXMLStackFrame frame = null;
				// When the stack grows, new frames are inserted at the top and older ones shift
				// down; for example 1 frame and 3 locations insert new frames at indexes 0 and 1,
				// and the old frame, now at index 2, is compared against the last location.
				if (fStackFrames.size() < locations.length) {
					frame = new VoiceXMLStackFrame(this);
					if (frame != null)
						fStackFrames.add(i, frame);
				} else {
					frame = (VoiceXMLStackFrame) fStackFrames.get(i);
					// The URIs could be different for a frame,
					// in which case the frame is replaced.
					if (!locations[i].getURI().equals(frame.getURI())) {
						fStackFrames.remove(i);
						frame = new VoiceXMLStackFrame(this);
						if (frame != null)
							fStackFrames.add(i, frame);
					}
				}
				// Only index 0 is updated as the top frame, which also rebuilds the variable tree
				// that onTracePoint has just cleared.
				if (frame != null)
					frame.update(locations[i], isTop);
			}
		}
	}

	public boolean onTracePoint(IVTLocation[] loc) {
		System.out.println("Thread: onTracePoint");

		boolean fire = false;

		// Cached variables are dropped at every trace point, whether or not execution stops here.
		varMgr.clear();

		if ((loc != null) && (loc.length > 0)) {
			// The first location is the current position and is the only one checked against
			// breakpoints.
			IVTLocation action = loc[0];

			boolean fSuspend = fSuspendPending;
			// This must run before saveState, which would otherwise hide a stepping state and make
			// every step miss its stop.
			boolean fStep = checkStepping();
			boolean fBrkPt = false;

			String uri = action.getURI();

			// Breakpoints are checked only when the browser line maps into a known document range.
			if (getVoiceXMLDebugTarget().getDocManager().isLineNumInRange(
					uri, action.getLine())) {
				// While breakpoints are checked, the thread reports itself as suspended, and the
				// previous state is restored right after.
				saveState();
				int lineNum = getVoiceXMLDebugTarget().getDocManager().getActualLineNum(uri, action.getLine());
				fBrkPt = bpMgr.checkBreakpoints(uri, lineNum);
				restoreState();
			}

			//Reset suspend pending flag
			fSuspendPending = false;

			// We only have a hit if we are stepping, hit a
			// breakpoint or a suspend is pending.
			fire = fSuspend | fStep | fBrkPt;

			// Non-short-circuit OR, so all three conditions are already evaluated; frames are
			// refreshed before any event so listeners read the new stack.
			if (fire) {
				// When we hit a trace point, the first thing we do is update
				// the stack frames.
				updateStackFrames(loc);

				// A breakpoint takes precedence over a step end, which in turn takes precedence
				// over a user suspend; each branch fires the content change before the suspend
				// event.
				if (fBrkPt) {
					bpMgr.showSuspendedBreakpoints();
					fireChangeEvent(DebugEvent.CONTENT);
					fireSuspendEvent(DebugEvent.BREAKPOINT);
				} else if (fStep) {
					fireChangeEvent(DebugEvent.CONTENT);
					fireSuspendEvent(DebugEvent.STEP_END);
				} else {
					fireChangeEvent(DebugEvent.CONTENT);
					fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
				}
			}
		}
		return fire;
	}

	protected boolean checkStepping() {
		boolean fStep = false;
		// Same test as isStepping but without the debug log message.
		int runState = this.runState;
		switch (runState) {
		case IDebugEventConstants.RESUME_STEP_INTO:
		case IDebugEventConstants.RESUME_STEP_OVER:
		case IDebugEventConstants.RESUME_STEP_RETURN:
			fStep = true;
			break;
		default:
			break;
		}
		return fStep;
	}

	private void saveState() {
		runState_backup = runState;
		runState = IDebugEventConstants.SUSPEND;
	}

	private void restoreState() {
		runState = runState_backup;
	}

	public VoiceXMLVariableManager getVarManager() {
		return varMgr;
	}

	public String getURLWorkspacePath(String uri) {
		// Documents known to the document manager are shown by their workspace path; any other URI
		// is returned unchanged.
		URLStorage storage = getVoiceXMLDebugTarget().getDocManager()
				.getDocument(uri);
		String name = null;
		if (storage != null) {
			name = storage.getFullPath().toString();
		} else {
			name = uri;
		}
		return name;
	}

	public String urlToWorkspacePath(String urlAddress) throws CoreException {
		// First check to see if the filename is a valid workspace path
		String pathStr = null;

		try {
			URL url = new URL(urlAddress);
			// Leading slashes are stripped until the path no longer starts with "//" and no drive
			// letter follows a single slash; for example "/C:/dir/a.vxml" becomes "C:/dir/a.vxml",
			// "//x/a" becomes "/x/a", and "/home/a.vxml" is kept.
			pathStr = url.getPath();

			// a Windows URL path is /C:/...; a Unix path keeps one leading '/'
			while (pathStr.startsWith("//") || (pathStr.startsWith("/") && pathStr.indexOf(':') == 2))
				pathStr = pathStr.substring(1);

			// Replace escaped spaces with plain spaces
			final String enc = "%20";
			// Only the %20 escape is decoded; any other percent escape stays in the path.
			pathStr = replace(pathStr, enc, " ");

			// Only file: URLs are matched against the workspace; http: and others come back as the
			// given address.
			if (urlAddress.startsWith("file:")) {
				try {
					// Canonicalising resolves relative segments so the workspace lookup compares
					// real locations; if it fails, the undecoded path is used as it stands.
					File f = new File(pathStr);
					pathStr = new Path(f.getCanonicalPath()).toString();
				} catch (Exception e) {
					// Not a valid path so ignore the exception.
				}
				
				Path wsPath = new Path(pathStr);

				IFile foundFile = ResourcesPlugin.getWorkspace().getRoot()
						.getFileForLocation(wsPath);

				// There is a possible workspace match...
				if (foundFile != null && foundFile.exists()) {
					return foundFile.getFullPath().toString();
				}
			}
			// A file with no existing workspace match also falls back to the original URL string.
			return urlAddress;
		} catch (Exception e) {
			// Any failure, including a malformed URL, is wrapped in a CoreException with an error
			// status.
			Status reason = new Status(Status.ERROR,
					VoiceXMLDebugModelPlugin.getUniqueIdentifier(),
					Status.ERROR, "ERROR converting url to resource path.", e);
			throw new CoreException(reason);
		}
	}

	protected String replace(String origString, String findStr,
			String replaceStr) {
		// Literal, non-regex replacement of every occurrence; for example "a%20b%20c" with "%20"
		// to " " gives "a b c".
		StringBuffer sb = new StringBuffer(origString);
		int len = findStr.length();
		int startIndex = 0;
		boolean done = false;
		while (!done) {
			startIndex = sb.toString().indexOf(findStr, startIndex);
			if (startIndex >= 0) {
				sb.replace(startIndex, (startIndex + len), replaceStr);
				// Scanning resumes after the inserted text, so a replacement that contains the
				// search string is not replaced again.
				startIndex += replaceStr.length();
			} else
				done = true;
		}
		return sb.toString();
	}

	/**
	 * Fires a resume event for the given reason. The current state
	 * is updated to a stepping or running state before firing the event.
	 * 
	 * @param detail resume detail (one of STEP_INTO, STEP_OVER, STEP_RETURN,
	 * CLIENT_REQUEST or EVALUATION)
	 */
	public void fireResumeEvent(int detail) {
		// The run state changes before listeners are notified, so they see the new stepping or
		// running state; any detail that is not a step, such as CLIENT_REQUEST, means plain
		// running.
		switch (detail) {
		case DebugEvent.STEP_INTO:
			runState = IDebugEventConstants.RESUME_STEP_INTO;
			break;
		case DebugEvent.STEP_OVER:
			runState = IDebugEventConstants.RESUME_STEP_OVER;
			break;
		case DebugEvent.STEP_RETURN:
			runState = IDebugEventConstants.RESUME_STEP_RETURN;
			break;
		default:
			runState = IDebugEventConstants.RESUME;
			break;
		}
		super.fireResumeEvent(detail);
	}

	/**
	 * Fires a suspend event for the given reason. The current state
	 * is updated to a suspended state before firing the event.
	 * 
	 * @param detail suspend detail (one of STEP_END, BREAKPOINT,
	 *  CLIENT_REQUEST or EVALUATION_IMPLICIT)
	 */
	public void fireSuspendEvent(int detail) {
		// Any detail other than the three listed maps to the generic suspended state, which
		// isSuspended also accepts.
		switch (detail) {
		case DebugEvent.STEP_END:
			runState = IDebugEventConstants.SUSPEND_STEP_END;
			break;
		case DebugEvent.BREAKPOINT:
			runState = IDebugEventConstants.SUSPEND_BREAKPOINT;
			break;
		case DebugEvent.CLIENT_REQUEST:
			runState = IDebugEventConstants.SUSPEND_USER_REQUEST;
			break;
		default:
			runState = IDebugEventConstants.SUSPEND;
			break;
		}
		super.fireSuspendEvent(detail);
	}

	/**
	 * Fires a termination event. The current state
	 * is updated to terminated before firing the event.
	 */
	protected void fireTerminateEvent() {
		// Set before notifying so listeners see the thread as terminated, which also makes a later
		// dispose a no-op.
		runState = IDebugEventConstants.TERMINATED;
		super.fireTerminateEvent();
	}
}
