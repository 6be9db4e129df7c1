/*
 * Key listener that sends focus to the second wvs address field, text selected, when a dot is
 * typed.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class DotToWvsAddress2 extends KeyAdapter {
	final VoiceServerTab tab;
	
	DotToWvsAddress2(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void keyPressed(KeyEvent e) {
		if (e.character == '.') {
			// Cancelling the event keeps the dot out of the field.
			e.doit = false;
			tab.wvsIPAddress2.setFocus();
			tab.wvsIPAddress2.selectAll();
		}

	}

}
