package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLConditionBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLVariableBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLConditionBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLLineBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLNewFileBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLVariableBreakpoint;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.osgi.framework.BundleContext;

public class VoiceXMLDebugModelPlugin extends Plugin implements IPropertyChangeListener, ILaunchListener {

	/**
	 * The shared instance.
	 */
	private static VoiceXMLDebugModelPlugin fgPlugin;
	
	
	// the debug target
	private VoiceXMLDebugTarget debugTarget = null;
	
	private boolean fShutDownInProgress = false;
	
	private ArrayList launchList = new ArrayList(4);

	public static final int INTERNAL_ERROR = 150;
	
	private boolean fTrace = false;
	
	private boolean fAllowMultipleLaunches = false;

	public boolean isTraceMode() {
		return fTrace;
	}
	
	public static void logTraceMessage(String message) {
		if (getDefault().isTraceMode()) {

			IStatus status = new Status(IStatus.INFO, getUniqueIdentifier(), INTERNAL_ERROR, message, null);
			getDefault().getLog().log(status);
		}
	}
	

	
	/** 
	 * Constructor
	 */
	public VoiceXMLDebugModelPlugin() {
		super();
		fgPlugin = this; 
		loadOptions();
		fAllowMultipleLaunches = getOption("ALLOW_MULTIPLE_LAUNCHES", "0").equals("1");
		if (fAllowMultipleLaunches)
			return;
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		for (int i = 0; i < launches.length; i++) {
			launchAdded(launches[i]);
		}
	}

	/** 
	 * Returns the shared instance.
	 */
	public static VoiceXMLDebugModelPlugin getDefault() {
		return fgPlugin;
	}
	
	/** 
	 * Returns the unique idenifier
	 */
	public static String getUniqueIdentifier() {
		return "com.ibm.voicetools.debug.vxml.model";
	}
	
	/** 
	 * General logging method
	 * 	 
	 * @param e the throwable to log
	 */
	public static void log(Throwable e) {
		// transform DebugExceptions to unpackage the status
		Throwable unpackaged= e;
		if (e instanceof DebugException) {
			IStatus status= ((DebugException) e).getStatus();
			if (status.getException() != null) {
				unpackaged= status.getException();
			}
		}
		IStatus status= new Status(IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR, "Internal error logged from JDI Debug: ", unpackaged);
		log(status); //$NON-NLS-1$
	}

	/** 
	 * Log a debug message
	 * 	 
	 * @param message the message to log
	 */
	public static void logDebugMessage(String message) {
		if (getDefault().isDebugging()) {
			log(new Status(IStatus.INFO, getUniqueIdentifier(), INTERNAL_ERROR, "Debug Message: " + message, null));
		}
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}
	
	/** 
	 * Not used as of this time
	 */
	public void propertyChange(PropertyChangeEvent event) {

	}

	/** 
	 * Create a Breakpoint
	 * 	 
	 * @param resource--
	 * @param uri-------
	 * @param line-------
	 * @param charStart--
	 * @param charEnd----
	 * @param hitCount---
	 * @param register---
	 * @param attributes-
	 * @return
	 */
	public static VoiceXMLLineBreakpoint createLineBreakpoint(IResource resource, String uri, int line, int charStart,
			int charEnd, int hitCount, boolean register, Map attributes) throws CoreException {

		if (attributes == null) {
			attributes = new HashMap(10);
		}

		return new VoiceXMLLineBreakpoint(resource, uri, line, charStart, charEnd, hitCount, register, attributes);

	}
	
	public static IVoiceXMLConditionBreakpoint createConditionBreakpoint(IResource resource,  Map attributes)
		 throws CoreException 
	{

		if (attributes == null) {
			attributes = new HashMap(10);
		}

		return new VoiceXMLConditionBreakpoint(resource, attributes);

	}
	
	public static IVoiceXMLVariableBreakpoint createVariableBreakpoint(IResource resource,  Map attributes)
		 throws CoreException 
	{

		if (attributes == null) {
			attributes = new HashMap(10);
		}

		return new VoiceXMLVariableBreakpoint(resource, attributes);

	}	
	
	public static VoiceXMLNewFileBreakpoint createNewFileBreakpoint(IResource resource, boolean register, Map attributes)
			throws CoreException {

		if (attributes == null) {
			attributes = new HashMap(10);
		}

		return new VoiceXMLNewFileBreakpoint(resource, register, attributes);

	}	
	
