/*
 * Key listener: typing a dot moves focus to the fourth proxy address field and selects its text
 * for overwriting.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class DotToProxyAddress4 extends KeyAdapter {
	final VoiceServerTab tab;
	
	DotToProxyAddress4(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void keyPressed(KeyEvent e) {
		if (e.character == '.') {
			// Setting doit to false drops the dot keystroke.
			e.doit = false;
			tab.proxyIPAddress4.setFocus();
			tab.proxyIPAddress4.selectAll();
		}
	}
}
