package com.ibm.voice.hostcheck;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Workbench side: opens the view named by the system property voice.showview once the workbench window is up
 * (run.sh --sim), and for voice.hostcheck=ui (run.sh --check-ui) checks the parts that need a workbench: the tab
 * groups of both launch types create their tabs, the model presentation is made, the SIM Phone view opens.
 */
class ShowView {

	static void later(String viewId, boolean check) {
		List<String> failures = new ArrayList<>();
		new Thread(() -> {
			try {
				while (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
					Thread.sleep(500);
				}
				IWorkbench wb = PlatformUI.getWorkbench();
				wb.getDisplay().syncExec(() -> {
					try {
						IWorkbenchPage page = wb.getWorkbenchWindows()[0].getActivePage();
						if (page.showView(viewId) == null) {
							failures.add("view " + viewId);
						}
						if (check) {
							checkUi(failures);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						failures.add(e.toString());
					}
				});
				if (check) {
					System.out.println(failures.isEmpty() ? "HOSTCHECK PASS (ui)" : "HOSTCHECK FAIL (ui): " + failures);
					wb.getDisplay().syncExec(() -> wb.close());
				}
			} catch (InterruptedException e) {
			}
		}, "showview").start();
	}

	static void checkUi(List<String> failures) throws Exception {
		for (String id : new String[] { "voiceXMLConfig", "voiceXMLJavaServerPageConfig" }) {
			ILaunchConfigurationTabGroup g = LaunchConfigurationPresentationManager.getDefault().getTabGroup(
					DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(Activator.P + "launcher." + id),
					"debug");
			g.createTabs(null, "debug");
			ILaunchConfigurationTab[] tabs = g.getTabs();
			System.out.println("HOSTCHECK  " + id + " tabs: " + tabs.length);
			if (tabs.length < 2) {
				failures.add("tabs of " + id);
			}
		}
		if (DebugUITools.newDebugModelPresentation(Activator.P + "model") == null) {
			failures.add("model presentation");
		}
	}
}
