/*
 * Mouse handler for the on-screen 6 key: a press sets label6 to 6down.jpg, then sends DTMF 6,
 * logs, sets the status and plays 6.wav; a release sets 6up.jpg.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class Key6MouseListener extends MouseAdapter {
	final SIMPhone phone;

	Key6MouseListener(SIMPhone phone) {
		this.phone = phone;
	}

	public void mouseDown(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label6, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/6down.jpg")
				.createImage());
		SIMPhone.sipPhone.sendDTMF(6);
		SIMPhone.logMsg(Messages.getString("SIMPhone.83"));
		phone.setStatText(Messages.getString("SIMPhone.84"));
		phone.playAudio("6.wav");
	}

	public void mouseUp(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label6, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/6up.jpg")
				.createImage());
	}
}
