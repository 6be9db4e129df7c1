/*
 * Mouse handler for the on-screen 7 key: a press shows 7down.jpg on label7, sends DTMF 7, logs and
 * plays 7.wav, and a release shows 7up.jpg. The phone field supplies only the status text and
 * playback.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class Key7MouseListener extends MouseAdapter {
	final SIMPhone phone;

	Key7MouseListener(SIMPhone phone) {
		this.phone = phone;
	}

	public void mouseDown(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label7, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/7down.jpg")
				.createImage());
		SIMPhone.sipPhone.sendDTMF(7);
		SIMPhone.logMsg(Messages.getString("SIMPhone.90"));
		phone.setStatText(Messages.getString("SIMPhone.91"));
		phone.playAudio("7.wav");
	}

	public void mouseUp(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label7, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/7up.jpg")
				.createImage());
	}
}
