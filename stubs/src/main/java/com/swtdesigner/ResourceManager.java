/*
 * Stand-in for the SWT Designer helper class com.swtdesigner.ResourceManager (not published as a jar).
 * Only the two calls the stand-alone SWT tools make: a cache of fonts and colours created on the
 * current display; an empty font name means the display's default font.
 */
package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ResourceManager {

	private static final Map<String, Font> fonts = new HashMap<>();
	private static final Map<RGB, Color> colors = new HashMap<>();

	public static Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			Display display = Display.getCurrent();
			if (name == null || name.length() == 0)
				name = display.getSystemFont().getFontData()[0].getName();
			font = new Font(display, name, height, style);
			fonts.put(key, font);
		}
		return font;
	}

	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
