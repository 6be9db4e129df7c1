/*
 * Mouse handler for the on-screen pound key. Its label is passed to the constructor instead of
 * being read from a static SIMPhone field. A press loads its image from a path held in the message
 * bundle, and a release shows poundup.jpg.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;

final class KeyPoundMouseListener extends MouseAdapter {
	private final Label labelPound;
	final SIMPhone phone;

	KeyPoundMouseListener(SIMPhone phone, Label label) {
		this.phone = phone;
		labelPound = label;
	}

	public void mouseDown(final MouseEvent event) {
		SIMPhone.setKeyImage(labelPound, ImageDescriptor.createFromFile(SIMPhone.class,
				Messages.getString("SIMPhone.124"))
				.createImage());
		// The value 11 is the RFC 2833 event number for #; after it the handler logs, sets the
		// status and plays hash.wav.
		SIMPhone.sipPhone.sendDTMF(11);
		SIMPhone.logMsg(Messages.getString("SIMPhone.125"));
		phone.setStatText(Messages.getString("SIMPhone.126"));
		phone.playAudio("hash.wav");
	}

	public void mouseUp(final MouseEvent event) {
		SIMPhone.setKeyImage(labelPound, ImageDescriptor.createFromFile(SIMPhone.class,
				"blueimages/poundup.jpg")
				.createImage());
	}
}
