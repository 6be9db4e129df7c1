package com.ibm.voicetools.debug.vxml.model.breakpoints;

import org.eclipse.core.runtime.CoreException;

/**
 * A VoiceXML breakpoint that stops when a variable's value changes.
 */
public interface IVoiceXMLVariableBreakpoint extends IVoiceXMLBreakpoint {

	/**
	 * Returns the name of the watched variable.
	 */
	public String getVarName() throws CoreException;

	/**
	 * Returns whether the variable modification condition is in force.
	 */
	public boolean isVarModConditionEnabled() throws CoreException;

	/**
	 * Returns the text that shows the variable condition in the breakpoint's label, or null.
	 */
	public String getVarModConditionMessage() throws CoreException;
}
