/*
 * Stand-in for the vendor JVM's localized output stream (com.ibm.jvm.io), which converts text to the
 * platform's code page. On this JVM the stream is used as it is.
 */
package com.ibm.jvm.io;

import java.io.OutputStream;

public class LocalizedOutputStream {

	public static OutputStream localize(OutputStream out) {
		return out;
	}
}
