/*
 * Mouse handler for the on-screen 1 key, pairing a pressed image, DTMF 1, a log line, a status
 * line and 1.wav on press with the raised image on release.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/* Keypad button 1 */
final class Key1MouseListener extends MouseAdapter {
	final SIMPhone owner;

	Key1MouseListener(SIMPhone phone) {
		owner = phone;
	}

	public void mouseDown(MouseEvent e) {
		SIMPhone.setKeyImage(SIMPhone.label1, ImageDescriptor
				.createFromFile(SIMPhone.class,
						"blueimages/1down.jpg") //$NON-NLS-1$
				.createImage());
		// The digit goes out before the log and status update, through the static sipPhone that
		// every keypad mouse listener uses.
		SIMPhone.sipPhone.sendDTMF(1);
		SIMPhone.logMsg(Messages.getString("SIMPhone.48")); //$NON-NLS-1$
		owner.setStatText(Messages.getString("SIMPhone.49")); //$NON-NLS-1$
		owner.playAudio("1.wav"); //$NON-NLS-1$
	}

	public void mouseUp(MouseEvent e) {
		SIMPhone.setKeyImage(SIMPhone.label1, ImageDescriptor
				.createFromFile(SIMPhone.class,
						"blueimages/1up.jpg") //$NON-NLS-1$
				.createImage());
	}
}
