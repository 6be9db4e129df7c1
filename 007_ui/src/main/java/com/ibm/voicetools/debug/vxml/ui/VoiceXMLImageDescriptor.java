/*
 * Draws a base image and overlays a coloured square in a corner for each flag bit set: blue at top
 * right for CONDITIONAL, green at bottom left for SUSPENDED, red at bottom right for HIT. The size
 * comes from the base image and is cached on first use. Equality and hashing depend on the base
 * descriptor and the flags only.
 */
package com.ibm.voicetools.debug.vxml.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

/**
 * A debug image with adornments: a breakpoint's condition, a thread suspended at it, a variable's hit.
 */
public class VoiceXMLImageDescriptor extends CompositeImageDescriptor {

	// flags for the adornments
	public static final int ENABLED = 0x20;
	public static final int CONDITIONAL = 0x40;
	public static final int HIT = 0x200;
	public static final int SUSPENDED = 0x400;

	/**
	 * Side in pixels of each corner square; e.g. on a 16 by 16 base the HIT square is drawn from
	 * 11, 11.
	 */
	private static final int MARK = 5;

	private ImageDescriptor fBaseImage;
	private int fFlags;
	private Point fSize;

	public VoiceXMLImageDescriptor(ImageDescriptor baseImage, int flags) {
		fBaseImage = (baseImage != null) ? baseImage : ImageDescriptor.getMissingImageDescriptor();
		fFlags = flags;
	}

	protected Point getSize() {
		if (fSize == null) {
			ImageData data = getBaseImageData();
			fSize = new Point(data.width, data.height);
		}
		return fSize;
	}

	private ImageData getBaseImageData() {
		// Loads the base at 100 percent zoom. A null result falls back to the framework's default
		// image data, so sizing and drawing still work.
		ImageData data = fBaseImage.getImageData(100);
		if (data == null) {
			data = DEFAULT_IMAGE_DATA;
		}
		return data;
	}

	protected void drawCompositeImage(int width, int height) {
		drawImage(getBaseImageData(), 0, 0);
		if ((fFlags & CONDITIONAL) != 0) {
			drawImage(mark(new RGB(0, 0, 255)), width - MARK, 0);
		}
		if ((fFlags & SUSPENDED) != 0) {
			drawImage(mark(new RGB(0, 160, 0)), 0, height - MARK);
		}
		if ((fFlags & HIT) != 0) {
			drawImage(mark(new RGB(255, 0, 0)), width - MARK, height - MARK);
		}
	}

	// a small filled square of one colour
	private static ImageData mark(RGB rgb) {
		// One-bit depth with both palette entries the same colour, so every pixel index maps to
		// rgb and the square is solid.
		return new ImageData(MARK, MARK, 1, new PaletteData(new RGB[] { rgb, rgb }));
	}

	public boolean equals(Object object) {
		if (!(object instanceof VoiceXMLImageDescriptor)) {
			return false;
		}
		VoiceXMLImageDescriptor other = (VoiceXMLImageDescriptor)object;
		return fBaseImage.equals(other.fBaseImage) && fFlags == other.fFlags;
	}

	public int hashCode() {
		// Or-ing the flags into the base hash gives equal descriptors equal hashes, matching
		// equals.
		return fBaseImage.hashCode() | fFlags;
	}
}
