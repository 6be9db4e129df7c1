/*
 * Builds the tab list for the JSV launch dialog, putting the JSV main tab first and the common tab
 * last. The SHOW_SERVER_CONFIG plugin option, which defaults to "0", decides the middle tab: only
 * when it equals "1" is the voice server tab placed between them.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher.jsv;

import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;
import com.ibm.voicetools.debug.vxml.ui.launcher.VoiceServerTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Tab group for JSV launch configurations; the voice server tab is
 * only shown when the SHOW_SERVER_CONFIG option is set to "1".
 */
public class JSVTabGroup extends AbstractLaunchConfigurationTabGroup {
   
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {

		boolean buildConfig = true;
		String launcherType = VXMLUIModelPlugin.getDefault().getOption(
		"SHOW_SERVER_CONFIG", "0");
		// The option must be exactly "1"; any other value, or null, leaves the dialog with two
		// tabs.
		if (launcherType != null && launcherType.equals("1")) //$NON-NLS-1$
			buildConfig = true;
		else
			buildConfig = false;

		ILaunchConfigurationTab[] tabs = null;
		if (buildConfig) {
			tabs = new ILaunchConfigurationTab[] {
				new JSVLaunchMainTab(),
				new VoiceServerTab(),
				new CommonTab()
			};
	  		}else{
			tabs = new ILaunchConfigurationTab[] {
				new JSVLaunchMainTab(),
				new CommonTab()
			};
		}
		// Passes the chosen tabs to the superclass, which stores them as this group's tabs for the
		// dialog.
		setTabs(tabs);
	}
}
