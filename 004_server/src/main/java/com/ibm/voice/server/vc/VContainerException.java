/*
 * Checked base exception of the container, taking a message and optionally a cause.
 */
package com.ibm.voice.server.vc;

/**
 * This is the base class of all voice container checked exceptions.
 */
public class VContainerException extends java.lang.Exception {
	public VContainerException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public VContainerException(String msg) {
		super(msg);
	}
}
