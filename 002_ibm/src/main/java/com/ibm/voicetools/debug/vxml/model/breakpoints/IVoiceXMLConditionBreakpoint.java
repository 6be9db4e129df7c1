package com.ibm.voicetools.debug.vxml.model.breakpoints;

import org.eclipse.core.runtime.CoreException;

/**
 * A VoiceXML breakpoint that stops when an ECMAScript condition is true or its value changes.
 */
public interface IVoiceXMLConditionBreakpoint extends IVoiceXMLBreakpoint {

	/**
	 * Returns the text that shows the condition in the breakpoint's label, or null.
	 */
	public String getConditionMessage() throws CoreException;

	/**
	 * Returns whether the condition is in force.
	 */
	public boolean isConditionEnabled() throws CoreException;
}
