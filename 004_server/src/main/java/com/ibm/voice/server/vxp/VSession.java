/*
 * Exposes a session's call ID, its session variables and named properties, and declares two string
 * constants.
 */
package com.ibm.voice.server.vxp;

import java.util.Map;

public interface VSession {
	public static final String	TOOLKIT_MODE		= "ibm-toolkit";
	public static final String	MEDIA_OUTPUT_URI	= "mediaOutputUri";

	public Map getSessionVars();
	public String getCallID();
	public Object getProperty(String name);
}
