/*
 * A VoiceXML condition breakpoint whose condition text, condition-enabled flag, evaluation type
 * and previous evaluation result are stored as marker attributes. The constructor creates and
 * registers the marker in one workspace operation. At run time checkBreakpoint rejects a location
 * when the breakpoint is disabled or expired, when the location is in another source file, or when
 * the condition does not match. A hit sets the expired flag, so the breakpoint fires only once
 * until that flag is cleared. Type 0 breakpoints also expire when their thread terminates. Setters
 * that change the message inputs recompute the marker message.
 */
package com.ibm.voicetools.debug.vxml.model.breakpoints;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;

public class VoiceXMLConditionBreakpoint extends VoiceXMLBreakpoint implements
		IVoiceXMLConditionBreakpoint {

	public static final String CONDITION = "com.ibm.voicetools.debug.vxml.model.attrib.condition"; //$NON-NLS-1$

	public static final String CONDITION_ENABLED = "com.ibm.voicetools.debug.vxml.model.attrib.conditionEnabled"; //$NON-NLS-1$

	public static final String EVALUATION_TYPE = "com.ibm.voicetools.debug.vxml.model.attrib.evalType"; //$NON-NLS-1$

	public static final String EVALUATION_RESULT = "com.ibm.voicetools.debug.vxml.model.attrib.evalResult"; //$NON-NLS-1$

	public static final String VOICEXML_CONDITIONAL_BREAKPOINT = "com.ibm.voicetools.debug.vxml.model.VoiceXMLConditionBreakpointMarker";

	public VoiceXMLConditionBreakpoint() throws DebugException {
		super();
	}

	public VoiceXMLConditionBreakpoint(IResource resource, Map attributes)
			throws DebugException {
		// Public creation always uses the conditional breakpoint marker type.
		this(resource, attributes, VOICEXML_CONDITIONAL_BREAKPOINT);
	}

	protected VoiceXMLConditionBreakpoint(final IResource resource,
			final Map attributes, final String markerType)
			throws DebugException {
		// Creating the marker, copying the attributes, registering and writing the message all run
		// inside one workspace runnable, so they happen as a single batch.
		IWorkspaceRunnable wr = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				IMarker breakpointMarker = resource.createMarker(markerType);
				setMarker(breakpointMarker);
				// The caller's attributes are copied after setMarker, so configureAtStartup has
				// already run on the still-empty marker.
				ensureMarker().setAttributes(attributes);
				register(true);
				setExpired(false);

				// The message is computed last so that it reflects the copied source name and
				// condition attributes.
				setAttribute(IMarker.MESSAGE, getMarkerMessage());
			}
		};
		run(wr);
	}

	public String getConditionMessage() throws CoreException {
		if (isConditionEnabled()) {
			String condition = getCondition();
			String result = getEvaluationResult();
			// evaluation type 1: break when the condition evaluates to true
			boolean trueCase = getEvaluationType() == 1;
			if (trueCase)
				return MessageFormat
						.format(
								VoiceXMLBreakpointMessages
										.getString("VXMLConditionBreakpoint.markerMessage.conditionResultsTrue"),
								new String[] { condition });

			// Any evaluation type other than 1 uses the modified-value message, which shows both
			// the condition and the last stored result.
			return MessageFormat
					.format(
							VoiceXMLBreakpointMessages
									.getString("VXMLConditionBreakpoint.markerMessage.conditionResultsModified"),
							new String[] { condition, result });
		}
		return null;
	}

	protected String getMarkerMessage() throws CoreException {
		String file = getSourceFile();
		String conditionMessage = getConditionMessage();
		// The message is the file name followed by the condition text, with either part left empty
		// when it is null.
		String markerMessage = (file == null ? "" : file)
				+ (conditionMessage == null ? "" : conditionMessage);

		if (isExpired()) {
			String format = VoiceXMLBreakpointMessages
					.getString("VXMLBreakpoint.markerMessage.expired");
			markerMessage += format;
		}
		return markerMessage;
	}

	public boolean supportsCondition() {
		return true;
	}

	protected boolean hasCondition() {
		try {
			String condition = getCondition();
			// A condition counts only when it is enabled and non-empty; any marker error is
			// treated as having no condition.
			return (isConditionEnabled() && condition != null && condition
					.length() > 0);
		} catch (CoreException e) {
			// don't log the exception....it is not necessary to checking
			// whether a condition exists
			return false;
		}
	}

	public String getCondition() throws CoreException {
		return ensureMarker().getAttribute(CONDITION, null);
	}

	public String getEvaluationResult() throws CoreException {
		return ensureMarker().getAttribute(EVALUATION_RESULT, null);
	}

	public int getEvaluationType() throws CoreException {
		// An absent evaluation type defaults to 1, the break-on-true mode.
		return ensureMarker().getAttribute(EVALUATION_TYPE, 1);
	}

	public void setCondition(String expression) throws CoreException {
		// A whitespace-only expression is stored as null, so checkBreakpoint does not evaluate
		// blank conditions.
		if (expression != null && expression.trim().length() == 0)
			expression = null;
		setAttribute(CONDITION, expression);
		setAttribute(IMarker.MESSAGE, getMarkerMessage());
	}

	public boolean isConditionEnabled() throws CoreException {
		return ensureMarker().getAttribute(CONDITION_ENABLED, false);
	}

	public void setConditionEnabled(boolean enabled) throws CoreException {
		setAttribute(CONDITION_ENABLED, enabled);
		setAttribute(IMarker.MESSAGE, getMarkerMessage());
	}

	public void cleanupForThreadTermination(VoiceXMLThread myThread) {
		super.cleanupForThreadTermination(myThread);
		try {
			// Type 0 breakpoints expire when their thread ends; failures here are ignored, so
			// termination cleanup cannot throw.
			if (getEvaluationType() == 0) {
				setExpired(true);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Checks whether this breakpoint is hit at the given location. The
	 * breakpoint only applies to its own source file and, if it has a
	 * condition, only when the condition's evaluation matches.
	 */
	public boolean checkBreakpoint(VoiceXMLThread myThread, String url,
			int lineNumber) {
		// The suspended flag is reset on every check, which fires a change event only if it was
		// previously true.
		setSuspended(false);
		try {
			if (!isEnabled() || isExpired())
				return false;

			String urlWorkspacePath = null;
			try {
				// The runtime URL is mapped to a workspace path; a null or empty path, or any
				// exception during mapping, means this location is not a hit.
				urlWorkspacePath = myThread.getURLWorkspacePath(url);
				if (urlWorkspacePath == null || urlWorkspacePath.length() == 0)
					return false;
			} catch (Exception exm) {
				return false;
			}

			String sourceFile = ensureMarker().getAttribute(
					SOURCE_NAME, "");

			// The comparison ignores case; a marker with no source name yields "", which never
			// equals the non-empty path reached here.
			if (!sourceFile.equalsIgnoreCase(urlWorkspacePath)) {
				VoiceXMLDebugModelPlugin
						.debugMsg("**** CheckBreakpoint - EXITING - Different source files");
				return false;
			}

			boolean mark = getEvaluationType() == 1;

			// A stored condition is evaluated whether or not CONDITION_ENABLED is set.
			String condition = getCondition();
			if (condition != null)
			{
				String result = myThread.getVoiceXMLDebugTarget().eval(
						condition);
				// A null evaluation result does not block the hit.
				if (result != null) {
					if (mark) {
						// In break-on-true mode only the exact string "true" counts as a hit;
						// "TRUE" or "1" do not.
						if (!result.equals("true"))
						{
							return false;
						}
					} else {
						// break when the value has changed, as a line breakpoint's condition does
						if (result.equals(getEvaluationResult())) {
							return false;
						}
					}
				}
			}
		} catch (DebugException e) {
		} catch (CoreException e) {
		}
		// Reaching this point counts as a hit, and so does a DebugException or CoreException
		// raised above. Marking the breakpoint expired keeps it from firing again until the flag
		// is cleared.
		try {
			setExpired(true);
		} catch (CoreException ce) {
		}
		return true;
	}

	/**
	 * Returns the source name of this breakpoint, or null if no source is
	 * associated with this breakpoint
	 * 
	 * @return the source name of this breakpoint, or null if no source is
	 *         associated with this breakpoint 
	 */
	public String getSourceFile() throws CoreException  
	{
		return ensureMarker().getAttribute(SOURCE_NAME, null);
	}

	/**
	 * @see IVoiceXMLBreakpoint#setExpired(boolean)
	 */
	public void setExpired(boolean expired) throws CoreException {
		super.setExpired(expired);
		// The message is rebuilt after the flag is written so that the expired suffix appears or
		// disappears with it.
		setAttribute(IMarker.MESSAGE, getMarkerMessage());
		// Fire a breakpoint changed event since the message has been changed
		// and the default decoration needs to show it
		DebugPlugin.getDefault().getBreakpointManager().fireBreakpointChanged(
				this);
	}
}
