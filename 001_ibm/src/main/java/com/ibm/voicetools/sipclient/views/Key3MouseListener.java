/*
 * Mouse handler for the on-screen 3 key; on each event the pressed or raised image is loaded
 * relative to SIMPhone's class.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/* Keypad button 3 */
final class Key3MouseListener extends MouseAdapter {
	final SIMPhone owner;

	Key3MouseListener(SIMPhone phone) {
		owner = phone;
	}

	public void mouseDown(MouseEvent e) {
		SIMPhone.setKeyImage(SIMPhone.label3, ImageDescriptor
				.createFromFile(SIMPhone.class,
						"blueimages/3down.jpg") //$NON-NLS-1$
				.createImage());
		// Sends digit 3, then logs and shows bundle messages and plays 3.wav through owner.
		SIMPhone.sipPhone.sendDTMF(3);
		SIMPhone.logMsg(Messages.getString("SIMPhone.62")); //$NON-NLS-1$
		owner.setStatText(Messages.getString("SIMPhone.63")); //$NON-NLS-1$
		owner.playAudio("3.wav"); //$NON-NLS-1$
	}

	public void mouseUp(MouseEvent e) {
		SIMPhone.setKeyImage(SIMPhone.label3, ImageDescriptor
				.createFromFile(SIMPhone.class,
						"blueimages/3up.jpg") //$NON-NLS-1$
				.createImage());
	}
}
