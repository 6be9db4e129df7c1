/*
 * Resolves a VoiceXML stack frame to a resource by passing the frame's URI to the document manager
 * of the frame's debug target. It keeps no persisted state.
 */
package com.ibm.voicetools.debug.vxml.launcher.sourcelookup;

import com.ibm.voicetools.debug.vxml.model.DocManager;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.ILaunchConfiguration;

public class VoiceURLSourceLocation extends PlatformObject implements IVoiceXMLSourceLocation {

	String tempWorkspaceProject;

	ILaunchConfiguration config;

	public VoiceURLSourceLocation(ILaunchConfiguration configuration) {
		config = configuration;
	}

	/**
	 * The URI is passed unchanged, so the result is whatever getResource returns for that URI.
	 */
	public Object findSourceElement(VoiceXMLStackFrame frame) throws CoreException {
		String uri = frame.getURI();
		DocManager docMgr = frame.getVoiceXMLDebugTarget().getDocManager();
		return docMgr.getResource(uri);
	}

	public void initializeFrom(String memento) throws CoreException {
	}

	/**
	 * Nothing is persisted, so this returns null and initializeFrom ignores its input.
	 */
	public String getMemento() throws CoreException {
		return null;
	}

}
