package com.ibm.voicetools.debug.vxml.model;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

public abstract class VoiceXMLDebugElement extends PlatformObject implements IDebugElement {
	private VoiceXMLDebugTarget fDebugTarget;

	private String sClassName = "VoiceXMLDebugElement";

	public VoiceXMLDebugElement(VoiceXMLDebugTarget target) {
		super();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugElement.VoiceXMLDebugElement");
		setDebugTarget(target);
	}

	protected void logError(Exception e) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".logError");
		VoiceXMLDebugModelPlugin.log(e);
	}

	/**
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getAdapter");
		if (adapter == IDebugElement.class) {
			return this;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * @see IDebugElement#getModelIdentifier()
	 */
	public String getModelIdentifier() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getModelIdentifier");
		return VoiceXMLDebugModelPlugin.getUniqueIdentifier();
	}

	/**
	 * Fires a creation event.
	 */
	protected void fireCreationEvent() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireCreationEvent");
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}

	/**
	 * Fires the given debug event.
	 * 
	 * @param event
	 *            the event to fire
	 */
	protected void fireEvent(DebugEvent event) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireEvent");
		DebugEvent[] events = new DebugEvent[1];
		events[0] = event;
		DebugPlugin.getDefault().fireDebugEventSet(events);
	}

	/**
	 * Fires a resume event for the given element, with the given detail.
	 * 
	 * @param detail
	 *            event detail code
	 */
	public void fireResumeEvent(int detail) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireResumeEvent");
		fireEvent(new DebugEvent(this, DebugEvent.RESUME, detail));
	}

	/**
	 * Fires a suspend event for the given element, with the given detail.
	 * 
	 * @param detail
	 *            event detail code
	 */
	public void fireSuspendEvent(int detail) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireSuspendEvent");
		fireEvent(new DebugEvent(this, DebugEvent.SUSPEND, detail));
	}

	/**
	 * Fires a terminate event for the given element.
	 */
	protected void fireTerminateEvent() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireTerminateEvent");
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
	}

	/**
	 * Fires a change event for the given element, with the given detail.
	 * 
	 * @param detail
	 *            event detail code
	 */
	public void fireChangeEvent(int detail) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireChangeEvent");
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE, detail));
	}

	/**
	 * Throws the given exception wrapped in a <code>DebugException</code>.
	 * 
	 * @param message
	 *            exception message
	 * @param code
	 *            status code
	 * @param exception
	 *            underlying exception, may be null
	 * @exception DebugException
	 *                wrapping the given exception
	 */
	protected void throwDebugException(String message, int code, Throwable exception) throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".throwDebugException");
		IStatus status = new Status(IStatus.ERROR, VoiceXMLDebugModelPlugin.getUniqueIdentifier(), code, message,
				exception);
		throw new DebugException(status);
	}

	/**
	 * Rethrows the given runtime exception.
	 * 
	 * @param exception
	 *            underlying exception
	 */
	public void internalError(RuntimeException exception) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".internalError");
		throw exception;
	}

	/**
	 * Logs the given message as an internal error.
	 * 
	 * @param message
	 *            reason for the internal error
	 */
	protected void internalError(String message) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".internalError");
		IStatus status = new Status(IStatus.ERROR, VoiceXMLDebugModelPlugin.getUniqueIdentifier(),
				5013, message, null);
		DebugException debugException = new DebugException(status);
		logError(debugException);
	}

	/**
	 * @see IDebugElement#getDebugTarget()
	 */
	public IDebugTarget getDebugTarget() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getDebugTarget");
		return fDebugTarget;
	}

	/**
	 * Returns this element's debug target.
	 * 
	 * @return this element's debug target
	 */
	public VoiceXMLDebugTarget getVoiceXMLDebugTarget() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getVoiceXMLDebugTarget");
		return fDebugTarget;
	}

	/**
	 * @see IDebugElement#getLaunch()
	 */
	public ILaunch getLaunch() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getLaunch");
		return getDebugTarget().getLaunch();
	}

	/**
	 * Sets the debug target this object is contained in.
	 * 
	 * @param target
	 *            VoiceXML debug target
	 */
	protected void setDebugTarget(VoiceXMLDebugTarget target) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".setDebugTarget");
		fDebugTarget = target;
	}

	/**
	 * Sets the name of the class name for messages
	 * 
	 * @param name
	 *            the class name used in debug messages
	 */
	protected void setClassName(String name) {
		VoiceXMLDebugModelPlugin.debugMsg(name + ".setDebugTarget");
		sClassName = name;
	}

}
