package com.ibm.voice.hostcheck;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/** Opens the view named by the system property voice.showview once the workbench window is up (run.sh --sim). */
class ShowView {

	static void later(String viewId) {
		new Thread(() -> {
			try {
				while (!PlatformUI.isWorkbenchRunning()) {
					Thread.sleep(500);
				}
				IWorkbench wb = PlatformUI.getWorkbench();
				wb.getDisplay().asyncExec(() -> {
					try {
						wb.getWorkbenchWindows()[0].getActivePage().showView(viewId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
			} catch (InterruptedException e) {
			}
		}, "showview").start();
	}
}
