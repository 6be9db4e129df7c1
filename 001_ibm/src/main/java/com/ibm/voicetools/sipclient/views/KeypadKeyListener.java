/*
 * Mirrors physical keyboard digits onto the on-screen keypad images. keyPressed sets the matching
 * label's pressed image and keyReleased sets its raised image, and both pick label0 through label9
 * by key code through a chain of independent ifs. Only images change here: unlike the mouse
 * listeners, these handlers send no DTMF, log nothing and play no sound. The owner phone is
 * stored, but the handlers reach SIMPhone only through its static members.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Shows the keypad digit as pressed while the matching key is held down.
 * Key codes 48..57 are the characters '0'..'9'.
 */
final class KeypadKeyListener extends KeyAdapter {
	final SIMPhone owner;

	KeypadKeyListener(SIMPhone phone) {
		owner = phone;
	}

	/**
	 * Every key reaches this method; keys other than the ten digit codes produce only the trace
	 * line below.
	 */
	public void keyPressed(KeyEvent e) {
		// Prints a bundle message followed by the numeric key code to standard output on every
		// press; pressing '7', for example, prints the prefix and then 55.
		System.out.println(Messages.getString("SIMPhone.24") + e.keyCode); //$NON-NLS-1$
		// Each test stands alone rather than forming an else-if chain; since the codes differ, at
		// most one branch runs. For example, keyCode 52 reaches only the label4 branch and shows
		// 4down.jpg.
		if (e.keyCode == 48) {
			SIMPhone.setKeyImage(SIMPhone.label0, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/0down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 49) {
			SIMPhone.setKeyImage(SIMPhone.label1, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/1down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 50) {
			SIMPhone.setKeyImage(SIMPhone.label2, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/2down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 51) {
			SIMPhone.setKeyImage(SIMPhone.label3, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/3down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 52) {
			SIMPhone.setKeyImage(SIMPhone.label4, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/4down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 53) {
			SIMPhone.setKeyImage(SIMPhone.label5, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/5down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 54) {
			SIMPhone.setKeyImage(SIMPhone.label6, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/6down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 55) {
			SIMPhone.setKeyImage(SIMPhone.label7, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/7down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 56) {
			SIMPhone.setKeyImage(SIMPhone.label8, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/8down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 57) {
			SIMPhone.setKeyImage(SIMPhone.label9, ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/9down.jpg" //$NON-NLS-1$
			).createImage());
		}
	}

	/**
	 * @see KeyListener#keyReleased(KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		// Release uses the same code-to-label mapping as keyPressed, so a held key shows its down
		// image until release restores the up image; a release with no earlier press just sets the
		// up image.
		if (e.keyCode == 48) {
			SIMPhone.setKeyImage(SIMPhone.label0, ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/0up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 49) {
			// For the 1 key, the raised image path is read from the bundle under SIMPhone.36
			// rather than written as a literal.
			SIMPhone.setKeyImage(SIMPhone.label1, ImageDescriptor
					.createFromFile(SIMPhone.class,
							Messages.getString("SIMPhone.36")) //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 50) {
			SIMPhone.setKeyImage(SIMPhone.label2, ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/2up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 51) {
			SIMPhone.setKeyImage(SIMPhone.label3, ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/3up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 52) {
			SIMPhone.setKeyImage(SIMPhone.label4, ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/4up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 53) {
			SIMPhone.setKeyImage(SIMPhone.label5, ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/5up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 54) {
			SIMPhone.setKeyImage(SIMPhone.label6, ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/6up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 55) {
			SIMPhone.setKeyImage(SIMPhone.label7, ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/7up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 56) {
			SIMPhone.setKeyImage(SIMPhone.label8, ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/8up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 57) {
			SIMPhone.setKeyImage(SIMPhone.label9, ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/9up.jpg") //$NON-NLS-1$
					.createImage());
		}
	}
}
