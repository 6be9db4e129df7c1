/*
 * Contract for objects that turn a VoiceXML stack frame into its source element and that save or
 * restore their settings as a memento string.
 */
package com.ibm.voicetools.debug.vxml.launcher.sourcelookup;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

public interface IVoiceXMLSourceLocation extends IAdaptable {
	Object findSourceElement(VoiceXMLStackFrame frame) throws CoreException;

	void initializeFrom(String memento) throws CoreException;

	String getMemento() throws CoreException;
}
