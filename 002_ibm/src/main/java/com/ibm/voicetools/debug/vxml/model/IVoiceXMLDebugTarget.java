/*
 * Adds a single boolean break-on-new-file query to the Eclipse debug target.
 */
package com.ibm.voicetools.debug.vxml.model;

import org.eclipse.debug.core.model.IDebugTarget;

public interface IVoiceXMLDebugTarget extends IDebugTarget
{
	public boolean getBreakOnNewFileProperty();
}
