/*
 * Looks up breakpoint display strings in a resource bundle that is loaded once, when the class
 * loads. A missing key does not throw; it comes back wrapped in exclamation marks, so "abc"
 * returns "!abc!".
 */
package com.ibm.voicetools.debug.vxml.model.breakpoints;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class VoiceXMLBreakpointMessages {

	private static final String RESOURCE_BUNDLE = "com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLBreakpointMessages";//$NON-NLS-1$

	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private VoiceXMLBreakpointMessages() {
	}

	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
		}
	}
}
