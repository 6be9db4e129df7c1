/*
 * Looks up user interface strings in the DebugUIMessages resource bundle, which is loaded once
 * when the class initializes.
 */
package com.ibm.voicetools.debug.vxml.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DebugUIMessages {

	private static final String RESOURCE_BUNDLE = "com.ibm.voicetools.debug.vxml.ui.DebugUIMessages";//$NON-NLS-1$

	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private DebugUIMessages() {
	}

	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, e.g. !title!, instead of an
			// exception.
			return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
		}
	}
}
