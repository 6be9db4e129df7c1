package com.ibm.voicetools.debug.vxml.ui;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Makes the images of image descriptors once and keeps them until the display is disposed.
 */
public class ImageDescriptorRegistry {

	private HashMap fRegistry = new HashMap(10);
	private Display fDisplay;

	public ImageDescriptorRegistry() {
		fDisplay = Display.getCurrent();
		if (fDisplay == null) {
			fDisplay = Display.getDefault();
		}
		final Display display = fDisplay;
		display.asyncExec(new Runnable() {
			public void run() {
				display.disposeExec(new Runnable() {
					public void run() {
						dispose();
					}
				});
			}
		});
	}

	/**
	 * Returns the image of the descriptor, made on the first request.
	 */
	public synchronized Image get(ImageDescriptor descriptor) {
		if (descriptor == null) {
			descriptor = ImageDescriptor.getMissingImageDescriptor();
		}
		Image result = (Image)fRegistry.get(descriptor);
		if (result != null) {
			return result;
		}
		result = descriptor.createImage(true, fDisplay);
		if (result != null) {
			fRegistry.put(descriptor, result);
		}
		return result;
	}

	public synchronized void dispose() {
		for (Iterator iter = fRegistry.values().iterator(); iter.hasNext();) {
			((Image)iter.next()).dispose();
		}
		fRegistry.clear();
	}
}
