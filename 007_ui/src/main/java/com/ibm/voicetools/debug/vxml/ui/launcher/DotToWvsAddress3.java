/*
 * Key listener: a typed dot moves focus to the third wvs address field and selects its contents.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class DotToWvsAddress3 extends KeyAdapter {
	final VoiceServerTab tab;
	
	DotToWvsAddress3(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void keyPressed(KeyEvent e) {
		if (e.character == '.') {
			// The dot keystroke is cancelled, not typed.
			e.doit = false;
			tab.wvsIPAddress3.setFocus();
			tab.wvsIPAddress3.selectAll();
		}
	}
}
