package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class VoiceServerTab$19 extends SelectionAdapter {
	final VoiceServerTab tab;
	
	VoiceServerTab$19(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void widgetSelected(SelectionEvent e) {
		tab.updateLaunchConfigurationDialog();
	}
}
