/*
 * Builds a Session for a URI by its scheme, returning an RTSPSession or throwing
 * IllegalArgumentException.
 */
package com.ibm.voice.server.vc.core;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;

public final class SessionFactory {

	public static Session createSession(Object id, URI mrcpuri)
		throws IllegalArgumentException, UnknownHostException, IOException {
		String scheme = mrcpuri.getScheme();

		if ("rtsp://".startsWith(scheme)) {
			return new RTSPSession(id, mrcpuri);
		} else {
			throw new IllegalArgumentException("Unsupported scheme: rtsp");
		}
	}

} // class SessionFactory
