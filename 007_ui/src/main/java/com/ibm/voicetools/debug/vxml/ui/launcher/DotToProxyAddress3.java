/*
 * Key listener that turns a typed dot into a jump to the tab's third proxy address field, with its
 * text selected.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class DotToProxyAddress3 extends KeyAdapter {
	final VoiceServerTab tab;
	
	DotToProxyAddress3(VoiceServerTab tab) {
		this.tab = tab;
	}

	public void keyPressed(KeyEvent e) {
		if (e.character == '.') {
			// The dot itself is discarded, not inserted.
			e.doit = false;
			tab.proxyIPAddress3.setFocus();
			tab.proxyIPAddress3.selectAll();
		}
	}
}
