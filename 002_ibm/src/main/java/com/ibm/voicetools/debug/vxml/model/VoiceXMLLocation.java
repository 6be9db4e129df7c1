/*
 * Holds one source position: a document URI, a line number, and a start and end character offset,
 * set only in the constructor and read back through the IVTLocation getters.
 */
package com.ibm.voicetools.debug.vxml.model;

public class VoiceXMLLocation implements IVTLocation {

	private String uri;

	private int line;

	private int charStart;

	private int charEnd;

	public VoiceXMLLocation(String uri, int line, int charStart, int charEnd) {
		this.uri = uri;
		this.line = line;
		this.charStart = charStart;
		this.charEnd = charEnd;
	}

	/**
	 * @see IVTLocation#getURI()
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * @see IVTLocation#getLine()
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @see IVTLocation#getCharStart()
	 */
	public int getCharStart() {
		return charStart;
	}

	/**
	 * @see IVTLocation#getCharEnd()
	 */
	public int getCharEnd() {
		return charEnd;
	}

}
