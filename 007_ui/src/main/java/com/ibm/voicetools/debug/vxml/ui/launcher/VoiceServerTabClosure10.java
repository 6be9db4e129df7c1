package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class VoiceServerTabClosure10 extends KeyAdapter {
	final VoiceServerTab tab;
	
	VoiceServerTabClosure10(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void keyPressed(KeyEvent e) {
		if (e.character == '.') {
			e.doit = false;
			tab.proxyIPAddress2.setFocus();
			tab.proxyIPAddress2.selectAll();
		}

	}

}
