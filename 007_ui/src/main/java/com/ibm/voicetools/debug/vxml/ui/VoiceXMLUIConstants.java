/*
 * Plug-in identifier, plus preference keys built by appending a suffix to that identifier.
 */
package com.ibm.voicetools.debug.vxml.ui;

public interface VoiceXMLUIConstants {
	// Id of this plug-in
	public static final String PLUGIN_ID = "com.ibm.voicetools.debug.vxml.ui";

	public static final String SHOW_HEX_VALUES = PLUGIN_ID + "show_hex_values";
	public static final String SHOW_CONDENSED_DATA = PLUGIN_ID + ".show_condensed_data";	
}
