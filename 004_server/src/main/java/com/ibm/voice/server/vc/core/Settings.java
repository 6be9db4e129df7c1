/*
 * Holds process-wide configuration in a static map keyed by property name. The static initializer
 * fills the map in a fixed order: defaults first, then WVX configuration values, then system
 * properties. Each later source replaces only keys that are already present. Finally
 * optimizeSettings turns the audio plugin's locale string into a Locale. Callers read through the
 * static accessors, which return the raw object or parse it as a boolean, an int or a duration in
 * milliseconds. Parsed durations are cached back into the map.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.common.config.ConfigComponentService;
import com.ibm.voice.server.common.config.ConfigError;
import com.ibm.voice.server.common.config.ConfigFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

final class Settings
	implements SettingsConstants {

	// ------ Constants --------------------------------------------------
	private final static String CLASS_NAME = "Settings";

	// ------ Accessors --------------------------------------------------
	final static String get(String setting) {
		// Casts to String, so it throws ClassCastException for a key whose value has been replaced
		// by a Long or a Locale; use getAsObject for those keys. An unknown key gives null.
		return (String) settings.get(setting);
	}

	final static Object getAsObject(String setting) {
		return settings.get(setting);
	}

	final static Boolean getAsBoolean(String setting) {
		// Yields true only when the value equals true, ignoring case; a missing key gives false.
		return new Boolean(get(setting));
	}

	final static int getAsInt(String setting) {
		// Throws NumberFormatException when the value is missing or is not an integer, for example
		// a duration such as 10s.
		return Integer.parseInt(get(setting));
	}

	final static long getAsLongDurationValue(String setting) {
		long value=-1;

		Object valobj = getAsObject(setting);
		// A missing key leaves valobj null, so this line throws NullPointerException.
		Class vc = valobj.getClass();

		// parsed durations are cached back into the map as Long
		if (vc == (longClass != null ? longClass : (longClass = java.lang.Long.class))) {
			value = ((Long)valobj).longValue();
		} else {
			String valstr = (String) valobj;
			// Example: 10s parses to 10000 and is stored as Long 10000, so later calls skip
			// parsing.
			value = getDurationValue(valstr);
			settings.put(setting, new Long(value));
		}

		return value;
	}

	final static int getDurationValue(String value)
		throws IllegalArgumentException {

		// -999 is returned only for a null value; every non-null input either parses or throws
		// IllegalArgumentException.
		int iv = -999;
		if(value!=null) {
			String time = null;
			try {
				// The ms suffix must be tested before s, because 500ms also ends with s. Taking
				// the s branch would leave 500m, which fails to parse.
				if (value.endsWith("ms")) {
					time = value.substring(0,value.length()-2);
					// Fractions are truncated toward zero, so 2.7ms gives 2. An empty number such
					// as a bare ms fails in parseFloat before the digit check runs.
					iv = (int) Float.parseFloat(time);

					// Float.parseFloat also accepts forms such as 5. or 5f, so the last character
					// is checked separately and must be a digit.
					char c = time.charAt(time.length()-1);
					if(!Character.isDigit(c)) {
						throw new IllegalArgumentException("invalid time value:" + value);
					}

				} else if(value.endsWith("s")) {
					time = value.substring(0,value.length()-1);
					// Seconds are scaled before truncation, so 1.5s gives 1500. A value too large
					// for an int saturates at Integer.MAX_VALUE.
					iv = (int) (Float.parseFloat(time)*1000);
					
					char c = time.charAt(time.length()-1);
					if(!Character.isDigit(c)) {
						throw new IllegalArgumentException("invalid time value:" + value);
					}

				} else {
					throw new IllegalArgumentException(
						"invalid time value, value must end with 's' or 'ms':"
						+ value);
				}

			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("invalid time value:" + value);
			}

			// Rejects negative inputs such as -1s, which parse without error.
			if (iv < 0) {
				throw new IllegalArgumentException(
					"invalid time value, value must be non-negative:"
					+ value);
			}
		}
		return iv;
	}

	// ------ Private Methods --------------------------------------------
	private final static void optimizeSettings() {

		String value = null;
		// Builds the locale key from the configured plugin class name; with the defaults this is
		// the AudServiceImpl locale key, whose value is en-US.
		String pluginvalue = (String) settings.get("com.ibm.voice.server.vc.audioplugin");
		pluginvalue = pluginvalue + ".locale";
		value = (String) settings.get(pluginvalue);
		if (value != null) {
			// Expects a five-character form such as en-US: characters 0-1 become the language and
			// characters 3-4 the country. A shorter string throws StringIndexOutOfBoundsException.
			// The stored value is then a Locale, not a String.
			settings.put(pluginvalue, new Locale(value.substring(0,2),value.substring(3,5)));
		}
	}

	/*
	 * load the system settings into the HashMap.
	 */
	private final static void loadSystemSettings() {

		Iterator keyIter = settings.keySet().iterator();
		String key = null;
		String value = null;
			
		while (keyIter.hasNext()) {
			key = (String) keyIter.next();
			// Only keys already in the map are checked, so other system properties are ignored.
			// Because put only replaces existing values, the key iterator stays valid.
			value = System.getProperty(key);

			if (value != null) {
				settings.put(key, value);
			}
		}
	}

	/*
	 * load the WVX configuration settings into the HashMap.
	 */
	private final static void loadWvxSettings() {

		final String methodName = "loadWvxSettings";

		try {

			// Any failure is logged and the map keeps its earlier values, so startup goes on with
			// the defaults.
			ConfigComponentService cfg = ConfigFactory.getConfigComponent("WVX_CONFIG");

			Iterator keyIter = settings.keySet().iterator();
			String key = null;
			String value = null;
			
			while(keyIter.hasNext()) {
				key = (String) keyIter.next();
				value = cfg.get(key);

				if (value != null) {
					settings.put(key, value);
				}
			}

		} catch (ConfigError configError) {
			MRCPContext.LOGGER.textMessage(null, 2L, CLASS_NAME, methodName, configError.getMessage());
		} catch (Exception e) {
			MRCPContext.LOGGER.exception(null, 4L, CLASS_NAME, methodName, e);
		}
	}

	/*
	 * load the vcp.properties settings into the HashMap.
	 */
	private final static void loadPropertySettings() {

		Class settingsType = (settingsClass != null) ? settingsClass : (settingsClass = Settings.class);
		ClassLoader loader = settingsType.getClassLoader();
		final String fullName = "vcp.properties";

		InputStream stream = loader.getResourceAsStream(fullName);
		Properties config = new Properties();
		final String methodName = "loadPropertySettings";

		if (stream != null) {

			try {

				config.load(stream);

				// get the keys
				Enumeration keys = config.keys();
				String key = null;
				String value = null;
				
				while(keys.hasMoreElements()) {
					key = (String) keys.nextElement();
					value = config.getProperty(key);
					settings.put(key, value);
				}

			} catch (IOException ioe) {
				MRCPContext.LOGGER.exception(null, 2L, CLASS_NAME, methodName, ioe);
			} finally {
				try {
					stream.close();
				} catch(IOException ioe) {
					//ignore
				}
			}
		}
	}

	/*
	 * load the settings with default values.
	 */
	private final static void loadDefaultSettings() {

		/*
		 * MRCPuris
		 */
		settings.put("com.ibm.voice.server.vc.mrcpuri.tts", "rtsp://127.0.0.1/media/synthesizer");
		settings.put("com.ibm.voice.server.vc.mrcpuri.asr", "rtsp://127.0.0.1/media/recognizer");

		/*
		 * Others
		 */
		settings.put("com.ibm.voice.server.vc.recordcache", "/tmp/vxmlrecordcache/");
		settings.put("com.ibm.voice.server.vc.vxml.bargeintype", "speech");
		// These vxml timeouts are plain numbers that getAsInt can parse but getDurationValue
		// rejects. Entries ending in s or ms suit getAsLongDurationValue.
		settings.put("com.ibm.voice.server.vc.vxml.interdigittimeout", "5000");
		settings.put("com.ibm.voice.server.vc.vxml.completetimeout", "500");
		settings.put("com.ibm.voice.server.vc.vxml.incompletetimeout", "1000");
		settings.put("com.ibm.voice.server.vc.vxml.maxspeechtimeout", "10000");
		settings.put("com.ibm.voice.server.vc.vxml.timeout", "7000");
		settings.put("com.ibm.voice.server.vc.vxml.record.maxtime", "10s");
		settings.put("com.ibm.voice.server.vc.vxml.record.finalsilence", "5s");
		settings.put("com.ibm.voice.server.vc.vxml.transfer.connecttimeout", "10s");
		settings.put("com.ibm.voice.server.vc.vxml.record.mediatype", "audio/basic");
		settings.put("com.ibm.voice.server.vc.rspcomp", "300000ms");
		settings.put("com.ibm.voice.server.vc.charset", "UTF-8");
		settings.put("com.ibm.voice.server.vc.codec", "0");
		settings.put("com.ibm.voice.server.vc.audioplugin", "com.ibm.voice.server.vc.core.AudServiceImpl");
		// optimizeSettings later turns the entry for the configured plugin into a Locale.
		settings.put("com.ibm.voice.server.vc.core.AudServiceImpl.locale","en-US");
		settings.put("com.ibm.voice.server.vc.core.PoorMansAudServiceImpl.locale", "en-US");

	}


	// ------ Private Data -----------------------------------------------
	private final static HashMap settings = new HashMap(21);

	/**
	 * longClass is set to Long.class on first use in getAsLongDurationValue and reused afterwards.
	 */
	static Class longClass;
	static Class settingsClass;

	// ------ Static Initializer -----------------------------------------
	static {
		/**
		 * Every known setting gets a default first
		 */
		loadDefaultSettings();
		/**
		 * Values from the WVX configuration override the defaults
		 */
		loadWvxSettings();
		/**
		 * System properties override the previous values
		 */
		loadSystemSettings();
		/**
		 * If it takes too long to load value, then performing
		 *   post load caching can be done here
		 */
		optimizeSettings();
		/**
		 * Log the settings for reference
		 */
		MRCPContext.LOGGER.textMessage(null, 1L, CLASS_NAME, "static <init>", settings.toString());
	}

} // class Settings
