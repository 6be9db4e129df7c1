/*
 * Mouse handler for the on-screen 4 key: a press shows 4down.jpg on label4, sends DTMF 4, logs,
 * sets the status and plays 4.wav.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class Key4MouseListener extends MouseAdapter {
	final SIMPhone phone;

	Key4MouseListener(SIMPhone phone) {
		this.phone = phone;
	}

	public void mouseDown(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label4, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/4down.jpg")
				.createImage());
		SIMPhone.sipPhone.sendDTMF(4);
		SIMPhone.logMsg(Messages.getString("SIMPhone.69"));
		phone.setStatText(Messages.getString("SIMPhone.70"));
		phone.playAudio("4.wav");
	}

	public void mouseUp(final MouseEvent event) {
		// Unlike the other digit mouse listeners, this one reads the raised image path from the
		// message bundle under SIMPhone.72 rather than from a literal.
		SIMPhone.setKeyImage(SIMPhone.label4, ImageDescriptor.createFromFile(SIMPhone.class,
				Messages.getString("SIMPhone.72"))
				.createImage());
	}
}
