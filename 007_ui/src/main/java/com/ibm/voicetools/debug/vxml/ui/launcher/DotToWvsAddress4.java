/*
 * Key listener that moves focus to the fourth wvs address field and selects its text whenever a
 * dot is typed.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class DotToWvsAddress4 extends KeyAdapter {
	final VoiceServerTab tab;
	
	DotToWvsAddress4(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void keyPressed(KeyEvent e) {
		if (e.character == '.') {
			// Cancelled so no dot reaches the field.
			e.doit = false;
			tab.wvsIPAddress4.setFocus();
			tab.wvsIPAddress4.selectAll();
		}
	}
}
