/*
 * Plugin singleton that serves localized strings, reads optional key/value settings from the
 * plugin's plugin.options file, and rewrites the voice server and VoiceXML property files under
 * the install base path. The constructor stores itself as the shared instance before loading the
 * bundle, so getDefault and getResourceString work from then on. updateWVSProperties and
 * updateWVXProperties take values from the MRCP engine preference store through getWVSPreferences,
 * load each file with the layout-keeping Properties, change entries and write a file back only
 * when isDirty reports a real change. A WASAdminClient obtained at construction is stopped and
 * disposed in stop.
 */
package com.ibm.voicetools.debug.vxml.runtime;

import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class RuntimePlugin extends AbstractUIPlugin {
	//The shared instance.
	private static RuntimePlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;	
	
	private HashMap options = new HashMap(10);
	private String baseInstallPath = null;
	/**
	 * Obtained in the constructor; stop uses it to shut down the voice server before disposing it.
	 */
	private WASAdminClient wac = null;

	/**
	 * The constructor.
	 */
	public RuntimePlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.debug.vxml.runtime.RuntimePluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		loadOptions();
		wac = WASAdminClient.getInstance();
	}

	/**
	 * Returns the plug-in identifier.
	 */
	public static String getUniqueIdentifier() {
		return "com.ibm.voicetools.debug.vxml.runtime";
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		try {
			// Failures are swallowed so that dispose below still runs during shutdown.
			wac.stopVoiceServer();
		} catch (Exception e) { }
		wac.dispose();
	}

	/**
	 * Returns the shared instance.
	 */
	public static RuntimePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the message for the given key, or the key itself if none is found.
	 */
	public static String getResourceString(String resourceKey) {
		ResourceBundle bundle= getDefault().getResourceBundle();
		try {
			// With no bundle loaded, or no entry for the key, the key itself is returned, so
			// callers always get a non-null string for a non-null key.
			return (bundle != null ? bundle.getString(resourceKey) : resourceKey);
		} catch (MissingResourceException e) {
			return resourceKey;
		}
	}		
	
	/**
	 * Returns a parameterized message for the given key.
	 * The message gets parameterized with the given argument string
	 * @param String resourceKey The bundle key
	 * @param String arg The parmeter
	 * @return String The Parameterized String
	 */
	public static String getFormattedString(String resourceKey, String arg) {
		return getFormattedString(resourceKey, new String[] {arg});
	}
	
	/**
	 * Returns a parameterized message for the given key.
	 * The message gets parameterized with the given argument strings
	 * @param String resourceKey The bundle key
	 * @param Object[] args The parmeters
	 * @return String The Parameterized String
	 */
	public static String getFormattedString(String resourceKey, Object[] args) {
		// Placeholders such as {0} in the bundle text are filled in order from args; a missing key
		// formats the key text itself.
		return MessageFormat.format(getResourceString(resourceKey), args);
	}

	/**
	 * Returns the resourceBundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public String getServerName() {
		return getOption("Server", WVXProperties.DEFAULT_SERVER_NAME);
	}

	public String getServerNode() {
		return getOption("Node", WVXProperties.DEFAULT_NODE_NAME);
	}

	public String getServerCell() {
		return getOption("Cell", WVXProperties.DEFAULT_CELL_NAME);
	}

	public String getOption(String key, String defaultValue) {
		// The options file is read again on every call, so edits to plugin.options are seen
		// without a restart.
		HashMap options = loadOptions();
		String value = null;
		if (options.containsKey(key)) {
			value = (String) options.get(key);
		} else {
			value = defaultValue;
		}
		if (value != null) {						
			value = new String(value);
		}
		return value;
	}
	
	private HashMap loadOptions() {
		Properties options = null;
		HashMap optMap = new HashMap(10);
		
		try {
			InputStream is = null;
			// Only a URL that resolves to the file protocol is read; any other protocol, a missing
			// file or any exception leaves the returned map empty.
			String filePath = "platform:/plugin/" + getUniqueIdentifier() + "/plugin.options";
			
			// Resolve the file depending on where we're running from
			URL url = Platform.resolve(new URL(filePath));
			if (url != null) {
				if (url.getProtocol().equals("file")) {
					url.getFile().replace('/', File.separatorChar);

					is = url.openStream();
					
					try {
						options = loadProperties(is);
						Enumeration e = options.propertyNames();
						while (e.hasMoreElements()) {
							String o = (String) e.nextElement();
							optMap.put(o, options.getProperty(o));
						}
					} catch (IOException ioe) {
						// Couldn't load properties from the file.
					} finally {
						// Closing here runs even when loading fails, before the outer catch
						// ignores any remaining error.
						is.close();
					}
				}
			}
		}
		catch (Exception e) {
			// options are optional; ignore any failure
		}
		return optMap;
	}
	
	public String getRationalBasePath() {
		String basePath = Platform.getInstallLocation().getURL().getPath();
		
		// a Windows URL path is /C:/...; a Unix path keeps its leading '/'
		if (basePath.charAt(0) == '/' && basePath.indexOf(':') == 2)
			basePath = basePath.substring(1);
		
		int ind = basePath.lastIndexOf("/eclipse");
		// Continuing the example, "/eclipse" is at index 8 of "C:/tools/eclipse/", giving
		// "C:/tools"; "/opt/eclipse/" gives "/opt". A match at index 0 is not cut.
		if (ind > 0)
			basePath = basePath.substring(0, ind);

		return basePath;
	}

	public Properties loadProperties(InputStream in)
					throws IOException {
		Properties pros=new Properties();
		// load buffers the raw bytes, which store later replays to keep comments and line order.
		pros.load(in);
		return pros;
	}

	public void storeProperties(OutputStream out, Properties pros)
					throws IOException {
		pros.store(out, null);
	}

	public Properties getProperties(String path) {
		Properties pros=null;
		// Returns null when the file is missing or cannot be read; callers test for null before
		// using the result.
		File file=new File(path);
		FileInputStream fileInputStream=null;

		try {
			fileInputStream=new FileInputStream(file);
			try {
				pros=loadProperties(fileInputStream);
				fileInputStream.close();
				fileInputStream=null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		return pros;
	}


	public void setProperties(String path, Properties pros) {
		new File(path);
		FileOutputStream fileOutputStream=null;
		try {
			fileOutputStream=new FileOutputStream(path);
			try {
				// Properties.store rewrites the lines of the originally loaded file, so the output
				// keeps its layout even though the path is truncated on opening.
				pros.store(fileOutputStream, null);
				fileOutputStream.close();
				fileOutputStream=null;
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} finally {
			// Set to null after a successful close, so this only closes a stream left open by a
			// failing store.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Method updateWVSProperties.
	 * Copy values from the WVS preferences to the WVS properties files.
	 */
	public void updateWVSProperties() {
		Map props = getWVSPreferences();
		
		// Copy the TTS Voice Name into the cwv.properties file
		String propertyFileName =
			getRationalBasePath()
				+ "/VoiceToolkit/WVS/config/cwv.properties";
		Properties pros =
			getProperties(
				propertyFileName);
		// An empty ttsVoice means the default voice was chosen in the preferences, and the file's
		// existing voice is then left alone.
		if (pros != null && props.get("ttsVoice") != null && ((String) props.get("ttsVoice")).length() > 0)
			pros.setProperty("com.ibm.voice.server.synth.default-voice",
			          (String) props.get("ttsVoice"));
			          
		// setProperty marks the set dirty only when a value actually changes, so an unchanged file
		// is not rewritten.
		if (pros != null && pros.isDirty()) {
			setProperties(propertyFileName, pros);
		}
		propertyFileName =
			getRationalBasePath()
				+ "/VoiceToolkit/WVS/config/.cwvs.properties";
		pros =
			getProperties(
				propertyFileName);
		String value= pros != null ? pros.getProperty("com.ibm.voice.server.common.httpserver") : null;
		if(value!=null && !value.endsWith("/"))
			pros.setProperty("com.ibm.voice.server.common.httpserver", value+"/");
		String base= pros != null ? pros.getProperty("com.ibm.voice.server.common.rrservletbase") : null;
		if(base!=null) {
			try {
				//replace port 80 with 9081
				base=base.replaceFirst(":80(?![0-9])", ":9081");
				pros.setProperty("com.ibm.voice.server.common.rrservletbase", base);
			} catch (Exception e) {
			}
		}
		if (pros != null && pros.isDirty()) {
			setProperties(propertyFileName, pros);
		}
		propertyFileName =
			getRationalBasePath()
				+ "/VoiceToolkit/WVS/config/.cwvp.properties";
		pros = getProperties(propertyFileName);
		if (pros == null)
			return;
		// The log roots are recomputed on every call from the WAS path and server name, but only
		// cause a write if they differ from the stored values.
		value = WASAdminClient.getInstance().getWAS51Path() + "/logs/" + getServerName() + "/";
		pros.setProperty("com.ibm.voice.server.common.was-log-root", value);
		pros.setProperty("com.ibm.voice.server.common.wvs-log-root", value + "CWV/");
		String initd = pros.getProperty("com.ibm.voicetools.properties.initialized");
		// The initialized marker makes these defaults apply once per file, so later manual edits
		// to the timeouts or languages survive.
		if (initd == null) {
			//initialize values on first call on this file
			pros.setProperty("com.ibm.voicetools.properties.initialized", "true");
			pros.setProperty("com.ibm.voice.server.synth.tts-init-timeout", "300000");
			pros.setProperty("com.ibm.voice.server.synth.tts-load-lexicon-timeout", "300000");
			pros.setProperty("com.ibm.voice.server.synth.tts-request-timeout", "10000");
			String value2=pros.getProperty("com.ibm.voice.server.recognizer.asr.languages");
			if(value2==null || value2.length()==0) {
				// Only fills the recognizer languages when the key is absent or empty, using a
				// voice data directory name found on disk.
				value2=getInstalledLanguage();
				if(value2!=null) {
					pros.setProperty("com.ibm.voice.server.recognizer.asr.languages", value2);
				}
			}
		}
		if (pros.isDirty()) {
			setProperties(propertyFileName, pros);
		}		
	}

	private HashMap getWVSPreferences() {
		HashMap prefs = new HashMap(10);
		
		// Put the preference store values in a hashMap
		IPreferenceStore pref = null;
		try {
			// If no preference store is available the NullPointerException leaves both URLs unset;
			// pref stays null, so the next block also fails at its first call and is skipped.
			pref = MRCPEnginesPlugin.getDefault().getPreferenceStore();
			prefs.put("recognizerURL", pref.getString("recognizerURL"));
			prefs.put("synthesizerURL", pref.getString("synthesizerURL"));
		}
		catch (NullPointerException e) {
			// preferences not available; leave the values unset
		}
		
		try {
			String newLocale = pref.getString("locale");
			prefs.put("locale", newLocale);			
				// The locale preference is split by position: "en_US" gives language "en" and
				// country "US".
				Locale locale =
						new Locale(
								newLocale.substring(0, 2),
								newLocale.substring(3, 5));
				String voice = MRCPEnginesPlugin.getTTSVoicePreference(locale).getName();
				// A voice whose name equals the bundle's DEFAULT_TTS_VOICE text is stored as the
				// empty string, which updateWVSProperties treats as no change.
				prefs.put("ttsVoice", (voice.equals(getResourceString("DEFAULT_TTS_VOICE")) ? "" : voice));
		}
		catch (NullPointerException e) {
			// preferences not available; leave the values unset
		}
		
		return prefs;
	}

	/**
	 * Method updateWVXProperties.
	 */
	public void updateWVXProperties() {
		Map props = getWVSPreferences();
		String propertyFileName =
			getRationalBasePath()
				+ "/VoiceToolkit/VXML/config/wvx.properties";
		File file=new File(propertyFileName);
		FileInputStream fileInputStream=null;
		FileOutputStream fileOutputStream=null;
		try {
			fileInputStream=new FileInputStream(file);
			try {
				Properties pros=loadProperties(fileInputStream);
	
				// The MRCP recognizer and synthesizer URIs are copied on every call, so the file
				// follows the current preferences.
				pros.setProperty("com.ibm.voice.server.vc.mrcpuri.asr",
					           (String) props.get("recognizerURL"));
				pros.setProperty("com.ibm.voice.server.vc.mrcpuri.tts",
					          (String) props.get("synthesizerURL"));
	
				//initialize values on first call on this file
				String initd=pros.getProperty("com.ibm.voicetools.properties.initialized");
				// These defaults are written only when the initialized marker is missing, and the
				// marker is set in the same pass so they are not forced again.
				if (initd==null) {
					pros.setProperty("com.ibm.voice.server.cc.baseuri", "http://localhost:9081/ccxml/");
					pros.setProperty("com.ibm.voice.server.cc.defaultapplication", "http://localhost:9081/ccxml/DefaultInboundCCXML.jsp?initialDocURI=http://localhost:9081/ccxml/DefaultVXML.jsp");
					pros.setProperty("com.ibm.vxi.intp.caching", "false");
					pros.setProperty("com.ibm.vxi.intp.debugmode", "true");
					pros.setProperty("com.ibm.vxi.intp.ppPreload", "1");
					pros.setProperty("com.ibm.vxi.intp.fetchthreads", "2");
					pros.setProperty("com.ibm.voice.server.vc.audioplugin", "com.ibm.voice.server.vc.core.AudServiceImpl");
					pros.setProperty("com.ibm.voicetools.properties.initialized", "true");
				}
				// The input stream is closed before the same path is opened for writing, which
				// truncates the file; store works from the bytes buffered at load time.
				fileInputStream.close();
				fileInputStream=null;	
				if (pros.isDirty()) {
					fileOutputStream=new FileOutputStream(propertyFileName);
					pros.store(fileOutputStream, null);
					fileOutputStream.close();
					fileOutputStream=null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	public String getInstalledLanguage() {
		String language = null;
		
		String ttsDataPath = getRationalBasePath() + "/VoiceToolkit/engines/IBM/ibmtts/voicedata";
		File root = new File(ttsDataPath);
		
		try {
			// listFiles gives null when the directory is missing; the resulting
			// NullPointerException is caught and null is returned.
			File[] contents = root.listFiles();
			
			for (int i = 0; i < contents.length; i++) {
				if (contents[i].isDirectory()) {
					String dir = contents[i].getPath();
					// Each subdirectory name overwrites the previous one, so the result is the
					// last directory in listing order, or null if there are none.
					language = dir.substring(dir.lastIndexOf(File.separatorChar) + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return language;
	}
}
