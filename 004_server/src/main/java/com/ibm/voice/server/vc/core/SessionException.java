package com.ibm.voice.server.vc.core;

/**
 * Signals a failure of an MRCP server session (connection, RTSP request or
 * response).
 */
public class SessionException extends Exception {

	/**
	 * Constructor for SessionException.
	 * @param msg the detail message
	 */
	public SessionException(String msg) {
		super(msg);
	}

	/**
	 * Constructor for SessionException.
	 * @param cause the exception that caused this one
	 */
	public SessionException(Throwable cause) {
		super(cause);
	}
}
