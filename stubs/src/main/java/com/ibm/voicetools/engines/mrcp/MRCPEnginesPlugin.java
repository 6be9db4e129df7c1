/*
 * Stand-in for the voice toolkit's MRCP speech-engines plug-in (bundle com.ibm.voicetools.engines.mrcp),
 * which is not part of this project. It keeps only what the debugger plug-ins call: the shared instance,
 * its preference store (keys recognizerURL, synthesizerURL, locale, compressionFormat) and the TTS voice
 * chosen for a locale.
 */
package com.ibm.voicetools.engines.mrcp;

import java.util.Locale;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MRCPEnginesPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.voicetools.engines.mrcp";

	private static MRCPEnginesPlugin plugin;

	public MRCPEnginesPlugin() {
		super();
		plugin = this;
	}

	public static MRCPEnginesPlugin getDefault() {
		return plugin;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		IPreferenceStore store = getPreferenceStore();
		store.setDefault("recognizerURL", "rtsp://localhost:5554/media/recognizer");
		store.setDefault("synthesizerURL", "rtsp://localhost:5554/media/synthesizer");
		store.setDefault("locale", "en_US");
		store.setDefault("compressionFormat", 0);
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * The TTS voice preferred for the locale: the preference "ttsVoice.<locale>", else "default".
	 */
	public static Voice getTTSVoicePreference(Locale locale) {
		String name = null;
		if (plugin != null) {
			name = plugin.getPreferenceStore().getString("ttsVoice." + locale);
		}
		return new Voice((name == null || name.length() == 0) ? "default" : name);
	}

	/** A TTS voice, known by its name. */
	public static class Voice {
		private String name;

		public Voice(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
