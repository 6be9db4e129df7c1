/*
 * Mouse handler for the on-screen star key, working on the label given to its constructor: a press
 * shows stardown.jpg, and a release shows starup.jpg.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;

final class KeyStarMouseListener extends MouseAdapter {
	private final Label labelStar;
	final SIMPhone phone;

	KeyStarMouseListener(SIMPhone phone, Label label) {
		this.phone = phone;
		labelStar = label;
	}

	public void mouseDown(final MouseEvent event) {
		SIMPhone.setKeyImage(labelStar, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/stardown.jpg")
				.createImage());
		// The value 10 is the RFC 2833 event number for *, while the digit keys send 0 through 9;
		// logging, status and star.wav follow.
		SIMPhone.sipPhone.sendDTMF(10);
		SIMPhone.logMsg(Messages.getString("SIMPhone.111"));
		phone.setStatText(Messages.getString("SIMPhone.112"));
		phone.playAudio("star.wav");
	}

	public void mouseUp(final MouseEvent event) {
		SIMPhone.setKeyImage(labelStar, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/starup.jpg")
				.createImage());
	}
}
