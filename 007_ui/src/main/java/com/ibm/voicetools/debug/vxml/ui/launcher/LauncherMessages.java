/*
 * Looks up localized launcher strings from a resource bundle whose base name is this class's fully
 * qualified name, with MessageFormat helpers for parameterized messages.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LauncherMessages {

	private static final String RESOURCE_BUNDLE;

	static Class lookupClass;
	static { 
		Class clazz =  lookupClass;
		if ( clazz == null ) {
			try {
				clazz = Class.forName("com.ibm.voicetools.debug.vxml.ui.launcher.LauncherMessages");
			} catch (ClassNotFoundException ex ) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			lookupClass = clazz;
		}
		RESOURCE_BUNDLE = clazz.getName();
	};

	/**
	 * Initialized after the static block above in textual order, so RESOURCE_BUNDLE is already set
	 * when getBundle runs.
	 */
	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
	private LauncherMessages() {		
	}

	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned marked instead of throwing, e.g. "title" becomes
			// "!title!".
			return '!' + key + '!';
		}
	}	

	public static String getFormattedString(String key, Object arg) {
		return MessageFormat.format(getString(key), arg);
	}
	
	public static String getFormattedString(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}
}
