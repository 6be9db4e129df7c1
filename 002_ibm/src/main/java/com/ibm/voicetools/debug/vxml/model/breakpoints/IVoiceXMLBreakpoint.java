package com.ibm.voicetools.debug.vxml.model.breakpoints;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A breakpoint of the VoiceXML debug model.
 */
public interface IVoiceXMLBreakpoint extends IBreakpoint {

	/**
	 * Returns whether the thread stops here: at line <code>line</code> of the document <code>uri</code>.
	 */
	public boolean checkBreakpoint(VoiceXMLThread thread, String uri, int line);

	/**
	 * Returns whether a thread is suspended at this breakpoint.
	 */
	public boolean isSuspended();

	/**
	 * Returns the number of this breakpoint, unique in this session of the workbench.
	 */
	public int getID();

	/**
	 * Sets whether this breakpoint has expired (its hit count was reached).
	 */
	public void setExpired(boolean expired) throws CoreException;
}
