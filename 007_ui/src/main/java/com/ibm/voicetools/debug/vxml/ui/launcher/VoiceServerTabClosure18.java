package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class VoiceServerTabClosure18 extends SelectionAdapter {
	final VoiceServerTab tab;
	
	VoiceServerTabClosure18(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void widgetSelected(SelectionEvent e) {
		tab.updateLaunchConfigurationDialog();
	}
}
