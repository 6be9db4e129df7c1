/*
 * Control service on the MRCP platform. Waiting for input or output goes straight to the platform.
 * asyncPlay queues audio and first ensures the platform's audio control exists. stopAsyncPlay
 * issues the platform cancel, and resetOutputQ does nothing.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.NoResourceError;
import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.UnsupportedLanguageError;
import com.ibm.vxi.srvc.aud.AudFormatException;
import com.ibm.vxi.srvc.aud.AudListener;
import com.ibm.vxi.srvc.ctrl.CtrlService;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;

/**
 * This class implements the CtrlService interface on top of the MRCP Platform,
 * providing waitForInput(), waitForOutput(), asyncPlay() and stopAsyncPlay().
 */
final class CtrlServiceImpl extends BaseService implements CtrlService {

	// Set flag on audio control creation.
	private boolean isAudioControlCreated = false;
	
	protected CtrlServiceImpl(MRCPPlatform mrcpPlat, Locale locale) {
		super(mrcpPlat, locale);
	}
	
	/**
	 * Waits for input on the platform.
	 */
	public void waitForInput() throws ServiceStateError, UnsupportedLanguageError, NoResourceError {
		
		mrcpPlat.waitForInput();
	}
	/**
	 * Waits for output on the platform.
	 */
	public void waitForOutput() throws ServiceStateError, UnsupportedLanguageError, NoResourceError {		
		
		mrcpPlat.waitForOutput();
	}

	/**
	 * Queues audio output on the platform, creating the audio control on first use.
	 * 
	 * @param uri
	 *            The URI of the audio data.
	 * @param listener
	 *            A listener callback which the aud service will fire to inform
	 *            when playing completes/fails.
	 */
	public void asyncPlay(String base, String uri, AudListener listener, Hashtable resourceInfo)
			throws ServiceStateError, ServiceException, AudFormatException {
		// Resolution happens before the try, so its failures are not wrapped, and it runs even
		// when nothing is queued afterwards. rr must have been set through setResourceResolver.
		InputStream is = rr.resolveResource(base, uri, "audio/*", resourceInfo, null);
		try {
			// Audio control is created at most once per instance, on the first asyncPlay. The flag
			// is set only after createAudioControl returns, so a failed creation is attempted
			// again on the next call.
			if (!isAudioControlCreated) {
				mrcpPlat.createAudioControl();
				isAudioControlCreated = true;
			}
			// If the platform reports a transfer already queued for this uri and stream, nothing
			// is queued. Otherwise the audio is queued with bargein code 0.
			if (!mrcpPlat.isTransferQueued(uri, is)) {
				mrcpPlat.qAudio(uri, listener, (short)0, is);
			}
		} catch (IllegalArgumentException fnfe) {
			// As in AudServiceImpl.play, only the message of the IllegalArgumentException is kept;
			// the exception itself is dropped.
			throw new ServiceException(fnfe.getMessage());
		}

	}

	/**
	 * Stop the player.
	 */
	public void stopAsyncPlay() throws ServiceStateError {
		mrcpPlat.cancel();
	}
    
	public void resetOutputQ() throws ServiceStateError {
	}
}
