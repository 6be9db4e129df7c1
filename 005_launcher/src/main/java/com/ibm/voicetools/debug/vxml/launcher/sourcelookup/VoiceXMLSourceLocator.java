/*
 * Source locator for the debugger. Given a stack frame, it returns the document that the frame's
 * URI names, but only for VoiceXML frames whose line lies in the range that the debug target's
 * document manager accepts. The constructor records the launch configuration and a temporary
 * workspace project name, and the lookup uses neither. The memento methods keep no state.
 */
package com.ibm.voicetools.debug.vxml.launcher.sourcelookup;

import com.ibm.voicetools.debug.vxml.launcher.VXMLLauncherPluginMessages;
import com.ibm.voicetools.debug.vxml.model.DocManager;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.model.IStackFrame;

public class VoiceXMLSourceLocator implements IPersistableSourceLocator {

	String tempWorkspaceProject;
	ILaunchConfiguration config;

	/**
	 * The project name comes from the launch attribute and defaults to an empty string when the
	 * attribute is unset. If reading the attribute fails, a localized message text is used
	 * instead.
	 */
	public VoiceXMLSourceLocator(ILaunchConfiguration configuration) {
		setConfig(configuration);
		try {
			setTempWorkspaceProject(configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR", ""));
		} catch (CoreException ce) {
			setTempWorkspaceProject(VXMLLauncherPluginMessages.getString("VoiceXML_Debug_Workspace_2"));
		}
	}

	public Object getSourceElement(IStackFrame stackFrame) {

		Object doc = null;

		// Return null if its not VoiceXMLStackFrame
		if (!(stackFrame instanceof VoiceXMLStackFrame))
			return (null);

		try {
			VoiceXMLStackFrame vxmlStackFrame = (VoiceXMLStackFrame) stackFrame;
			vxmlStackFrame.getActualLineNumber();
			String uri = vxmlStackFrame.getURI();
			DocManager docMgr = vxmlStackFrame.getVoiceXMLDebugTarget().getDocManager();

			// This check runs before the document is fetched, so a frame that points outside the
			// known lines yields null instead of opening the file.
			if (docMgr.isLineNumInRange(vxmlStackFrame.getURI(), vxmlStackFrame.getActualLineNumber()) == false) {
				return (null); // Avoid opening file if line is not in range
			}

			// Return the document for the URI
			doc = docMgr.getDocument(uri);
			return doc;
		} catch (Exception e) {
		}
		// This line is reached only after an exception has been swallowed, and doc is still null
		// then.
		return doc;
	}

	public String getMemento() throws CoreException {
		return null;
	}

	public void initializeFromMemento(String memento) throws CoreException {

	}

	public void initializeDefaults(ILaunchConfiguration configuration) throws CoreException {

	}

	public ILaunchConfiguration getConfig() {
		return config;
	}

	public void setConfig(ILaunchConfiguration config) {
		this.config = config;
	}

	protected void setTempWorkspaceProject(String tempWorkspaceProject) {
		this.tempWorkspaceProject = tempWorkspaceProject;
	}

	public String getTempWorkspaceProject() {
		return tempWorkspaceProject;
	}

}
