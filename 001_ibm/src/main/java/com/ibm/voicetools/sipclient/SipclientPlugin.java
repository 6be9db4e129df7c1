package com.ibm.voicetools.sipclient;

import com.ibm.voice.server.sip.phone.SIPPhone;

import java.io.InputStream;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class SipclientPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static SipclientPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;

	static SIPPhone sipPhone = null;
	/**
	 * The constructor.
	 */
	public SipclientPlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.sipclient.SipclientPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		System.out.println(">>SipPhone::Start");
		sipPhone = new SIPPhone();

		super.start(context);

	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println(">>SipPhone::Stop");
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static SipclientPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = SipclientPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public static void prt(String  s) {
		try {
			String val = getOptionFileSetting("debugmessages");
			if ((val != null) && (val.equals("true")))
				System.out.println(s);
		}
		catch (Exception e1) {
		}
	}
	
	public static void prt(char  c) {
		try {
			String val = getOptionFileSetting("debugmessages");
			if ((val != null) && (val.equals("true")))
				System.out.println(c);
		}
		catch (Exception e1) {
		}
	}

	public static SIPPhone getSipPhone() {
		return sipPhone;
	}
	
	private static String getOptionFileSetting(String optionKey) {
		if (optionKey == null) return null;
		return Platform.getDebugOption("com.ibm.voicetools.sipclient/debug/" + optionKey);
	}

	public static InputStream getStreamFromProperties(String name) {
		try {
			URL url = Platform.find( Platform.getBundle("com.ibm.voicetools.sipclient"), new Path("/"+name) );

			if (url != null) {
				return url.openStream();
			}
			else {
				return null;
			}
		} catch (Exception ee) {
			return null;
		}
	}
}
