/*
 * Checked exception reporting a content type mismatch at dialogInit. Because it is a
 * VContainerException, a handler for the base type also catches it.
 */
package com.ibm.voice.server.vc;

/**
 * This exception is thrown as a result of a mismatch of content type 
 * on dialogInit of VoiceContainer input parameters.
 * 
 * @see VContainerException
 */
public class VContainerTypeMismatchException  extends VContainerException {


	/**
     * Constructs a new VContainerTypeMismatchException.
	 * @param msg message
	 * @param cause
     */
	public VContainerTypeMismatchException(String msg, Throwable cause) {
		// Message and cause go straight to VContainerException.
		super(msg, cause);
	}

	/**
     * Constructs a new VContainerTypeMismatchException.
	 * @param msg message
     */
	public VContainerTypeMismatchException(String msg) {
		super(msg);
	}


}
