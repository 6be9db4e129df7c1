package com.ibm.voice.server.vc.core;

/**
 * Common interface for MRCP services
 */
interface MRCPService {

	/***************************************************************************
	 * Service object should be released when no longer needed
	 **************************************************************************/
	public void release();
}
// end of file
