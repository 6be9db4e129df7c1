/*
 * Stand-in for the vendor JVM's localized input stream (com.ibm.jvm.io), which converts text from the
 * platform's code page. On this JVM the stream is used as it is.
 */
package com.ibm.jvm.io;

import java.io.InputStream;

public class LocalizedInputStream {

	public static InputStream localize(InputStream in) {
		return in;
	}

	public static void dontUnwrap(InputStream in) {
	}
}
