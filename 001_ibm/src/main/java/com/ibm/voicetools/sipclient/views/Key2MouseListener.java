/*
 * Mouse handler for the on-screen 2 key: a press swaps label2 to 2down.jpg and signals digit 2; a
 * release swaps it back to 2up.jpg.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/* Keypad button 2 */
final class Key2MouseListener extends MouseAdapter {
	final SIMPhone owner;

	Key2MouseListener(SIMPhone phone) {
		owner = phone;
	}

	public void mouseDown(MouseEvent e) {
		SIMPhone.setKeyImage(SIMPhone.label2, ImageDescriptor
				.createFromFile(SIMPhone.class,
						"blueimages/2down.jpg") //$NON-NLS-1$
				.createImage());
		// sipPhone is static, so the digit reaches the same sipPhone whichever SIMPhone instance
		// built this listener; owner serves only the status text and the sound.
		SIMPhone.sipPhone.sendDTMF(2);
		SIMPhone.logMsg(Messages.getString("SIMPhone.55")); //$NON-NLS-1$
		owner.setStatText(Messages.getString("SIMPhone.56")); //$NON-NLS-1$
		owner.playAudio("2.wav"); //$NON-NLS-1$
	}

	public void mouseUp(MouseEvent e) {
		SIMPhone.setKeyImage(SIMPhone.label2, ImageDescriptor
				.createFromFile(SIMPhone.class,
						"blueimages/2up.jpg") //$NON-NLS-1$
				.createImage());
	}
}
