/*
 * Plays audio by wrapping each URI in an SSML audio tag and queuing it to the platform's
 * synthesizer, so playback shares the TTS output queue. The constructor creates the platform's
 * audio control and synthesizer, and release destroys them. Recording, recording retrieval and
 * stop calls go straight to the platform. A proxy listener turns the synthesizer's text events
 * back into audio events for the caller.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.ServiceUnavailableException;
import com.ibm.vxi.srvc.aud.AudEvent;
import com.ibm.vxi.srvc.aud.AudFormatException;
import com.ibm.vxi.srvc.aud.AudListener;
import com.ibm.vxi.srvc.aud.AudService;
import com.ibm.vxi.srvc.tts.TextEvent;
import com.ibm.vxi.srvc.tts.TextListener;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Implementation of the MediaService for AudService.
 * <p>
 * This class is a very simple/poor implementation of the <code>AudService</code>
 * that plays audio by queuing <code>&lt;audio&gt;</code> markup to the synthesizer.
 */
final class PoorMansAudServiceImpl extends BaseService implements AudService
{
	/**
	 * A null locale is refused before any platform resource is created.
	 */
	protected PoorMansAudServiceImpl(MRCPPlatform mrcpPlat,Locale locale) throws ServiceUnavailableException
	{
		super(mrcpPlat,locale);
		if (locale == null)
			throw new ServiceUnavailableException("PoorMansAudServiceImpl:missing TTS locale");
		this.mrcpPlat.createAudioControl();
		this.mrcpPlat.createSynthesizer(locale);
	}

	public void setMediaInputStreamURI(String audioInURI)
	{
	}

	public void setMediaOutputStreamURI(String audioOutURI)
	{
	}

	public void record(String uri,String mediaObjectFormat,AudListener listener,long timeoutMillis,boolean startBeep,long silenceMillis) throws ServiceStateError, ServiceException, AudFormatException
	{
		mrcpPlat.qRecord(uri, mediaObjectFormat, listener, timeoutMillis, startBeep, silenceMillis);
	}

	public void play(String baseURI,String uri,AudListener listener,boolean bargein,int ttsBargeinSignal,Hashtable resourceStems) throws ServiceStateError, ServiceException, AudFormatException
	{
		// barge-in type of the queued output
		short bt = Output.BARGEIN_NONE;
		StringBuffer audioTag = null;
		// Without barge-in the output is BARGEIN_NONE. With barge-in, signal 14 selects hotword
		// and any other value selects speech barge-in.
		if (bargein)
			bt = ttsBargeinSignal == 14 ? Output.BARGEIN_HOTWORD : Output.BARGEIN_SPEECH;
		switch(uri.startsWith("ibmvar:") ? 1:2)
		{
		case 1:
			try
			{
				// An ibmvar: URI names a recording held by the platform. Its file is turned into a
				// URL string, and a malformed URL becomes a ServiceException.
				String _uri = mrcpPlat.getRecordingFile(uri).toURL().toString();
				audioTag = new StringBuffer(_uri.length()+20);
				audioTag.append("<audio src=\"").append(_uri).append("\"").append("/>");
			}
			catch (MalformedURLException e)
			{
				throw new ServiceException(e.getMessage());
			}
			break;
		default:
			audioTag = new StringBuffer(uri.length()+20);
			// The URI is escaped for a double-quoted attribute, so a&b.wav becomes a&amp;b.wav.
			audioTag.append("<audio src=\"").append(escapeAttr(uri)).append("\"").append("/>");
			break;
		}
		// The tag contains "/>" after its first character, so Output.create classifies it as SSML.
		// The listener keeps the URI as given, not the resolved file URL.
		mrcpPlat.qTTS(locale,audioTag.toString(),new TextAudProxyListener(listener,uri),bt);
	}

	public void stopRecorder() throws ServiceStateError
	{
		// Recording and playback are both stopped by the same platform cancel.
		mrcpPlat.cancel();
	}

	public void stopPlayer() throws ServiceStateError
	{
		mrcpPlat.cancel();
	}

	private static String escapeAttr(String s)
	{
		StringBuffer sb = new StringBuffer(s.length()+16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	public void close(String recording) throws ServiceStateError, ServiceException {}

	public InputStream getRecording(String recordingURI) throws ServiceStateError, ServiceException
	{
		return mrcpPlat.getRecording(recordingURI);
	}

	public void release()
	{
		// Destroys the two resources in the reverse of the order the constructor created them.
		mrcpPlat.destroySynthesizer(locale);
		mrcpPlat.destroyAudioControl();
	}

	private final class TextAudProxyListener implements TextListener
	{
		private AudListener audioListener;
		private String audioURI;

		TextAudProxyListener(AudListener al,String uri)
		{
			this.audioListener = al;
			audioURI = uri;
		}

		public void textEvent(TextEvent te)
		{
			// Only text events with id 2 are relayed, as an audio event with id 2 that carries the
			// original URI; all other events are dropped.
			if (te.getId() == 2)
				audioListener.audioEvent(new AudEvent(PoorMansAudServiceImpl.this,2,audioURI,null));
		}
	}
}
