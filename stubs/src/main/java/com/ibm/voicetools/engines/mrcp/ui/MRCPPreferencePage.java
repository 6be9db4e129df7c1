/*
 * Stand-in for the MRCP preference page of the voice toolkit's speech-engines plug-in, which is not part
 * of this project. Only the static read of the audio compression format is kept: 0 = G.711 u-law,
 * 1 = G.711 A-law, from the plug-in's preference "compressionFormat".
 */
package com.ibm.voicetools.engines.mrcp.ui;

import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;

public class MRCPPreferencePage {

	public static int getCompressionFormat() {
		return MRCPEnginesPlugin.getDefault().getPreferenceStore().getInt("compressionFormat");
	}
}