	/** 
	 * Source retrieval from the browser is not supported.
	 * 	 
	 * @return always null
	 */	
	public InputStream getSourceFromBrowser() throws DebugException {

		java.io.InputStream location = null;
		return location;
	}

	
	/** 
	 * Does the breakpoint exist in our Model
	 * 	 
	 * @param resource---the document of the breakpoint
	 * @param line---
	 * @return the existing line breakpoint, or null
	 */	
	public static VoiceXMLLineBreakpoint lineBreakpointExists(IResource resource, int line) throws CoreException {

		String pluginId = getUniqueIdentifier();
		String markerType = VoiceXMLLineBreakpoint.getMarkerType();

		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint[] breakpoints = breakpointManager.getBreakpoints(pluginId);

		for (int i = 0; i < breakpoints.length; i++) {
			if (breakpoints[i] instanceof VoiceXMLLineBreakpoint) {
				VoiceXMLLineBreakpoint existingBreakpoint = (VoiceXMLLineBreakpoint) breakpoints[i];
				if ((existingBreakpoint.getMarker().getType().equals(markerType)
						&& existingBreakpoint.getMarker().getResource().equals(resource)
						&& existingBreakpoint.getLineNumber() == line)) {
					return existingBreakpoint;
				}
			}
		}
		return null;
		
	}
	
	/** 
	 * Primitive way of turning on/off debug messages -
	 * 	 
	 * @param ClassName--
	 */	
	public static void debugMsg(String ClassName) {
		
		try{

			String optionToCheck = "debug";
			String filetocheck = "debugmessages";
			
			String sDebugSet = VoiceXMLDebugModelPlugin.getOptionFileSetting(optionToCheck, filetocheck);
			
			if (sDebugSet != null && sDebugSet.equals("true")){
				System.out.println(ClassName);
			}
	
		}
		catch (Exception e){
			// continue
		}		
	}
	
	/** 
	 * Get the set value for the debug option setting of this plug-in
	 * 	 
	 * @param sOption  -- the section where the setting is located
	 * @param sSetting -- the line name/value
	 * @return String
	 */	
	public static String getOptionFileSetting(String sOption, String sSetting) {

		String sSetting_return = null;
		
		if (sOption != null && sSetting != null){
			String sDebugOption = "com.ibm.voicetools.debug.vxml.model/"+ sOption + "/" + sSetting;
			sSetting_return = Platform.getDebugOption(sDebugOption);
		}
		
		return sSetting_return;
	}
	
	/** 
	 * Primitive way of turning on/off debug messages -
	 */	
	public static void printStackTrace() {
				
		try{

			String optionToCheck = "debug";
			String filetocheck = "debugmessages";
			
			String sDebugSet = VoiceXMLDebugModelPlugin.getOptionFileSetting(optionToCheck, filetocheck);
			
			if (sDebugSet != null && sDebugSet.equals("true")){

				try {
					throwDebugException("Debug Stack Trace...", 0, null);
				} catch (DebugException e1) {
					e1.printStackTrace();
				}
			}
	
		}
		catch (Exception e){
			// continue
		}		

}

	/** 
	 * getDebugTarget
	 * 	 
	 * @return
	 */	
	public VoiceXMLDebugTarget getDebugTarget() {
		return debugTarget;
	}

	/** 
	 * setDebugTarget
	 */	
	public void setDebugTarget(VoiceXMLDebugTarget debugTarget) {
		this.debugTarget = debugTarget;
	}

	
	/** 
	 * When the Plug-in is stopped
	 * 	 
	 * @param context--
	 */	
	public void stop(BundleContext context) throws CoreException {
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
		fShutDownInProgress = true;
		
		IDebugTarget target = getDebugTarget();
		if (target != null) {
			try {
				target.terminate();
			} catch (DebugException e) {
				log(e);
			}
		}
		
		try{
			super.stop(context);
		}
		catch (Exception e){
			// Can't do anything - continue
		}
	}
	
	/** 
	 * When the Plug-in is shutting down
	 * 	 
	 * @return
	 */	
	public boolean isShuttingDown() {
		return fShutDownInProgress;
	}
	
	/** 
	 * Simple funtion to throw a Debug Exception
	 * 	 
	 * @param message -- further description
	 * @param code-- - internal code
	 * @param exception -- the thrown exception
	 */	
	public static void throwDebugException(String message, int code, Throwable exception) 
		throws DebugException {
		IStatus status = new Status(IStatus.ERROR, getUniqueIdentifier(), code,
										   message, exception);
		throw new DebugException(status);
	}
	
