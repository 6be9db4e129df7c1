/*
 * Contract for the voice platform that backs MRCP services: allocate prepares it and deallocate
 * releases it. Between those calls, callers set media input and output URIs and the comfort-noise
 * payload type, create and destroy the synthesizer per locale and the audio control, obtain
 * services by type and locale, and hang up. waitForOutput blocks the caller and reports failure
 * through ServiceStateError, UnsupportedLanguageError or NoResourceError.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.NoResourceError;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.ServiceUnavailableException;
import com.ibm.vxi.srvc.UnsupportedLanguageError;

import java.net.URI;
import java.util.Locale;

/**
 * Voice platform operations used with MRCP services.
 */
interface MRCPPlatformI extends VoicePlatform {

	/* ---------------------------- constants --------------------------------- */

	int TYPE_CTRL = 0x4;
	/**
	 * Same numbers as the TYPE_ constants in MRCPContext, so a type code means the same in both;
	 * TYPE_LEN counts the codes 0 to 4.
	 */
	int TYPE_TEL = 0x3;
	int TYPE_ASR = 0x2;
	int TYPE_AUDIO = 0x1;
	int TYPE_TTS = 0x0;

	int TYPE_LEN = 0x5;

	/* ------------------------- lifecyle methods ---------------------------- */

	/**
	 * Allocates the platform object for use.
	 */
	void allocate();
	/**
	 * Releases the platform object.
	 * @see allocate()
	 */
	void deallocate();

	/* ----------------------------- methods --------------------------------- */

	/**
	 * Sets the media output URI.
	 */
	void setMediaOutputURI(URI mediaOutputURI);
	/**
	 * @param payLoadType
	 */
	void setComfortNoisePayLoadType(int payLoadType);
	/**
	 * Hangs up the call
	 */
	void hangup();

	/* ---------------------- service representation  ------------------------- */

	/**
	 * Returns the service of the given type for the given locale.
	 * @param type
	 * @param locale
	 * @return Service
	 */
	Service get(int type, Locale locale) throws ServiceUnavailableException;

	/* --------------------------- text to speech ------------------------------ */

	/**
	 * Creates the synthesizer for the given locale.
	 * @param locale
	 * @throws ServiceUnavailableException
	 */
	void createSynthesizer(Locale locale) throws ServiceUnavailableException;

	/**
	 * Counterpart of createSynthesizer for the same locale.
	 */
	void destroySynthesizer(Locale locale);
	
    /* ------------------------------ playback --------------------------------- */

    /**
     * @throws ServiceUnavailableException
     */
    void createAudioControl() throws ServiceUnavailableException;

    /**
     * Counterpart of createAudioControl.
     */
    void destroyAudioControl();

    /* ---------------------------- recording --------------------------------- */

	/**
	 * Sets the media input URI.
	 */
    void setMediaInputURI(URI mediaInputURI);

	/* ---------------------------- completion  ----------------------------- */
    
    /**
     * Blocking call 
     */
    void waitForOutput() throws ServiceStateError, UnsupportedLanguageError,
                                                     NoResourceError;
}
// end of file
