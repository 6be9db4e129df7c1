/*
 * Mouse handler for the on-screen 8 key: a press swaps label8 to its pressed image and sends DTMF
 * 8, followed by a log line, a status line and 8.wav; a release restores 8up.jpg.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class Key8MouseListener extends MouseAdapter {
	final SIMPhone phone;

	Key8MouseListener(SIMPhone phone) {
		this.phone = phone;
	}

	public void mouseDown(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label8, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/8down.jpg")
				.createImage());
		SIMPhone.sipPhone.sendDTMF(8);
		SIMPhone.logMsg(Messages.getString("SIMPhone.97"));
		phone.setStatText(Messages.getString("SIMPhone.98"));
		phone.playAudio("8.wav");
	}

	public void mouseUp(final MouseEvent event) {
		SIMPhone.setKeyImage(SIMPhone.label8, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/8up.jpg")
				.createImage());
	}
}
