/*
 * Selection listener for the use-proxy checkbox: enables the four proxy address fields and the
 * port field only while the box is checked, then refreshes the dialog.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class UseProxyConfigListener extends SelectionAdapter {
	final VoiceServerTab tab;
	
	UseProxyConfigListener(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void widgetSelected(SelectionEvent e) {
		boolean isSelected = tab.fUseProxyConfig.getSelection();

		tab.proxyIPAddress1.setEnabled(isSelected);
		tab.proxyIPAddress2.setEnabled(isSelected);
		tab.proxyIPAddress3.setEnabled(isSelected);
		tab.proxyIPAddress4.setEnabled(isSelected);
		tab.proxyPort.setEnabled(isSelected);

		
		// Refresh after enabling so validation sees the new state.
		tab.updateLaunchConfigurationDialog();
	}
}
