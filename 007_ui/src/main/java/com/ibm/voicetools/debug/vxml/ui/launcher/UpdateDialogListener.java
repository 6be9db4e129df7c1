/*
 * Selection listener that asks the owning tab to refresh its launch dialog, so messages and
 * buttons follow each widget change.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class UpdateDialogListener extends SelectionAdapter {
	final VoiceServerTab tab;
	
	UpdateDialogListener(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void widgetSelected(SelectionEvent e) {
		tab.updateLaunchConfigurationDialog();
	}
}
