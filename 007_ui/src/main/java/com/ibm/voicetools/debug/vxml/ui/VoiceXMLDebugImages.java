/*
 * Builds image descriptors for the debugger's icons in the plug-in's icons folder, one for each
 * variable scope and type. Further icons are loaded on demand into the plug-in's image registry by
 * key. Each descriptor falls back to the missing-image descriptor when its icon can't be found, so
 * none of these fields is null. getImage expects a key made of the plug-in id, a dot and the icon
 * file name. It strips that prefix, builds the descriptor and leaves the image in the registry.
 */
package com.ibm.voicetools.debug.vxml.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the VoiceXML debugger, from the plug-in's icons folder.
 * The variable icons show the variable's scope and type: icons/&lt;scope&gt;_&lt;type&gt;.gif.
 */
public class VoiceXMLDebugImages {

	/**
	 * Folder inside the plug-in against which every icon path is resolved.
	 */
	private static final String ICONS = "icons/"; //$NON-NLS-1$

	/**
	 * Application-scope variable icons, one for each value type: string, number, unknown, array,
	 * boolean and object. The same six types repeat for each scope below.
	 */
	public static final ImageDescriptor DESC_OBJS_APPLICATION_STRING = create("application_string.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_APPLICATION_NUMBER = create("application_number.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_APPLICATION_UNKNOWN = create("application_unknown.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_APPLICATION_ARRAY = create("application_array.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_APPLICATION_BOOLEAN = create("application_boolean.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_APPLICATION_OBJECT = create("application_object.gif"); //$NON-NLS-1$

	/**
	 * Session-scope variable icons in the same six types.
	 */
	public static final ImageDescriptor DESC_OBJS_SESSION_STRING = create("session_string.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_SESSION_NUMBER = create("session_number.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_SESSION_UNKNOWN = create("session_unknown.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_SESSION_ARRAY = create("session_array.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_SESSION_BOOLEAN = create("session_boolean.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_SESSION_OBJECT = create("session_object.gif"); //$NON-NLS-1$

	/**
	 * Document-scope variable icons in the same six types.
	 */
	public static final ImageDescriptor DESC_OBJS_DOCUMENT_STRING = create("document_string.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DOCUMENT_NUMBER = create("document_number.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DOCUMENT_UNKNOWN = create("document_unknown.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DOCUMENT_ARRAY = create("document_array.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DOCUMENT_BOOLEAN = create("document_boolean.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DOCUMENT_OBJECT = create("document_object.gif"); //$NON-NLS-1$

	/**
	 * Dialog-scope variable icons in the same six types.
	 */
	public static final ImageDescriptor DESC_OBJS_DIALOG_STRING = create("dialog_string.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DIALOG_NUMBER = create("dialog_number.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DIALOG_UNKNOWN = create("dialog_unknown.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DIALOG_ARRAY = create("dialog_array.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DIALOG_BOOLEAN = create("dialog_boolean.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_DIALOG_OBJECT = create("dialog_object.gif"); //$NON-NLS-1$

	/**
	 * Anonymous-scope variable icons in the same six types.
	 */
	public static final ImageDescriptor DESC_OBJS_ANONYMOUS_STRING = create("anonymous_string.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_ANONYMOUS_NUMBER = create("anonymous_number.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_ANONYMOUS_UNKNOWN = create("anonymous_unknown.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_ANONYMOUS_ARRAY = create("anonymous_array.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_ANONYMOUS_BOOLEAN = create("anonymous_boolean.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_ANONYMOUS_OBJECT = create("anonymous_object.gif"); //$NON-NLS-1$

	/**
	 * Icons for the unknown scope in the same six types.
	 */
	public static final ImageDescriptor DESC_OBJS_UNKNOWN_STRING = create("unknown_string.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_UNKNOWN_NUMBER = create("unknown_number.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_UNKNOWN_UNKNOWN = create("unknown_unknown.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_UNKNOWN_ARRAY = create("unknown_array.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_UNKNOWN_BOOLEAN = create("unknown_boolean.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_UNKNOWN_OBJECT = create("unknown_object.gif"); //$NON-NLS-1$

	/**
	 * Resolves ICONS plus the name inside this plug-in; e.g. create("session_array.gif") looks for
	 * icons/session_array.gif.
	 */
	private static ImageDescriptor create(String name) {
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(VoiceXMLUIConstants.PLUGIN_ID, ICONS + name);
		// imageDescriptorFromPlugin returns null when the plug-in or file can't be found. The
		// missing-image descriptor then shows a placeholder and keeps the static fields non-null.
		if (descriptor == null) {
			descriptor = ImageDescriptor.getMissingImageDescriptor();
		}
		return descriptor;
	}

	/**
	 * Returns the image of the key "&lt;plug-in id&gt;.&lt;file name in icons&gt;", kept in the plug-in's image registry.
	 */
	public static Image getImage(String key) {
		// The plug-in's ImageRegistry owns the images it creates and disposes them itself, so
		// callers must not dispose the returned image.
		ImageRegistry registry = VXMLUIModelPlugin.getDefault().getImageRegistry();
		Image image = registry.get(key);
		if (image == null) {
			// Strips the plug-in id and the dot: with an id of p.ui, the key
			// p.ui.session_number.gif gives session_number.gif. A key shorter than that prefix
			// makes substring throw StringIndexOutOfBoundsException.
			registry.put(key, create(key.substring(VoiceXMLUIConstants.PLUGIN_ID.length() + 1)));
			// Reads back through the registry, which creates the image from the descriptor just
			// stored.
			image = registry.get(key);
		}
		return image;
	}
}
