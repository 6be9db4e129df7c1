/*
 * Implements TTSService over MRCPPlatform for one locale. Construction creates the platform
 * synthesizer for the locale, speak queues markup with a barge-in type on the platform, and
 * release destroys the synthesizer.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.ServiceUnavailableException;
import com.ibm.vxi.srvc.tts.TTSService;
import com.ibm.vxi.srvc.tts.TextListener;

import java.util.Locale;

final class TTSServiceImpl
	extends BaseService 
	implements TTSService {

	// ------ Public Methods ---------------------------------------------
	// ---- TTSService Interface ---------------------------------------------

	public void setMediaOutputStreamURI(String audioOutputURI) {
	}

	/**
	 * cancel and setMediaOutputStreamURI have empty bodies and change nothing.
	 */
	public void cancel()
		throws ServiceStateError {
	}

	public void speak(String markup, TextListener textListener, boolean bargeinEnabled, int latency)
		throws ServiceStateError {

		short bt = 0;
		if (bargeinEnabled) {
			// With barge-in disabled the type is 0. With barge-in enabled it is 1 when latency
			// equals 14, and 2 otherwise.
			bt = (latency == 14) ? (short) 1 : (short) 2;
		}

		mrcpPlat.qTTS(locale, markup, textListener, bt);
	}

	public void release() {
		mrcpPlat.destroySynthesizer(locale);
	}

	// ------ Protected Methods ------------------------------------------
	protected TTSServiceImpl(MRCPPlatform pf, Locale locale)
	throws ServiceUnavailableException {
		super(pf, locale);
		// A ServiceUnavailableException from the platform escapes the constructor, so no instance
		// exists without a synthesizer.
		mrcpPlat.createSynthesizer(locale);
	}
}