	/** 
	 * Get the set value for the option setting in the Plugin property file
	 * This is set in the plugin.options
	 *  	 
	 * @param key ---- the line name/value
	 * @param defaultValue-the value used when the key is not set
	 * @return String
	 */		
	public String getOption(String key, String defaultValue) {
		HashMap map = loadOptions();

		String value = null;

		if (map.containsKey(key))
			value = (String) map.get(key);
		else
			value = defaultValue;

		return (value == null ? null : new String(value));
	}
	
	/** 
	 * Loads the plugins options into a Map
	 *  	 	 
	 * @return Map
	 */		
	private HashMap loadOptions() {

		HashMap map = new HashMap(10);

		try {

			URL resolved = null;
			String name = "platform:/plugin/" + getUniqueIdentifier() + "/plugin.options";

			URL url = new URL(name);
			resolved = Platform.resolve(url);

			if (resolved != null && resolved.getProtocol().equals("file")) {

				resolved.getFile().replace('/', File.separatorChar);

				Properties properties = new Properties();

				InputStream input = resolved.openStream();
				try {
					properties.load(input);
				} finally {
					input.close();
				}


				Enumeration propertynames = properties.propertyNames();
				while (propertynames.hasMoreElements()) {
					String key1 = (String) propertynames.nextElement();
					map.put(key1, properties.getProperty(key1));
				}

			}

		} catch (Exception e) {

		}

		return map;
	}
	
	public void launchAdded(ILaunch launch) {
		try{			
			ILaunchConfiguration lc = launch.getLaunchConfiguration();
			if (lc != null){
					Object[] launches = launchList.toArray(new Object [launchList.size()]); 
					for(int i = 0; i<launches.length; i++){
						ILaunch curLaunch = (ILaunch)launches[i];
						ILaunchConfiguration curLaunchConfig = curLaunch.getLaunchConfiguration();
						if(curLaunchConfig != null &&
						   (isVoiceXMLLaunchConfigType(curLaunchConfig) ||
						   isVoiceXMLJavaServerPageLaunchConfigType(curLaunchConfig))) {
							if(curLaunch.canTerminate())
							  curLaunch.terminate();
							if(curLaunchConfig.contentsEqual(lc)) {
								DebugPlugin.getDefault().getLaunchManager().removeLaunch(curLaunch);
							}							
						}
					}					
			} 
			launchList.add(launch);
		}
		catch (CoreException e){
			e.printStackTrace();
		}
	}
	
	protected boolean isVoiceXMLLaunchConfigType(ILaunchConfiguration launchConfig){
		boolean returnval = false;
		try {
			returnval = "com.ibm.voicetools.debug.vxml.launcher.voiceXMLConfig".equals(launchConfig.getType().getIdentifier());
		} catch (CoreException e) {			
			e.printStackTrace();
		}
		return returnval;
	}
	
	protected boolean isVoiceXMLJavaServerPageLaunchConfigType(ILaunchConfiguration launchConfig){
		boolean returnval = false;
		try {
			returnval = "com.ibm.voicetools.debug.vxml.launcher.voiceXMLJavaServerPageConfig".equals(launchConfig.getType().getIdentifier());
		} catch (CoreException e) {			
			e.printStackTrace();
		}
		return returnval;		
	}	
	
	public void launchChanged(ILaunch launch) {
	}
	
	public void launchRemoved(ILaunch launch) {
		launchList.remove(launch);
	}
	
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	/**
	 * Fires the given debug event.
	 * 
	 * @param event
	 *            the event to fire
	 */
	protected static void fireEvent(DebugEvent event) {
		DebugEvent[] events = new DebugEvent[1];
		events[0] = event;
		DebugPlugin.getDefault().fireDebugEventSet(events);
	}
	/**
	 * Fires a model specific event for the given source element, with the
	 * given detail and data.
	 * 
	 * @param source
	 *            the source of the event
	 * @param detail
	 *            event detail code
	 * @param data
	 *            data associated with a custom event
	 */
	public static void fireCustomEvent(Object source, int detail, Object data) {
		DebugEvent event = new DebugEvent(source, DebugEvent.MODEL_SPECIFIC, detail);
		event.setData(data);
		fireEvent(event);
	}
}
