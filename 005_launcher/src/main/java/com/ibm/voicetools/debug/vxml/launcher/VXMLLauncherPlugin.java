package com.ibm.voicetools.debug.vxml.launcher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class VXMLLauncherPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static VXMLLauncherPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public VXMLLauncherPlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.debug.vxml.launcher.VXMLLauncherPlugin");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		
        loadOptions();        
	}

	/**
	 * Returns the shared instance.
	 */
	public static VXMLLauncherPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault().getResourceBundle();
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
	
	static public String getUniqueIdentifier() {
		if (getDefault() == null) {
			// If the default instance is not yet initialized,
			return ("com.ibm.voicetools.debug.vxml.launcher");
		}
		return getDefault().getBundle().getSymbolicName();
	}
	public static void debugMsg(String msg) {
		try {

			String settingString =
				getOptionFileSetting( 
					"debugmessages" );

			if (settingString == null
				|| (!settingString.equals("true"))) {
				return;
			}
			System.out.println(msg);
		}
		catch (Exception e) {
		}
	
	}
	
	private static String getOptionFileSetting(String optionName) {
		if (optionName == null) {
			return null;
		} else {
			return Platform.getDebugOption("com.ibm.voicetools.debug.vxml.launcher/debug/" + optionName);
		}
	}
		
	public void stop(BundleContext context) throws CoreException {
		try{
			super.stop(context);
		}catch (Exception e){
		}
	}
	
	public void start(BundleContext context) throws CoreException {
		//this method starts the plugin up.
		try{		
			super.start(context);
		}catch (Exception e){
			throw new CoreException(new Status(IStatus.ERROR, getUniqueIdentifier(), 0, "Unable to start plug-in", e));
		}
	}
	
	protected ILaunchConfigurationType getVXMLLaunchConfigType(){
		
		ILaunchManager lm =
			DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType lct =
			lm.getLaunchConfigurationType(
				IVXMLLaunchConfigConstants.ID_VOICEXML_CONFIG);
				return lct;
	}
	
	public static boolean isConfigRunning(){
			return false;
	}
	
	/**
	 * Returns the active workbench window
	 * 
	 * @return the active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns the active workbench page or <code>null</code> if none.
	 * 
	 * @return the active workbench page
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow w = getActiveWorkbenchWindow();
		if (w != null) {
			return w.getActivePage();
		}
		return null;
	}

	/**
	 * Returns the active workbench shell or <code>null</code> if none
	 * 
	 * @return the active workbench shell
	 */
	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		return null;
	}

    public String getOption(String optionName, String optionDefault)
    {
        HashMap hash = loadOptions();
        String value = null;
        
        if (hash.containsKey(optionName))
            value = (String)hash.get(optionName);
        else
            value = optionDefault;
            
        if (value == null)
            return null;
            
        return new String(value);
    }
    
    private HashMap loadOptions()
    {
        HashMap hash = new HashMap(10);
        try
        {
            String optionsFile = null;
            String urlString = "platform:/plugin/" + getUniqueIdentifier() + "/plugin.options";

            // get the URL of the plugin.options file in this plugin
            URL url = new URL(urlString);
            url = Platform.resolve(url);
            
            // only read it when it resolves to a local file
            if (url != null && url.getProtocol().equals("file"))
            {
                optionsFile = url.getFile();
                optionsFile = optionsFile.replace('/', File.separatorChar);
    
                // read the options into Properties
                Properties options = new Properties();
                InputStream is = url.openStream();
                try {
                    options.load(is);
                } finally {
                    is.close();
                }
            
                // store the property names and values in hash
                Enumeration names = options.propertyNames();
                while (names.hasMoreElements())
                {
                    String name = (String)names.nextElement();
                    hash.put(name, options.getProperty(name));
                }
            }
        } catch (Exception x) {};
        
        return hash;
    }
}
