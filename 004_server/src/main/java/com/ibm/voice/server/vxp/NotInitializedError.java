/*
 * An unchecked Error for use before initialization, with the four usual message and cause
 * constructors.
 */
package com.ibm.voice.server.vxp;

public class NotInitializedError extends Error {

	public NotInitializedError() {
		super();
	}

	public NotInitializedError(String message) {
		super(message);
	}

	public NotInitializedError(String message, Throwable cause) {
		super(message, cause);
	}

	public NotInitializedError(Throwable cause) {
		super(cause);
	}

}
