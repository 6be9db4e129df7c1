/*
 * Adapts the audio service onto MRCPPlatform. Construction creates the platform's audio control
 * and release destroys it. play and record queue work on the platform, and both stop methods issue
 * the same platform cancel. play first resolves the audio through the inherited resource resolver
 * and maps the bargein flag and type onto a short code before queueing.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.ServiceUnavailableException;
import com.ibm.vxi.srvc.aud.AudFormatException;
import com.ibm.vxi.srvc.aud.AudListener;
import com.ibm.vxi.srvc.aud.AudService;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;

/**
 * This class uses the MRCP Platform class to implement the 
 * methods of the AudService.
 */
final class AudServiceImpl extends BaseService implements AudService {

    protected AudServiceImpl(MRCPPlatform mrcpPlat, Locale locale) throws ServiceUnavailableException {
        super(mrcpPlat, locale);

        mrcpPlat.createAudioControl();
    }

    public void setMediaOutputStreamURI(String audioOutURI) {
    }
    
    /**
     * Default implementation of the setMediaInputStreamURI Method of the AudService Interface
     */    
    public void setMediaInputStreamURI(String audioInURI){
    }

    
    /**
     * Queues a recording on the platform.
     *
     *@param uri The destination URI for the recorded audio.
     *@param mediaFormat The audio format for the recorded audio.
     *@param listener A listener callback which the aud service will fire to inform when recording completes/fails.
     *@param maxtime The maximum time limit for the recording.
     *@param beep Whether a beep is played before recording.
     *@param finalsilence The final silence timeout value.
     */
    public void record(String uri, String mediaFormat, AudListener listener, long maxtime, boolean beep, long finalsilence)
        throws ServiceStateError, ServiceException, AudFormatException {
		
		mrcpPlat.qRecord(uri, mediaFormat, listener, maxtime, beep, finalsilence);
	}
	

	
    /**
     * Queues audio output on the platform.
     *
     *@param uri The URI of the audio data.
     *@param listener A listener callback which the aud service will fire to inform when playing completes/fails.
     */
    public void play(String base, String uri, AudListener listener, boolean bargein, int bargeintype, Hashtable resourceInfo)
 		throws ServiceStateError, ServiceException, AudFormatException {
			// bt stays 0 when bargein is false. is stays null for ibmvar: URIs, which reach qAudio
			// unresolved. For any other URI, rr must already have been set through
			// setResourceResolver, because it is null until then. A null uri throws
			// NullPointerException at the prefix test.
			short bt = 0;
			InputStream is = null;
			// ibmvar: URIs are not resolved as resources
			if (!uri.startsWith("ibmvar:"))
				is = rr.resolveResource(base, uri, "audio/*", resourceInfo, null);

			// Example: bargein true with bargeintype 14 gives bt 1, bargein true with any other
			// type gives 2, and bargein false leaves 0.
			if (bargein) {
				// map the bargein type to the platform's bargein code
				if (bargeintype == 14) {
					bt = 1;
				} else {
					bt = 2;
				}
            }
            try {
				// An IllegalArgumentException from the platform becomes a ServiceException
				// carrying only its message. The original exception is not attached as the cause.
				mrcpPlat.qAudio(uri, listener, bt, is);
			} catch (IllegalArgumentException fnfe) {
				throw new ServiceException(fnfe.getMessage());
			}
    }


    /**
     * Stop the recorder.
     */
    public void stopRecorder() throws ServiceStateError {
        // stopRecorder and stopPlayer make the identical platform call; nothing distinguishes
        // recording from playback.
        mrcpPlat.cancel();
    }

    /**
     * Stop the player.
     */
    public void stopPlayer() throws ServiceStateError {
        mrcpPlat.cancel();
    }

    /**
     * Close a recording/play instance. Does nothing.
     *
     *@param uri The uri to close/release.
     */
    public void close(String uri) throws ServiceStateError, ServiceException {
    }

    /**
     * Returns the input stream for the given URI
     *@param uri The uri of the recording.
     */
    public InputStream getRecording(String uri) throws ServiceStateError, ServiceException {
		// The stream is returned directly from the platform, without any lookup or wrapping here.
		return mrcpPlat.getRecording(uri);
    }
  
	/**
	 * Releases this the resources
	 */
	public void release(){
        mrcpPlat.destroyAudioControl();
	}

}
