/*
 * Mouse handler for the on-screen 9 key: a press shows label9's pressed image, sends DTMF 9
 * through the static sipPhone, logs, sets the status and plays 9.wav; a release returns to
 * 9up.jpg.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class Key9MouseListener extends MouseAdapter {
	final SIMPhone phone;

	Key9MouseListener(SIMPhone phone) {
		this.phone = phone;
	}

	public void mouseDown(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label9, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/9down.jpg")
				.createImage());
		SIMPhone.sipPhone.sendDTMF(9);
		SIMPhone.logMsg(Messages.getString("SIMPhone.104"));
		phone.setStatText(Messages.getString("SIMPhone.105"));
		phone.playAudio("9.wav");

	}

	public void mouseUp(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label9, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/9up.jpg")
				.createImage());
	}
}
