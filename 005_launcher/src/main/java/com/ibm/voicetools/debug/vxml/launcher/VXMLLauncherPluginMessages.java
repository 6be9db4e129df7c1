/*
 * Looks up display strings by key in a resource bundle loaded once when the class initializes,
 * marking any key the bundle lacks.
 */
package com.ibm.voicetools.debug.vxml.launcher;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class VXMLLauncherPluginMessages {
	private static final String BUNDLE_NAME =
		"com.ibm.voicetools.debug.vxml.launcher.VXMLLauncherPlugin"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);
	private VXMLLauncherPluginMessages() {
	}
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "title" comes back as "!title!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
