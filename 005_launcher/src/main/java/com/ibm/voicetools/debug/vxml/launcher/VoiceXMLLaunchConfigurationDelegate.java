/*
 * Launches a VoiceXML session in the Eclipse debug framework. The launch method resolves the start
 * URL, clears old debug targets and, when the configured voice server address is loopback or this
 * host, checks the server through WASAdminClient. If the server's MRCP settings differ from the
 * MRCP engine preferences it offers a restart, and it starts the server when it is not running.
 * Stop and start run as Eclipse jobs that report completion to this delegate as their job-change
 * listener, while the launching thread polls a lock-guarded flag. It then builds a
 * VoiceXMLDebugTarget, optionally starts the proxy and places a simulator call, and adds the
 * target to the launch last.
 */
package com.ibm.voicetools.debug.vxml.launcher;

import com.ibm.voicetools.debug.vxml.launcher.sourcelookup.VoiceXMLSourceLocator;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget;
import com.ibm.voicetools.debug.vxml.proxy.IDebugProxy;
import com.ibm.voicetools.debug.vxml.runtime.RuntimePlugin;
import com.ibm.voicetools.debug.vxml.runtime.WASAdminClient;
import com.ibm.voicetools.debug.vxml.runtime.actions.StartVoiceServerAction;
import com.ibm.voicetools.debug.vxml.runtime.actions.StopVoiceServerAction;
import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;
import com.ibm.voicetools.ide.utilities.ToolsURIProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class VoiceXMLLaunchConfigurationDelegate implements ILaunchConfigurationDelegate,
															IJobChangeListener {
	/**
	 * Set by launch from getBrowserURLfromConfig, then passed to the proxy as its base document
	 * URI and written to the debug log.
	 */
	private String startURL = null;
	/**
	 * True only when the launch mode equals ILaunchManager.DEBUG_MODE; it forces the proxy to
	 * start and selects the "debug" rather than "live" toolkit mode.
	 */
	private boolean fDebugMode = false;
	private String speechScript = null;
	/**
	 * Handshake between the job thread and the launching thread: reset to false before each job is
	 * scheduled, set true by done(), and read and written under this object's lock.
	 */
	private boolean fServerJobFinished = false;
	/**
	 * Static so the anonymous Runnable run on the display thread can store the dialog answer; it
	 * is reset to false before the dialog, so when no shell is found no restart happens.
	 */
	public static boolean restart = false;



	public VoiceXMLLaunchConfigurationDelegate() {
		super();
	}

	/**
	 * @see ILaunchConfigurationDelegate#launch(ILaunchConfiguration, String, ILaunch, IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration,
		String mode,
		ILaunch launch,
		IProgressMonitor progress)
		throws CoreException {
	
		// The mode is compared with equals, so a null mode throws NullPointerException before
		// anything else runs.
		fDebugMode = mode.equals(ILaunchManager.DEBUG_MODE);
		// The URL is resolved first, so a bad file or URL aborts the launch with a CoreException
		// before the voice server is touched.
		startURL = getBrowserURLfromConfig(configuration);

		if (progress == null) {
			progress = new NullProgressMonitor();
		}
		progress.beginTask(
			VXMLLauncherPluginMessages.getString("Launching_Simulator_Environment"), //$NON-NLS-1$
			6);

		// Provide a source locator to the new launch configuration
		VoiceXMLSourceLocator voiceXMLSourceLocator = new VoiceXMLSourceLocator(configuration);
		// The source locator is attached before any target exists, so the target created later
		// already has it.
		launch.setSourceLocator(voiceXMLSourceLocator);

		progress.subTask(VXMLLauncherPluginMessages.getString("Initializing_Launch_Configuration")); //$NON-NLS-1$
		// we are only handling a single-target - clean up any other debug targets
		IDebugTarget[] targets = launch.getDebugTargets();
		// Each old target is terminated when it allows it and removed in every case, so the launch
		// ends up holding only the target added at the end.
		if (targets != null) {
			int length = targets.length;
			for (int i = 0; i < length; i++) {
				if (targets[i].canTerminate()) {
					targets[i].terminate();
				}
				launch.removeDebugTarget(targets[i]);
			}
		}

		// Determine the local host address, falling back to the loopback address
		String usageIPAddress = null;
		try {
			String ipaddr = InetAddress.getLocalHost().getHostAddress();
			usageIPAddress = ipaddr;
		} catch (UnknownHostException ex) {
			usageIPAddress = "127.0.0.1";
		}

		IProcess p = null;
		String tmpLocalIPAddress = null;

		String voiceServerIP = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_IP_ADDRESS", "127.0.0.1"); //$NON-NLS-1$
		int voiceServerPort = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_PORT", 5070); //$NON-NLS-1$
		// The server's status is checked, and the server may be restarted or started, only when
		// its address is loopback or this host; a remote server is left untouched.
		if ((voiceServerIP.equals("127.0.0.1")) ||
			(voiceServerIP.equals(usageIPAddress))) {
			// see whether the WVS is already running
			WASAdminClient WASClient = WASAdminClient.getInstance();
			int rc = WASClient.getServerStatus();

			progress.worked(1);
			if (rc == WASAdminClient.STARTED) {
				// A server that is already running but whose MRCP URIs differ from the preferences
				// leads to the restart question.
				if (!this.isMRCPPrefsCurrent())
				{
					// Show Mismatch dialog
					Shell windowShell = null;

					IWorkbenchWindow windows[] = null;

					// Any failure while finding the first workbench window, such as an empty
					// window array, is printed and leaves the shell null, which skips both the
					// dialog and the restart.
					try
					{
						IWorkbench workbench = PlatformUI.getWorkbench();
						windows = workbench.getWorkbenchWindows();
						IWorkbenchPage activePage = windows[0].getActivePage();
						windowShell = windows[0].getShell();
					}
					catch (Exception eOuter)
					{
						eOuter.printStackTrace();
					};

					final Shell shell = windowShell;
					restart = false;

					if (null != shell)
					{
						Display d = shell.getDisplay();
						Runnable r = new Runnable() {
							public void run() {
								String title=VXMLLauncherPluginMessages.getString("MRCP_Settings_Mismatch"); //$NON-NLS-1$
								String msg=VXMLLauncherPluginMessages.getString("Restart_Voice_Server"); //$NON-NLS-1$
								restart = MessageDialog.openQuestion(shell,title,msg);
							}
						};
						// syncExec runs the dialog on the UI thread and blocks this thread until
						// the user answers, so restart is set before it is tested below.
						d.syncExec(r);
					}

					if (restart)
					{
						Exception stopError = null;
						try
						{
							progress.subTask(VXMLLauncherPluginMessages.getString("Stopping_Voice_Server")); //$NON-NLS-1$
							// Cleared before scheduling so that completion of an earlier job
							// cannot end this wait early.
							fServerJobFinished = false;
							Job job =
								new StopVoiceServerAction(
										VXMLLauncherPluginMessages
												.getString("Stopping_Voice_Server")); //$NON-NLS-1$
							job.setUser(false);
							// Registering this delegate makes the job's completion call done(),
							// which ends the polling loop.
							job.addJobChangeListener(this);
							job.schedule();
							// The loop polls every 2.5 seconds; a cancel leaves the loop at once.
							int sleeptime = 2500;
							while (!isServerJobDone())
							{
								if (progress.isCanceled())
								{
									// STOP NOW
									break;
								} //if
								else
								{
									Thread.sleep(sleeptime);
								}
							} //while

						} // try
						catch(Exception eSver)
						{
							// Any exception from scheduling or sleeping is kept as the cause of
							// the error thrown if the server is not stopped.
							stopError = eSver;
						} //catch Exception eSver
						if (progress.isCanceled())
						{
							if (p != null)
							{
								p.terminate();
							} //if
							return;
						} // if (progress.isCanceled())
						// The status is queried again after the job because the job's own result
						// is not examined; anything other than STOPPED aborts the launch.
						rc = WASClient.getServerStatus();
						if (rc != WASAdminClient.STOPPED) {
							// throw an exception - we need the voice server stopped
							// before we can continue
							String msg = VXMLLauncherPluginMessages.getString("ERRORMSG_Unable_to_stop_voice_server"); //$NON-NLS-1$
							try
							{
								// The server log path is appended to the message; if building it
								// fails, that exception becomes the cause only when no earlier one
								// was kept.
								msg += (WASAdminClient.getInstance().getWAS51Path() + "/logs/" + //$NON-NLS-1$
										RuntimePlugin.getDefault().getServerName());
							}
							catch (Exception e)
							{
								e.printStackTrace();
								if (stopError == null)
								{
									stopError = e;
								}
							}
							IStatus status =
								new Status(
									IStatus.ERROR,
									VXMLLauncherPlugin.getUniqueIdentifier(),
									IStatus.ERROR,
									msg,
									stopError);

							throw new CoreException(status);
						} //if (rc != WASAdminClient.STOPPED)

					} // if (restart)
				} // if (!this.isMRCPPrefsCurrent())

			} // if (rc == WASAdminClient.STARTED)
			progress.worked(2);

			// This is reached after a successful restart stop or when the server was not running,
			// and in both cases the server is started; a running server whose settings match, or
			// one the user chose not to restart, is left as is.
			if (WASClient.getServerStatus() != WASAdminClient.STARTED) {
				// start the voice server and wait for the job to finish
				progress.subTask(VXMLLauncherPluginMessages.getString("Starting_Voice_Server")); //$NON-NLS-1$
				try {
					fServerJobFinished = false;
					Job job =
						new StartVoiceServerAction(
								VXMLLauncherPluginMessages
										.getString("Starting_Voice_Server")); //$NON-NLS-1$
					job.setUser(false);
					job.addJobChangeListener(this);
					job.schedule();

					int sleeptime = 2500;
					// poll until the job finishes or the launch is canceled
					while (!isServerJobDone())
					{
						if (progress.isCanceled())
						{
							// Canceling the launch here also cancels the start job before leaving
							// the loop.
							job.cancel();
							break;
						} //if
						else
						{
							Thread.sleep(sleeptime);
						}
					} //while
				} // try
				catch(Exception e)
				{
					// Exceptions are only printed; the status check below decides whether the
					// launch fails.
					e.printStackTrace();
				}

				// On cancel the status check is skipped and control reaches the cancel check after
				// this block, which returns.
				if (!progress.isCanceled())
				{
					rc = WASClient.getServerStatus();
					if (rc != WASAdminClient.STARTED) {
						// throw an exception - we need the WAS server started
						String msg = VXMLLauncherPluginMessages.getString("ERRORMSG_Unable_to_start_voice_server"); //$NON-NLS-1$

						try
						{
							msg += (WASAdminClient.getInstance().getWAS51Path() + "/logs/" + //$NON-NLS-1$
									RuntimePlugin.getDefault().getServerName());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						IStatus status =
							new Status(
								IStatus.ERROR,
								VXMLLauncherPlugin.getUniqueIdentifier(),
								IStatus.ERROR,
								msg,
								null);
						// Unlike the stop failure, this status carries no cause exception.
						throw new CoreException(status);
					} // if (rc != WASAdminClient.STARTED)
				} // if (!progress.isCanceled())
			} // if (WASClient.getServerStatus() != WASAdminClient.STARTED)
		} // if (voiceServerIP.equals("127.0.0.1"))

		// create VoiceXMLDebugTarget
		if (progress.isCanceled())
		{
			if (p != null)
			{
				p.terminate();
			} //if
			return;
		} // if (progress.isCanceled())
		// The target is created only once the server step has succeeded or been skipped;
		// break-on-new-file defaults to false.
		VoiceXMLDebugTarget target = new VoiceXMLDebugTarget(launch);

		target.setBreakOnNewFileProperty(
			configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", false) //$NON-NLS-1$
		);
		progress.worked(3);

		// start the proxy server if we are running in debug mode or a SIP proxy call is requested
		boolean startSIPProxy=configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_CALL_SIP_PROXY",true);//by default use proxy mode //$NON-NLS-1$
		// The proxy always runs in debug mode, and in run mode when ATTR_CALL_SIP_PROXY is true,
		// which is the default.
		if (fDebugMode || startSIPProxy)
		{
			progress.subTask(VXMLLauncherPluginMessages.getString("Configuring_VoiceXML_Proxy_Server")); //$NON-NLS-1$

			// get the VoiceXML Proxy Interface from the debug target
			IDebugProxy proxy = target.getProxy();

			String sipProxyIP = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_IP_ADDRESS", "127.0.0.1"); //$NON-NLS-1$
			if(sipProxyIP.equals("127.0.0.1"))sipProxyIP=usageIPAddress;
			int sipProxyPort =
				configuration.getAttribute(
					"com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_PORT", //$NON-NLS-1$
					5090);

			// allow global options to override the sip proxy
			String sipProxyIPOption =
				VXMLLauncherPlugin.getDefault().getOption(
					"PROXY_IP", //$NON-NLS-1$
					null);
			// The plugin options PROXY_IP and PROXY_PORT take precedence over the configuration
			// values.
			if (sipProxyIPOption != null) {
				sipProxyIP = sipProxyIPOption;
			}
			String sipProxyPortOption =
				VXMLLauncherPlugin.getDefault().getOption(
					"PROXY_PORT", //$NON-NLS-1$
					null);
			if (sipProxyPortOption != null) {
				// The option is parsed as a decimal integer; a non-numeric value throws
				// NumberFormatException, which is unchecked and escapes launch.
				sipProxyPort =
					new Integer(sipProxyPortOption).intValue();
			}

			// The proxy gets its own address, the voice server address, the start URL and the
			// toolkit mode before start() is called.
			proxy.setProxy(sipProxyIP, sipProxyPort);
			proxy.setServer(voiceServerIP, voiceServerPort );
			proxy.setBaseDocumentURI(startURL);
			String debugPort = "debug";
			if(!fDebugMode)debugPort="live";
			proxy.setToolkitMode(debugPort);
			progress.worked(4);

			progress.subTask(VXMLLauncherPluginMessages.getString("Starting_VoiceXML_Proxy_Server")); //$NON-NLS-1$
			proxy.start();
		}

		// instruct the simulator to display itself
		boolean autoCall = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_MAKECALL_ON_LAUNCH", true); //$NON-NLS-1$
		// ATTR_MAKECALL_ON_LAUNCH defaults to true; when it is false the simulator is not shown
		// and no call is made, but the target is still added.
		if (autoCall) {
			progress.subTask(VXMLLauncherPluginMessages.getString("Displaying_Simulator_Phone")); //$NON-NLS-1$
			progress.worked(5);
			target.displaySimView();

			// instruct the simulator to make the call
			if (fDebugMode || startSIPProxy)
			{
				// The subtask text reflects whether the call goes through the proxy, which the
				// same condition started above.
				progress.subTask(VXMLLauncherPluginMessages.getString("Placing_Call_To_Proxy_Server")); //$NON-NLS-1$
			} else {
				progress.subTask(VXMLLauncherPluginMessages.getString("Placing_Call_To_Voice_Server")); //$NON-NLS-1$
			}

			// The call is placed after displaySimView, once the simulator view is shown.
			target.makeCall();
			progress.worked(6);
		} // if (autoCall)

		// log the start URL
		VXMLLauncherPlugin.debugMsg(
			"Browser URL: " + this.startURL);  //$NON-NLS-1$

		// A cancel at this point returns before the target is added, so the launch holds no debug
		// target.
		if (progress.isCanceled())
		{
			if (p != null)
			{
				p.terminate();
			} //if
			return;
		} // if (progress.isCanceled())

		// The target is added only after the server, proxy and call steps have finished.
		launch.addDebugTarget(target);

		if (progress != null) {
			progress.done();
		}
		return;
	} //launch
    
    /**
     * Method getBrowserURLfromConfig.
     * @param configuration
     * @return String
     */
    protected String getBrowserURLfromConfig(ILaunchConfiguration configuration)
        throws CoreException 
    {
        // Returns the start URL as a string. In local mode VXML_SOURCE is a file name converted
        // with ToolsURIProcessor.encodeURIFromFilename; otherwise it is a URL that is encoded with
        // encodeURI and checked for syntax. Every failure becomes a CoreException with a localized
        // message.
        String newFilename = null;
        
		boolean fileExists = true;
		
		String fileField = null;

        String defaultFile = null;
        
        boolean localMode = true;
        
        try {
          	// MODE_LOCAL defaults to true, so a configuration without it is treated as naming a
          	// local file.
          	localMode = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", true); //$NON-NLS-1$
        	if (localMode) {
       			fileField = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", ""); //$NON-NLS-1$
        	}
        	else {
       			defaultFile = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", ""); //$NON-NLS-1$
        	}
        } catch (CoreException e) {
          	// A failure while reading the attributes is rethrown with a localized message and the
          	// original exception as its cause.
          	throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Error_reading_configuration_data"), e));                 //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        if (localMode) {
        	// check whether the field is null or blank
        	if (fileField == null || fileField.trim().length() == 0) {
           		// A missing or blank name, such as "   ", is rejected before any encoding is
           		// attempted.
           		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_Filename"), null));    //$NON-NLS-1$ //$NON-NLS-2$
        	}

        	try {
          		newFilename = ToolsURIProcessor.encodeURIFromFilename(fileField);
          		if (newFilename == null || newFilename.trim().length() == 0) {
 	          		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_Filename"), null));         //$NON-NLS-1$ //$NON-NLS-2$
         		}
       		} catch (NullPointerException e2) {
           		// A NullPointerException raised inside the encoder is reported as the same
           		// invalid-filename error.
           		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_Filename"), e2));             //$NON-NLS-1$ //$NON-NLS-2$
       		}
        }
        else {
       		// For "file:" URLs a stream is opened and closed at once only to prove the file is
       		// readable; a missing file gives IOException and the invalid-URL error. Other schemes
       		// are not opened.
       		if (defaultFile.startsWith("file:")) {
       			try {
       				URL url = new URL(defaultFile);
       				InputStream stream = url.openStream();
       				if (stream != null) {
       					stream.close();
       				}
       			} catch (MalformedURLException se) {
         			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_URL"), se));   //$NON-NLS-1$ //$NON-NLS-2$
         		} catch (IOException e2) {
         			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_URL"), e2));   //$NON-NLS-1$ //$NON-NLS-2$
         		}
       		}

       		newFilename=ToolsURIProcessor.encodeURI(defaultFile);

       		try {
       			// The URL object serves only to check the encoded string's syntax and is
       			// discarded.
       			URL url = new URL(newFilename);
       		} catch (MalformedURLException e) {
              		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_URL"), e));     //$NON-NLS-1$ //$NON-NLS-2$
           		}

       		if (newFilename == null || newFilename.trim().length() == 0) {
           		throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_URL"), null));           //$NON-NLS-1$ //$NON-NLS-2$
           	}
        }

        return newFilename;
    }

    /**
     * Method getSpeechScript.
     * @param configuration
     * @return String
     */
    protected String getSpeechScript(ILaunchConfiguration configuration) 
									throws CoreException 
    {
        // returns a null string if no script is to be used
        String scriptArg = null;
		
        try {
    		// A script is used only when MODE_SPEECH_INPUT equals 2; any other value, including
    		// the default 0, yields null.
    		boolean useScript = 
				configuration.getAttribute(
					"com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0) ==  //$NON-NLS-1$
								2;
			if (useScript) {
		        scriptArg = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_SPEECH_INPUT_FILE", (String) null); //$NON-NLS-1$
        		if (scriptArg != null) {
          			// strip surrounding whitespace from the script name
          			scriptArg = scriptArg.trim();
        		}
        	}
        } catch (CoreException e) {
          	// A read failure yields null instead of being thrown.
          	scriptArg = null;
        }

        return scriptArg;
    }
    
    /**
     * Method getSpeechInputMode.
     * @param configuration
     * @return int
     */
    protected int getSpeechInputMode(ILaunchConfiguration configuration)
    	throws CoreException 
    {
		int selectedMode = 0;
		
        try {
          	// Missing attribute and read failure both give mode 0.
          	selectedMode = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0); //$NON-NLS-1$
        } catch (CoreException e) {
          	selectedMode = 0;
        }

		return selectedMode;
    }    

	public String getScript() {
		return speechScript;
	}

	/**
	 * Reads the flag under the same lock that done() uses, so the polling thread sees the value
	 * written on the job thread.
	 */
	private boolean isServerJobDone()
	{
		boolean moveOn = false;
		synchronized (this)
		{
			moveOn = fServerJobFinished;
		} // synchronized (this)
		return moveOn;
	}

	/**
	 * The remaining job callbacks do nothing; only completion matters to the polling loops.
	 */
	public void aboutToRun(IJobChangeEvent event) {
		}

	public void awake(IJobChangeEvent event) {
		}

	/**
	 * The job framework calls this when a job ends with any result, including cancel or error, so
	 * the wait loops end whatever the outcome.
	 */
	public void done(IJobChangeEvent event) {
		synchronized (this) 
		{
			fServerJobFinished = true;
		} // synchronized (this) 
	}

	public void running(IJobChangeEvent event) {
		}

	public void scheduled(IJobChangeEvent event) {
		}

	public void sleeping(IJobChangeEvent event) {
		}


/**
 * Returns true only when the recognizer and synthesizer URLs in the MRCP engine preferences
 * exactly equal the ASR and TTS URIs in the server's wvx.properties under the base path.
 */
private boolean isMRCPPrefsCurrent()
{
	String recognizerURL ="";
	String synthesizerURL="";
	String wvRec=null;
	String wvSyn=null;

	IPreferenceStore store = MRCPEnginesPlugin.getDefault().getPreferenceStore();
	//Get MRCP preferences settings
	recognizerURL = store.getString("recognizerURL"); //$NON-NLS-1$
	synthesizerURL = store.getString("synthesizerURL"); //$NON-NLS-1$

	//read wvs settings in wvx.properties
    String wvxpath= RuntimePlugin.getDefault().getRationalBasePath()+ "/VoiceToolkit/VXML/config/wvx.properties"; //$NON-NLS-1$
    File wvx = new File(wvxpath);

	InputStream istream = null;
	
    try {
			// A missing or unreadable file is printed and leaves both values null, which makes the
			// method return false, so a running server is then treated as mismatched.
			istream = new FileInputStream(wvx);
	    	
			Properties wvp = new Properties();
			wvp.load(istream);
    		wvRec = wvp.getProperty("com.ibm.voice.server.vc.mrcpuri.asr"); //$NON-NLS-1$
			wvSyn = wvp.getProperty("com.ibm.voice.server.vc.mrcpuri.tts"); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally whether or not loading succeeded.
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		
		// check if the preferences are different preference settings
		if((null==wvRec)||(null == wvSyn))
		{
			// Either property being absent counts as a mismatch.
			return false;
		}

		// Comparison is exact string equality, so URLs differing only by a trailing slash count as
		// different.
		if(!wvRec.equals(recognizerURL))
		{
			return false;
		}

		if(!wvSyn.equals(synthesizerURL))
		{
			return false;
		}
	return true;
}

} //class
