/*
 * Looks up localized message strings in a resource bundle loaded once when the class initializes,
 * and fills their placeholders through MessageFormat.
 */
package com.ibm.voicetools.debug.vxml.model;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLSed messages.
 */

public class VoiceXMLDebugModelMessages {
	
	private static final String RESOURCE_BUNDLE= "com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelMessages";//$NON-NLS-1$

	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private VoiceXMLDebugModelMessages() {
	}

	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; it comes back wrapped in exclamation marks, so key
			// "foo" yields "!foo!" and the gap shows in the text.
			return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
		}		
	}
	
	public static String getFormattedString(String key, String arg) {
		// The single argument fills placeholder {0}.
		return getFormattedString(key, new String[]{arg});
	}
	
	public static String getFormattedString(String key, Object [] args) {
		return MessageFormat.format(getString(key), args);
	}
	}
