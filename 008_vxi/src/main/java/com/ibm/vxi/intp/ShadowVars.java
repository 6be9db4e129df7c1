package com.ibm.vxi.intp;

/**
 *  static declarations which implement the Shadow Variables for use
 *  with ECMAScript/VXML.
 */
interface ShadowVars {

	/* ----------------------------------------------------------------- */
	/*                               CONSTANTS                           */
	/* ----------------------------------------------------------------- */

	/**
	 * the name of the root shadow var in ECMA Script
	 */
	static final String $ = "$";	
	
	/**
	 * the name of the duration property of the current set or form element
	 */
	static final String DURATION = "duration";
	
	/**
	 * the name of the size property of the current set or form element
	 */
	static final String SIZE = "size";
	
	/**
	 * the name of the maxtime property of the current set or form element
	 */
	static final String MAXTIME = "maxtime";
	
	/**
	 * the name of the termchar property of the current set or form element
	 */
	static final String TERMCHAR = "termchar";
	
	/**
	 * the name of the utterance property of the current set or form element
	 */
	static final String UTTERANCE = "utterance";
	
	/**
	 * the name of the confidence property of the current set or form element
	 */
	static final String CONFIDENCE = "confidence";

	/**
	 * the name of the inputmode property of the current set or form element
	 */
	static final String INPUTMODE = "inputmode";
	
	/**
	 * the name of the interpretation property of the current set or form element
	 */
	static final String INTERPRETATION = "interpretation";
	
	/**
	 * the name of the lastresult property which is used internally
	 */
	static final String LASTRESULT = "lastresult$";

	/**
	 * the name of the asraudio property of the current set or form element
	 */
	static final String ASRAUDIO = "asraudio";

	/**
	 * the name used for the uri of the recorded audio
	 */
	static final String RECORDING = "recording";	
	
	/**
	 * the name used for the size of the recorded audio
	 */
	static final String RECORDINGSIZE = "recordingsize";
	
	/**
	 * the name used for the duration of the recorded audio
	 */
	static final String RECORDINGDURATION = "recordingduration";
	
	/**
	 * markname of the form element
	 */
	static final String MARKNAME = "markname";
	
	/**
	 * marktime of the form element
	 */
	static final String MARKTIME = "marktime";

}
