/*
 * Mouse handler for the on-screen 0 key. A press shows label0's pressed image, sends DTMF 0
 * through the static sipPhone, logs and shows bundle messages, and plays 0.wav; a release restores
 * the raised image.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class Key0MouseListener extends MouseAdapter {
	final SIMPhone phone;

	Key0MouseListener(SIMPhone phone) {
		this.phone = phone;
	}

	public void mouseDown(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label0, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/0down.jpg")
				.createImage());
		SIMPhone.sipPhone.sendDTMF(0);
		SIMPhone.logMsg(Messages.getString("SIMPhone.118"));
		phone.setStatText(Messages.getString("SIMPhone.119"));
		phone.playAudio("0.wav");
	}

	public void mouseUp(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label0, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/0up.jpg")
				.createImage());
	}
}
