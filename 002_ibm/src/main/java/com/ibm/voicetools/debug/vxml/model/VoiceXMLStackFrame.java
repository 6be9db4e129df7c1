package com.ibm.voicetools.debug.vxml.model;

import java.io.InputStream;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

public class VoiceXMLStackFrame extends VoiceXMLDebugElement implements
		IStackFrame {

	private VoiceXMLThread parent;

	// This is the URI passed from the VoiceXML browser.
	// It might be http: or a file: URI.
	private String uri;

	// A file name associated with the current URI
	// At a basic level, this may be the same as the uri. But
	// if the URI is associated with any loaded documents,
	// this is the workspace path of that document.
	private String sourceFile;

	// This is the line number associated with this
	// stack frame, which is the actual line number
	// in the source file.
	private int line;

	// This is the line number that came from the browser.
	// This might be different then the actual line number in the
	// source file.
	private int lineFromBrowser;

	// indicates the top frame.
	private boolean fTopFrame = false;

	private byte[] source = null;

	private String[] vxmlProperties = {"application", //$NON-NLS-1$
	                                   "document", //$NON-NLS-1$
	                                   "dialog",  //$NON-NLS-1$
	                                   "anonymous"  //$NON-NLS-1$
	};

	VoiceXMLStackFrame(VoiceXMLThread parent) {
		super(parent.getVoiceXMLDebugTarget());
		this.parent = parent;
		uri = null;
		sourceFile = null;
		line = 0;
		lineFromBrowser = 0;
		fTopFrame = false;
		source = null;
	}

	/**
	 * Updates this frame from the given browser location.
	 */
	public void update(IVTLocation loc, boolean bTopFrame) {
		URLStorage storage = null;

		fTopFrame = bTopFrame;
		uri = loc.getURI();
		sourceFile = uri;
		lineFromBrowser = loc.getLine();
		line = getVoiceXMLDebugTarget().getDocManager().getActualLineNum(uri, lineFromBrowser);
		if (getVoiceXMLDebugTarget().getDocManager().isLineNumInRange(uri, lineFromBrowser)) {
			storage = getVoiceXMLDebugTarget().getDocManager().getDocument(
					uri);
			if (storage != null) {
				if (sourceFile.equals(uri)) {
					sourceFile = storage.getFullPath().toString();
				}
			}
			if (fTopFrame) {
				// Build the variable tree based on
				// this information. We do this here
				// instead of in getVariables() to
				// cache the variable information.
				parent.getVarManager().buildVariableTree();
			}
		} else {
			sourceFile = uri;
		}
	}

	public String getURI() {
		return uri;
	}

	public InputStream getSourceFromBrowser() throws DebugException {
		return getVoiceXMLDebugTarget().getDocManager().getSource(getURI());
	}

	public String getSourceFilename() throws DebugException {
		return sourceFile;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#getRegisterGroups()
	 */
	public IRegisterGroup[] getRegisterGroups() throws DebugException {
		// Does not exist for VoiceXML Stack frame
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#getThread()
	 */
	public IThread getThread() {
		return parent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#getVariables()
	 */
	public IVariable[] getVariables() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLStackFrame.getVariables()");
		if (fTopFrame && (parent.isSuspended() || parent.isStepping())) {
			return parent.getVarManager().getVariables();
		}
		return new IVariable[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#hasRegisterGroups()
	 */
	public boolean hasRegisterGroups() throws DebugException {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#hasVariables()
	 */
	public boolean hasVariables() throws DebugException {
		boolean retval = false;
		retval = (fTopFrame && (parent.isSuspended() || parent.isStepping())) ? parent
				.getVarManager().hasVariables()
				: false;
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLStackFrame.hasVariables()="
				+ retval);
		return retval;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#getLineNumber()
	 */
	public int getLineNumber() throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLStackFrame.getLineNumber()=" + line);
		return line;
	}

	/**
	 * Returns the line number as reported by the browser.
	 */
	public int getActualLineNumber() throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLStackFrame.getActualLineNumber()=" + lineFromBrowser);
		return lineFromBrowser;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#getCharStart()
	 */
	public int getCharStart() throws DebugException {
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#getCharEnd()
	 */
	public int getCharEnd() throws DebugException {
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#getName()
	 */
	public String getName() throws DebugException {
		String msg = null;

		if (!fTopFrame) {
			String filename = getSourceFilename();
			msg = filename + VoiceXMLDebugModelMessages.getString("_line__53") + getLineNumber() //$NON-NLS-1$
					+ VoiceXMLDebugModelMessages.getString("_[local_variables_unavailable]_54"); //$NON-NLS-1$
			return msg;
		}

		msg = getSourceFilename() + VoiceXMLDebugModelMessages.getString("_line__55") + getLineNumber(); //$NON-NLS-1$
		return msg;
	}

	public boolean canStepInto() {
		boolean retval = false;
		retval = fTopFrame && parent.canStepInto();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLStackFrame.canStepInto()="
				+ retval);
		return retval;
	}

	public boolean canStepOver() {
		boolean retval = false;
		retval = fTopFrame && parent.canStepOver();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLStackFrame.canStepOver()="
				+ retval);
		return retval;
	}

	public boolean canStepReturn() {
		boolean retval = false;
		retval = false;
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLStackFrame.canStepReturn()=" + retval);
		return retval;
	}

	public boolean isStepping() {
		boolean retval = false;
		retval = parent.isStepping();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLStackFrame.isStepping()="
				+ retval);
		return retval;
	}

	public void stepInto() throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("#### VoiceXMLStackFrame.stepInto()");
		parent.stepInto();
	}

	public void stepOver() throws DebugException {
		parent.stepOver();
	}

	public void stepReturn() throws DebugException {
		parent.stepReturn();
	}

	public boolean canResume() {
		boolean canResume = parent.canResume();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLStackFrame.canResume()="
				+ canResume);
		return canResume;
	}

	public boolean canSuspend() {
		boolean canSuspend = parent.canSuspend();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLStackFrame.canSuspend()="
				+ canSuspend);
		return canSuspend;
	}

	public boolean isSuspended() {
		boolean isSuspended = parent.isSuspended();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLStackFrame.isSuspended()="
				+ isSuspended);
		return isSuspended;
	}

	public void resume() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLStackFrame.resume()");
		parent.resume();
	}

	public void suspend() throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("#### VoiceXMLStackFrame.suspend()");
		parent.suspend();
	}

	public boolean canTerminate() {
		return parent.canTerminate();
	}

	public boolean isTerminated() {
		boolean isTerminated = parent.isTerminated();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLStackFrame.isTerminated()="
				+ isTerminated);
		return isTerminated;
	}

	public void terminate() throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("#### VoiceXMLStackFrame.terminate()");
		if (parent.canTerminate()) {
			parent.terminate();
		}
	}

	static Class iStackFrameClass;
	static Class iLaunchClass;

	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLStackFrame.getAdapter(" + adapter.getName() + ")");
		Class clazz = iStackFrameClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("org.eclipse.debug.core.model.IStackFrame"); //$NON-NLS-1$
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			;
			iStackFrameClass = clazz;
		}

		if (adapter.equals(clazz))
			return this;

		clazz = iLaunchClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("org.eclipse.debug.core.ILaunch"); //$NON-NLS-1$
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			;
			iLaunchClass = clazz;
		}

		if (adapter.equals(clazz))
			return getThread().getLaunch();

		return super.getAdapter(adapter);
	}

	protected boolean isTopStackFrame() throws DebugException {
		return fTopFrame;
	}
}
