/*
 * Checked exception for VXP processing failures, built from a message, a cause or both.
 */
package com.ibm.voice.server.vxp;

public class VXPException extends Exception {

	public VXPException(String message) {
		super(message);
	}
	public VXPException(String message, Throwable cause) {
		super(message, cause);
	}
	public VXPException(Throwable cause) {
		super(cause);
	}
	
}
