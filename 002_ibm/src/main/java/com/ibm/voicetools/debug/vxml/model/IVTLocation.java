/*
 * Describes a place in a source file by the file's URI, a starting line, and a character range
 * given as start and end offsets into that file; implementations supply all four values.
 */
package com.ibm.voicetools.debug.vxml.model;

public interface IVTLocation {

	/**
	 * Get the URI for the file containing this location
	 * 
	 * @return URI for the file containing this location
	 */
	public String getURI();

	/**
	 * Get the starting line of this location
	 * 
	 * @return Returns a int.
	 */
	public int getLine();

	/**
	 * Get the starting location for this location in terms of the character
	 * offset into the file.
	 * 
	 * @return character offset for the beginning of this location
	 */
	public int getCharStart();

	/**
	 * Get the ending location for this location in terms of the character
	 * offset into the file.
	 * 
	 * @return character offset for the end of this location
	 */
	public int getCharEnd();

}
