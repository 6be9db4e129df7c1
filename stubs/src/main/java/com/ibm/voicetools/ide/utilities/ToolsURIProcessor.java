/*
 * Stand-in for the URI helper of the voice toolkit's IDE utilities plug-in (com.ibm.voicetools.ide.utilities),
 * which is not part of this project: turns a file name (workspace path or file-system path) or a URL into an
 * escaped URL string.
 */
package com.ibm.voicetools.ide.utilities;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class ToolsURIProcessor {

	/**
	 * The file: URL of a workspace resource or of a file on disk; null when there is no such file.
	 */
	public static String encodeURIFromFilename(String filename) {
		File file = null;
		try {
			IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(filename));
			if (res != null && res.getLocation() != null) {
				file = res.getLocation().toFile();
			}
		} catch (IllegalStateException e) {
			// no workspace: a file-system path only
		} catch (NoClassDefFoundError e) {
			// no workspace: a file-system path only
		}
		if (file == null) {
			file = new File(filename);
		}
		if (!file.isFile()) {
			return null;
		}
		return file.getAbsoluteFile().toURI().toASCIIString();
	}

	/**
	 * The URL with the characters a URI may not hold escaped.
	 */
	public static String encodeURI(String url) {
		if (url == null) {
			return null;
		}
		try {
			return new URI(url).toASCIIString();
		} catch (URISyntaxException e) {
			// quote below
		}
		int colon = url.indexOf(':');
		try {
			if (colon > 1) {
				return new URI(url.substring(0, colon), url.substring(colon + 1), null).toASCIIString();
			}
			return new URI(null, url, null).toASCIIString();
		} catch (URISyntaxException e) {
			return url;
		}
	}
}
