package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Shows the keypad digit as pressed while the matching key is held down.
 * Key codes 48..57 are the characters '0'..'9'.
 */
final class SIMPhoneClosure6 extends KeyAdapter {
	final SIMPhone owner;

	SIMPhoneClosure6(SIMPhone phone) {
		owner = phone;
	}

	public void keyPressed(KeyEvent e) {
		System.out.println(Messages.getString("SIMPhone.24") + e.keyCode); //$NON-NLS-1$
		if (e.keyCode == 48) {
			SIMPhone.label0.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/0down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 49) {
			SIMPhone.label1.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/1down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 50) {
			SIMPhone.label2.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/2down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 51) {
			SIMPhone.label3.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/3down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 52) {
			SIMPhone.label4.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/4down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 53) {
			SIMPhone.label5.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/5down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 54) {
			SIMPhone.label6.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/6down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 55) {
			SIMPhone.label7.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/7down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 56) {
			SIMPhone.label8.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/8down.jpg" //$NON-NLS-1$
			).createImage());
		}
		if (e.keyCode == 57) {
			SIMPhone.label9.setImage(ImageDescriptor.createFromFile(SIMPhone.class,
					"blueimages/9down.jpg" //$NON-NLS-1$
			).createImage());
		}
	}

	/**
	 * @see KeyListener#keyReleased(KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		if (e.keyCode == 48) {
			SIMPhone.label0.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/0up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 49) {
			SIMPhone.label1.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							Messages.getString("SIMPhone.36")) //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 50) {
			SIMPhone.label2.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/2up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 51) {
			SIMPhone.label3.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/3up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 52) {
			SIMPhone.label4.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/4up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 53) {
			SIMPhone.label5.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/5up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 54) {
			SIMPhone.label6.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/6up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 55) {
			SIMPhone.label7.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/7up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 56) {
			SIMPhone.label8.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/8up.jpg") //$NON-NLS-1$
					.createImage());
		}
		if (e.keyCode == 57) {
			SIMPhone.label9.setImage(ImageDescriptor
					.createFromFile(SIMPhone.class,
							"blueimages/9up.jpg") //$NON-NLS-1$
					.createImage());
		}
	}
}
