package com.ibm.voicetools.debug.vxml.ui;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class of the VoiceXML debugger's user interface.
 */
public class VXMLUIModelPlugin extends AbstractUIPlugin {

	// the id of the debug model whose elements this plug-in presents
	public static final String DEBUG_MODEL_ID = "com.ibm.voicetools.debug.vxml.model"; //$NON-NLS-1$

	public static final int INTERNAL_ERROR = 150;

	//The shared instance.
	private static VXMLUIModelPlugin plugin;

	private static ImageDescriptorRegistry fImageDescriptorRegistry;

	/**
	 * The constructor.
	 */
	public VXMLUIModelPlugin() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static VXMLUIModelPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the plug-in identifier.
	 */
	public static String getUniqueIdentifier() {
		return VoiceXMLUIConstants.PLUGIN_ID;
	}

	/**
	 * Returns the registry that caches the images of this plug-in's descriptors.
	 */
	public static ImageDescriptorRegistry getImageDescriptorRegistry() {
		if (fImageDescriptorRegistry == null) {
			fImageDescriptorRegistry = new ImageDescriptorRegistry();
		}
		return fImageDescriptorRegistry;
	}

	/**
	 * Logs an internal error.
	 */
	public static void log(Throwable e) {
		getDefault().getLog().log(new Status(IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR, "Internal error logged from VoiceXML Debug UI: ", e)); //$NON-NLS-1$
	}

	public static void debugMsg(String msg) {
		try {
			String settingString = Platform.getDebugOption(getUniqueIdentifier() + "/debug/debugmessages"); //$NON-NLS-1$
			if (settingString == null || (!settingString.equals("true"))) {
				return;
			}
			System.out.println(msg);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns the active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns the active workbench shell or <code>null</code> if none
	 */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		return null;
	}

	/**
	 * Returns whether the path names a VoiceXML document.
	 */
	public static boolean hasVoiceXMLExtension(String path) {
		return path != null && path.toLowerCase().endsWith(".vxml"); //$NON-NLS-1$
	}

	public String getOption(String optionName, String optionDefault) {
		HashMap hash = loadOptions();
		String value = null;

		if (hash.containsKey(optionName))
			value = (String)hash.get(optionName);
		else
			value = optionDefault;

		return value;
	}

	private HashMap loadOptions() {
		HashMap hash = new HashMap(10);
		try {
			String urlString = "platform:/plugin/" + getUniqueIdentifier() + "/plugin.options"; //$NON-NLS-1$ //$NON-NLS-2$

			// get the URL of the plugin.options file in this plugin
			URL url = new URL(urlString);
			url = Platform.resolve(url);

			// only read it when it resolves to a local file
			if (url != null && url.getProtocol().equals("file")) { //$NON-NLS-1$
				Properties options = new Properties();
				InputStream is = url.openStream();
				try {
					options.load(is);
				} finally {
					is.close();
				}

				Enumeration names = options.propertyNames();
				while (names.hasMoreElements()) {
					String name = (String)names.nextElement();
					hash.put(name, options.getProperty(name));
				}
			}
		} catch (Exception x) {};

		return hash;
	}
}
