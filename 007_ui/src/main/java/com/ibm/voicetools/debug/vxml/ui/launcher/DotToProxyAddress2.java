/*
 * Key listener that, on a typed dot, moves focus to the tab's second proxy address field and
 * selects its contents.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class DotToProxyAddress2 extends KeyAdapter {
	final VoiceServerTab tab;
	
	DotToProxyAddress2(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void keyPressed(KeyEvent e) {
		if (e.character == '.') {
			// Cancelling the key keeps the dot out of the current field.
			e.doit = false;
			tab.proxyIPAddress2.setFocus();
			tab.proxyIPAddress2.selectAll();
		}

	}

}
