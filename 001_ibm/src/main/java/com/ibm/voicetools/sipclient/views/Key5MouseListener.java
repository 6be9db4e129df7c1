/*
 * Mouse handler for the on-screen 5 key: a press displays label5's pressed image, sends DTMF 5 via
 * the static sipPhone, writes a log line, updates the status and plays 5.wav; a release shows
 * 5up.jpg again.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class Key5MouseListener extends MouseAdapter {
	final SIMPhone phone;

	Key5MouseListener(SIMPhone phone) {
		this.phone = phone;
	}

	public void mouseDown(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label5, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/5down.jpg")
				.createImage());
		SIMPhone.sipPhone.sendDTMF(5);
		SIMPhone.logMsg(Messages.getString("SIMPhone.76"));
		phone.setStatText(Messages.getString("SIMPhone.77"));
		phone.playAudio("5.wav");
	}

	public void mouseUp(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label5, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/5up.jpg")
				.createImage());
	}
}
