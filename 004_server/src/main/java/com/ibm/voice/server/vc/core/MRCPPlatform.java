/*
 * Runs one call's voice turns over MRCP/1.0 and RTP. It defines grammars, queues and plays TTS and
 * pre-recorded audio, runs speech and DTMF recognition with barge-in, records audio and hands call
 * transfers to the CallControlManager. A turn goes through waitForInput: waitForOutput plays the
 * queued output while BargeinRecoListener may start recognition early, then recognize blocks on
 * the one-slot recoCompAgnt array until handleEvent or stopRecognizer stores a result, which
 * processRecoResult routes to a listener. Call-control threads enter through hangup and the xfer
 * callbacks, and wake the thread blocked in transfer through the shared transferAgent. Services,
 * the RTP socket, the player, the recorder and the recording directory are built lazily and
 * released in _reset, _deallocate and the destroy methods; _setCallControlManager supplies the
 * media URI that the synthesizer, recognizer and player setup read.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.common.message.Message;
import com.ibm.voice.server.common.message.MessageFactory;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.vc.CallControlManager;
import com.ibm.voice.server.vc.CallNotConnectedError;
import com.ibm.voice.server.vc.media.Media;
import com.ibm.voice.server.vc.media.RTPPlayer;
import com.ibm.voice.server.vc.media.RTPPlayerListener;
import com.ibm.voice.server.vc.media.RTPRecorder;
import com.ibm.voice.server.vc.media.RTPSocketFactory;
import com.ibm.voice.server.vc.media.RealTimeMediaEngine;
import com.ibm.voice.server.vc.nlsml.NLSMLException;
import com.ibm.voice.server.vc.nlsml.NLSMLInput;
import com.ibm.voice.server.vc.nlsml.NLSMLInterpretation;
import com.ibm.voice.server.vc.nlsml.NLSMLProcessor;
import com.ibm.vxi.intp.SessionInfo;
import com.ibm.vxi.srvc.Grammar;
import com.ibm.vxi.srvc.GrammarException;
import com.ibm.vxi.srvc.GrammarFormatException;
import com.ibm.vxi.srvc.NoResourceError;
import com.ibm.vxi.srvc.ResourceException;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.ServiceUnavailableException;
import com.ibm.vxi.srvc.UnsupportedLanguageError;
import com.ibm.vxi.srvc.asr.GrammarEvent;
import com.ibm.vxi.srvc.asr.GrammarListener;
import com.ibm.vxi.srvc.aud.AudEvent;
import com.ibm.vxi.srvc.aud.AudFormatException;
import com.ibm.vxi.srvc.aud.AudListener;
import com.ibm.vxi.srvc.aud.RecordInfo;
import com.ibm.vxi.srvc.tel.CallNotConnectedException;
import com.ibm.vxi.srvc.tel.DTMFEvent;
import com.ibm.vxi.srvc.tel.DTMFListener;
import com.ibm.vxi.srvc.tel.DisconnectEvent;
import com.ibm.vxi.srvc.tel.DisconnectListener;
import com.ibm.vxi.srvc.tel.TelService;
import com.ibm.vxi.srvc.tel.TransferEvent;
import com.ibm.vxi.srvc.tel.TransferException;
import com.ibm.vxi.srvc.tel.TransferListener;
import com.ibm.vxi.srvc.tts.TextListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This one object is both the platform the interpreter calls and the listener for RTP player
 * completions and call-control events, so interpreter threads and callback threads meet on the
 * same fields; the hand-offs between them use wait/notify on recoCompAgnt, transferAgent,
 * recorderAgent and the output items.
 */
abstract class MRCPPlatform extends MRCPContext implements VoicePlatform, SessionInfo,
		RTPPlayerListener, CallControlManager.CallListener
{
	/**
	 * Passed with the recording beep and with transfer audio, whose completion nobody needs to
	 * hear about.
	 */
	private final static AudListener NO_INTEREST_BEEP_LISTENER = new AudListener()
	{
		public void audioEvent (AudEvent e) { /* not interested */ }
	};
	
	/**
	 * Used by the no-argument waitForOutput: unlike BargeinRecoListener it starts no recognition
	 * while the output plays.
	 */
	private final static OutputListener OUTPUT_ONLY_LISTENER = new OutputListener()
	{
		public void outputSelected (Output o)	{ /* not interested */ }
		public void outputQueued (Output o)		{ /* not interested */ }
		public void outputCompleted (Output o)	{ /* not interested */ }
		public String toString () { return "OutputOnlyListener"; }
	};
	
	/**
	 * Default disconnect listener, restored by _reset and by setHangupListener(null), so hangup
	 * can call hangupListenr without a null test.
	 */
	private final static DisconnectListener HANGUP_CATCHER = new DisconnectListener ()
	{
		public void disconnect (DisconnectEvent de) { /* not interested */ }
	};
	
	/**
	 * Shared prefix: IBMSAVEWAVEURI is IBMVAR followed by "savewave:", and processWaveform builds
	 * saved-waveform URIs from it.
	 */
	final static String IBMVAR = "ibmvar:";

	//----------------------------------------------------------------------------------------------
	// Private Constants
	private final static String className = "MRCPPlatform";
	/**
	 * makeEcmaScript puts a semantic result between these two strings; for "{a:1}" it yields
	 * "function evalSI () { var si = {a:1}; return si;}; evalSI ();", a script whose value is that
	 * result.
	 */
	private final static String ECMA_FUNC_PROLOGUE = "function evalSI () { var si = ";
	private final static String ECMA_FUNC_EPILOGUE = "; return si;}; evalSI ();";
	private final static String SAVEWAVE = "savewave";
	/**
	 * getRecording tests URIs against this prefix to serve a waveform saved from recognition out
	 * of the recording directory instead of asking the recorder.
	 */
	private final static String IBMSAVEWAVEURI = IBMVAR + SAVEWAVE + ":"; 

	//----------------------------------------------------------------------------------------------
	// Instance Variables
	protected CallControlManager ccm;
	/**
	 * Set by setExitValue; a plain string is stored in a one-entry map under a null key.
	 */
	protected Map exitValue;
	protected Map cntrConfig;
	/**
	 * Output queued for the current turn; qTTS and qAudio add to it, and waitForOutput compiles,
	 * plays and finally clears it.
	 */
	protected OutputQueueController oqControl;
	/**
	 * GrammarKeys in the order addGrammar defined them. The last entry sets the recognition locale
	 * and the locale stopInput stops, and makeRecoEvent scans from the newest end.
	 */
	protected ArrayList grammarStack;
	/**
	 * One-slot mailbox and monitor for the recognition result: startRecognition empties it,
	 * handleEvent, stopRecognizer and recognize fill it, and recognize waits on the array until
	 * processRecoResult can read the slot.
	 */
	protected Object[] recoCompAgnt;

	/**
	 * Codec used for MRCP setup, the RTP player, the recorder and the beep; it starts from a
	 * setting and may be overridden by the "codec" query parameter of the media URI.
	 */
	private int	codec;
	/**
	 * RTP payload types handed to the recorder; the constructor sets -999 and 101, and the "cn"
	 * and "dtmf" media URI query parameters override them.
	 */
	private int cnPayloadType;
	private int dtmfPayloadType;
	/**
	 * Service cache indexed by the type handled in get (0 to 4); each slot is a map from Locale,
	 * null included, to the service built for it.
	 */
	private HashMap[] servicesByProviderType = null;
	/**
	 * Host and port that RTP toward the caller goes to, taken from the CallControlManager;
	 * createSynthesizer, createRecognizer and createAudioControl read it.
	 */
	private URI mediaOutputURI;
	
	/**
	 * Name and arrival time of the last SPEECH-MARKER event; waitForOutput clears them before
	 * playing and turns the time into elapsed milliseconds when done.
	 */
	private String markerName;
	private long markerTime;
	/**
	 * Single UDP socket shared by the RTP player and the recorder; createAudioCSocket makes it on
	 * first use and _reset closes it.
	 */
	private DatagramSocket audioCsocket;

	private RTPPlayer player;
	private RTPRecorder recorder;
	private DisconnectListener hangupListenr;
	/**
	 * Beep bytes cached by setUpRecorder; record calls reset before queuing it so the same stream
	 * plays again from the start.
	 */
	private ByteArrayInputStream beep;
	/**
	 * Receives recorder callbacks; record waits on it and then reads its size, duration, noinput
	 * and dtmfterm fields.
	 */
	private RecorderListener recorderAgent;
	/**
	 * MRCP request ID counter: every request built here except SPEAK takes the next value, while
	 * SPEAK carries the output item's ID so that SPEAK-COMPLETE can be matched back to the item.
	 */
	private int mrcpRID;
	/**
	 * Receives no-match and no-input results and DTMF termination digits; it is cast to
	 * GrammarListener or DTMFListener according to the event.
	 */
	private EventListener globalRejectL;
	/**
	 * NLSML parser for RECOGNITION-COMPLETE bodies; it stays null when its constructor throws in
	 * _allocate.
	 */
	private NLSMLProcessor net;
	private File recordingDB;
	private BargeinRecoListener bargeinListnr;
	/**
	 * Media input sink last given to call control; reInvite compares against it to skip needless
	 * updates.
	 */
	private URI currMediaSink;
	/**
	 * Set by _setCallControlManager, cleared by hangup, _reset and some transfers; waitForInput
	 * returns at once while it is false.
	 */
	private boolean isCallConnected;
	/**
	 * Pending transfer from qTransfer. Its presence turns waitForInput into a
	 * recognize-then-transfer turn, and it is the monitor that transfer waits on and the xfer
	 * callbacks notify.
	 */
	private TransferRequest transferAgent;
	
	//----------------------------------------------------------------------------------------------
	// Constructor
	protected MRCPPlatform ()
	{
		// Only defaults are set here: the collections are created in _allocate, and the per-call
		// codec and payload types may be replaced by _setCallControlManager.
		codec = Settings.getAsInt ("com.ibm.voice.server.vc.codec");
		cnPayloadType = -999;
		dtmfPayloadType = 101;
		exitValue = null;
		globalRejectL = null;
		net = null;
		audioCsocket = null;
		markerName = null;
		markerTime = -1L;
		beep = null;
		recoCompAgnt = null;
		recordingDB = null;
		oqControl = null;
		mediaOutputURI = null;
		player = null;
		recorder = null;
		recorderAgent = null;
		bargeinListnr = null;
		currMediaSink = null;
		globalRejectL = null;
		hangupListenr = HANGUP_CATCHER;
		mrcpRID = 0;
		isCallConnected = false;
		transferAgent = null;
	}
	
	//----------------------------------------------------------------------------------------------
	// Allocate the resources associated w/this platform
	protected void _allocate ()
	{
		final String methodName = "_allocate";
		TRACER.entry (sid, className, methodName);
		super._allocate ();
		// One slot per service type that get handles (0 to 4); each slot's map is made lazily.
		servicesByProviderType = new HashMap [5];
		oqControl = new OutputQueueController ();
		grammarStack = new ArrayList (9);
		recoCompAgnt = new Object [1];
		bargeinListnr = new BargeinRecoListener ();
		try
		{
			// If the processor cannot be built the error is only logged, so allocation still
			// completes and net stays null.
			net = new NLSMLProcessor ();
		}
		catch (NLSMLException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
		}
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Free up resources associated w/this platform
	protected void _deallocate ()
	{
		final String methodName = "_deallocate";
		TRACER.entry (sid, className, methodName);
		// References are dropped here only; sessions and the RTP socket are closed in _reset.
		currMediaSink = null;
		bargeinListnr = null;
		recordingDB = null;
		net = null;
		globalRejectL = null;
		recoCompAgnt[0] = null;
		recoCompAgnt = null;
		grammarStack = null;
		oqControl = null;
		servicesByProviderType = null;
		mediaOutputURI = null;
		ccm = null;
		super._deallocate ();
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Reset this platform
	protected void _reset ()
	{
		String methodName = "_reset";
		TRACER.entry (sid, className, methodName);
		// Every MRCP session is closed first, then the cached services are dropped so the next
		// call's get builds fresh ones.
		Session[] sessions = getSessions ();
		if (sessions != null)
			for (int i = 0; i < sessions.length; i++)
				sessions [i].close ();
		for (int i = 0; i < 5; i++)
		{
			if (servicesByProviderType[i] != null)
			{
				servicesByProviderType[i].clear();
				servicesByProviderType[i] = null;
			}
		}
		recordingDB = null;
		hangupListenr = HANGUP_CATCHER;
		recorderAgent = null;
		mrcpRID = 0; // reset request ID counter to zero
		// The player and recorder are dropped along with the socket they share, so the next
		// createAudioControl or setUpRecorder builds them around a new socket.
		destroyAudioCSocket ();
		recorder = null;
		player = null;
		beep = null;
		globalRejectL = null;
		grammarStack.clear();
		oqControl.clear();
		recoCompAgnt[0] = null;
		currMediaSink = null;
		isCallConnected = false;
		transferAgent = null;
		super._reset();
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Set CallControlManager
	protected void _setCallControlManager (CallControlManager callManager)
	{
		String methodName = "_setCallControlManager";
		mediaOutputURI = callManager.getMediaOutputURI ();
		TRACER.entry (sid, className, methodName, mediaOutputURI);
		// The media output URI must carry both host and port
		if (mediaOutputURI.getHost() == null || mediaOutputURI.getPort() == -1) 
			throw new IllegalArgumentException ("Invalid rtp uri:" + mediaOutputURI);
			
		// A query such as "codec=0&dtmf=96" splits on '=' and '&' into codec, 0, dtmf, 96; pairs
		// is 4/2 = 2, so codec becomes 0 and dtmfPayloadType 96. An odd token count drops the last
		// token, unknown names are skipped, and a non-numeric value throws NumberFormatException.
		String queryParms = null;
		ccm = callManager;
		// Registers this platform so hangup and the transfer callbacks reach it.
		ccm.setCallListener (this);
		if ((queryParms = mediaOutputURI.getQuery()) != null)
		{
			StringTokenizer st = new StringTokenizer (queryParms, "=&");
			int pairs = st.countTokens() / 2;
			String name = null; String value = null;
			while (--pairs > -1)
			{
				name = st.nextToken(); value = st.nextToken();
				if (name.equals ("codec")) codec = Integer.parseInt (value);
				else if (name.equals ("cn")) cnPayloadType = Integer.parseInt (value);
				else if (name.equals ("dtmf")) dtmfPayloadType = Integer.parseInt (value);
			}
		}
		// The call is marked connected only after the manager and URI are in place; until then
		// waitForInput does nothing.
		isCallConnected = true;
		TRACER.exit (sid, className, methodName);
	}

	//----------------------------------------------------------------------------------------------
	// Return true if a transfer has been queued
	boolean isTransferQueued (String xferAudioURI, InputStream xferAudioIS)
	{
		// Attaches the transfer audio to the pending request so transfer can play it; when no
		// transfer is queued the audio is dropped and false is returned.
		boolean isTransfer = transferAgent != null;
		String methodName = "isTransferQueued";
		TRACER.entry (sid, className, methodName, transferAgent);
		if (isTransfer)
			transferAgent.setTransferAudio (xferAudioURI, xferAudioIS);
		TRACER.exit (sid, className, methodName, transferAgent);
		return isTransfer;
	}
	//----------------------------------------------------------------------------------------------
	// Cancel current media operations (aka. stop current turn)
	void cancel ()
	{
		String methodName = "cancel";
		TRACER.entry (sid, className, methodName);
		stopInput();
		stopOutput();
		// Completing the pending transfer with "success" wakes any thread blocked on transferAgent
		// in transfer, so a cancelled turn does not sit out the transfer wait.
		if (transferAgent != null)
			xferComplete ("success");
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Get service by type
	Service get (int serviceType, Locale locale) throws ServiceUnavailableException
	{
		String methodName = "get";
		// serviceType indexes the five-slot cache, so it must lie between 0 and 4. Each
		// type/locale pair is built once and reused: two calls get(2, locale) return the same
		// ASRServiceImpl.
		HashMap provider = servicesByProviderType[serviceType];
		Service service = null;
		TRACER.entry (sid, className, methodName, locale);
		if (provider == null)
			servicesByProviderType[serviceType] = provider = new HashMap (1);
		service = (Service)provider.get (locale);
		if (service == null)
		{
			switch (serviceType)
			{
				case 0:
					service = new TTSServiceImpl (this, locale);
					break;
				case 1:
					try
					{
						String audioPlugin = Settings.get ("com.ibm.voice.server.vc.audioplugin");
						TRACER.trace (sid, 16L, className, methodName, audioPlugin);
						// The plugin class name comes from a setting, and its first declared
						// constructor is called with this platform and the locale setting named
						// after the class; the locale passed to get is used only as the cache key.
						Class audioClass = Class.forName (audioPlugin);
						Constructor[] inits = audioClass.getDeclaredConstructors();
						service = (Service) inits [0].newInstance (this, Settings.getAsObject (audioPlugin+".locale"));
					}
					catch (InvocationTargetException ite) {
						String msg = ite.getTargetException().getMessage();
						LOGGER.textMessage (sid, 4L, className, methodName, 
								"Unable to install Audio Plugin:", msg);
						throw new ServiceUnavailableException ("Unable to install audio plugin:"+msg);
					}
					catch (Exception e)
					{
						String msg = e.getMessage();
						LOGGER.textMessage (sid, 4L, className, methodName, 
								"Unable to install Audio Plugin:", msg);
						throw new ServiceUnavailableException ("Unable to install audio plugin:"+msg);
					}
					break;
				case 2:
					service = new ASRServiceImpl (this, locale);
					break;
				case 3:
					service = new TelServiceImpl (this, locale);
					break;
				case 4:
					service = new CtrlServiceImpl (this, locale);
					break;
			}
			provider.put (locale, service);
		}
		TRACER.exit (sid, className, methodName, service);
		return service;
	}

	//----------------------------------------------------------------------------------------------
	// Implementation of TelPlatform
	public void hangup()
	{
		String methodName = "hangup";
		TRACER.entry (sid, className, methodName);
		// Cleared first so a waitForInput entered during or after the hangup returns without
		// starting media.
		isCallConnected = false;
		if (servicesByProviderType[ 3 ] != null)
		{
			// Whichever TelService is cached first serves as the event source; the listener is
			// told only when a tel service was ever created.
			TelService telService = (TelService) 
					servicesByProviderType[ 3 ].values().toArray()[0];
			hangupListenr.disconnect (new DisconnectEvent (telService));
		}
		cancel (); // Stop all media
		TRACER.exit (sid, className, methodName);
	}
	//--------------------------------------------------------------------------------------------
	public void xferFarEndAnswer ()
	{
		String methodName = "xferFarEndAnswer";
		TRACER.entry (sid, className, methodName);
		stopOutput (); // Stop playing transfer prompt
		TRACER.exit (sid, className, methodName);
	}
	//--------------------------------------------------------------------------------------------
	public void xferComplete (String outcome)
	{
		String methodName = "xferSuccess";
		TRACER.entry (sid, className, methodName, outcome);
		stopOutput (); // Stop playing transfer prompt
		// Runs on the call-control thread and requires a queued transfer. The result is set and
		// notify called under the transferAgent lock, the same monitor transfer waits on before
		// rechecking the result.
		synchronized (transferAgent)
		{
			transferAgent.setTransferResult (outcome);
			transferAgent.notify();
		}
		TRACER.exit (sid, className, methodName);
		
	}
	//--------------------------------------------------------------------------------------------
	public void xferFailure (CallNotConnectedError cnce)
	{
		String methodName = "xferFailure";
		TRACER.entry (sid, className, methodName, cnce);
		stopOutput (); // Stop playing transfer prompt
		// Same hand-off as xferComplete, but the stored result is the CallNotConnectedError.
		synchronized (transferAgent)
		{
			transferAgent.setTransferResult (cnce);
			transferAgent.notify();
		}
		TRACER.exit (sid, className, methodName);
		
	}
	//----------------------------------------------------------------------------------------------
	// Implementation of VoicePlatform Methods
	public void waitForInput()
			throws ServiceStateError, UnsupportedLanguageError, NoResourceError
	{
		// Runs one input turn: a pending recording is done first, else a recognition, else, with a
		// transfer queued, a recognition whose result decides the transfer. The per-turn
		// properties are cleared in the finally block whichever way the turn ends.
		final String  methodName="waitForInput";
		TRACER.entry (sid, className, methodName);
		
		// No service available for a hung up call
		try
		{
			if (! isCallConnected)
				return;
			// Check for recording first
			if (recorder != null && recorder.getState () == 1)
			{
				record ();
				return;
			}
			else
			{
				// Without a transfer this is an ordinary recognition turn over the configured
				// input modes.
				if (transferAgent == null)
					recognize (getProperty ("inputmodes"));
				else
				{
					int result = 0;
					vxmlProps.put ("timeout", "0"); // reco should not timeout on 1st MRCP/1.0 recognize request
					// When transferAgent is set and no barge-in recognition started, recognize
					// stores GrammarEvent(3) and returns 3, which leads to transfer; any other
					// result reports a transfer event with NEAR_END_DISCONNECT and drops the
					// request.
					result = recognize (getProperty ("inputmodes"));
					if (result == 3)
						transfer (); // First attempt to transfer the call via the passed in transfer object
					else
					{
						transferAgent.vxmltl.transfer(new TransferEvent (this, 1,
								0L, TelService.NEAR_END_DISCONNECT));
						transferAgent = null;
					}
					return;
				}
			}
		}
		catch (ServiceUnavailableException ex)
		{ LOGGER.exception (sid, 2L, className, methodName, ex);
		// Internal failures are mapped onto the errors the method declares: missing services,
		// hosts and sessions become NoResourceError, encoding, argument, IO and parse failures
		// ServiceStateError, and IllegalStateException, such as startRecognition's "No active
		// grammars", passes through.
		throw new NoResourceError (ex.getMessage()); }
		catch (UnsupportedEncodingException ex)
		{ throw new ServiceStateError (ex.getMessage()); }
		catch (IllegalArgumentException ex)
		{ throw new ServiceStateError (ex.getMessage()); }
		catch (IllegalStateException ex)
		{ throw ex; }
		catch (UnknownHostException ex)
		{ throw new NoResourceError (ex.getMessage()); }
		catch (IOException ex)
		{ throw new ServiceStateError (ex.getMessage()); }
		catch (SessionException ex)
		{ throw new NoResourceError (ex.getMessage()); }
		catch (ParseException ex)
		{ throw new ServiceStateError (ex.getMessage()); }
		finally { clearTurnData(); }
		TRACER.exit (sid, className, methodName);
	}

	//----------------------------------------------------------------------------------------------
	// Release all pending outputs, even if non-bargeinable
	public void waitForOutput () throws ServiceStateError
	, UnsupportedLanguageError
	, NoResourceError
	{
		// Plays every queued item to completion with OUTPUT_ONLY_LISTENER, so no recognition
		// starts while it plays.
		String methodName = "waitForOutput()";
		TRACER.entry (sid, className, methodName, OUTPUT_ONLY_LISTENER);
		waitForOutput (OUTPUT_ONLY_LISTENER);
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Implementation of ASRPlatform Methods
	// The modeHint parameter helps determine the input mode for a grammar
	public Grammar addGrammar (String base, String uri, byte[] grammar, String charset
			, Locale locale, float weight, String type, java.util.Map cookies, EventListener el
			, int modeHint, long maxAge, long maxStale, long fetchTimeout)
	throws ServiceStateError, GrammarException, GrammarFormatException, ResourceException
	{
		// Sends DEFINE-GRAMMAR on the recognizer session and returns a GrammarKey holding the
		// content ID, which RECOGNIZE later lists. The ID is the hashCode of the inline byte
		// array, which for an array is its identity hash rather than its contents, or else of the
		// URI string.
		StringBuffer sb = new StringBuffer (64);
		int contentID = grammar != null ? grammar.hashCode() : uri.hashCode();
		Message request = MessageFactory.createMessage ();
		Message response = null;
		Session session = null;
		GrammarKey gk = null;
		String xmlLang = MRCPContext._rfc1766 (locale);
		String contentType = type;
		String methodName = "addGrammar";
		boolean isAprefetch = (el == null); // a-prefetch of grammars is indicated by null event listener ref
		TRACER.entry (sid, className, methodName, uri);
		try
		{
			// With mrcpRID at 7 the start line is "DEFINE-GRAMMAR 7 MRCP/1.0" and the counter
			// moves on to 8.
			sb.append ("DEFINE-GRAMMAR").append (' ').append (mrcpRID++)
			.append (' ').append ("MRCP/1.0");
			request.setStartLine (sb.toString(), false);
			if (! isAprefetch) // no Content-ID required for pre-fetching
				request.setHeader ("content-id", Integer.toString (contentID));
			request.setHeader ("content-base", base);
			request.setHeader ("speech-language", xmlLang);
			request.setHeader ("logging-tag", getName());
			if (grammar == null) // Treat as a URILIST
			{
				// The body becomes the URI text in the configured charset, so charset is non-null
				// afterwards and the content-location branch below is not taken.
				charset = Settings.get ("com.ibm.voice.server.vc.charset");
				grammar = uri.toString().getBytes (charset);
				contentType = MRCPMessages.URILIST_MIME_TYPE;
				sb.setLength (0);
				// -1 means unset. Ages go from milliseconds to seconds: maxAge 30000 with maxStale
				// 5000 gives "max-age=30 ,max-stale=5", maxStale alone gives "max-stale=5", and
				// neither adds no cache-control header.
				if (fetchTimeout != -1L)
					request.setHeader ("fetch-timeout", Long.toString (fetchTimeout));
				if (maxAge != -1L)
					sb.append ("max-age").append ('=')
					.append (Long.toString (maxAge/1000L));
				if (maxStale != -1L)
				{
					if (sb.length() > 0)
						sb.append (' ').append (',');
					sb.append ("max-stale").append ('=')
					.append (Long.toString (maxStale/1000L));
				}
				if (sb.length() > 0)
					request.setHeader ("cache-control", sb.toString());
			}
			// An inline grammar without a charset is sent with content-location naming its URI;
			// otherwise content-type carries the type and charset, such as "<type>;
			// charset=<charset>".
			if (charset == null)
				request.setHeader ("content-location", uri);
			else
			{
				sb.setLength (0);
				sb.append (contentType).append ("; ")
				.append ("charset=").append (charset);
				request.setHeader ("content-type", sb.toString());
			}
			request.setHeader ("content-length", Integer.toString (grammar.length));
			request.setBody (grammar);
			// The grammar is defined on the recognizer session for its own locale.
			session = getSession (1, locale);
			response = session.send (1, request);
			if (response != null)
			{
				// 200 accepts the grammar; 407 is explained by the completion-cause header, and
				// the other codes throw with the response start line.
				switch (getStatusCode (response.getStartLine()))
				{
					case 200:
						break;
					case 401:
					case 402:
					case 403:
						throw new ServiceStateError (response.getStartLine());
					case 404:
					case 405:
					case 406:
						throw new com.ibm.vxi.srvc.ServiceStateError (response.getStartLine());
					case 407:
					{
						// completion-cause holds "<code> <reason>": code 5 is a format error, 9 a
						// fetch failure detailed by failed-uri-cause, 10 a missing resource, and
						// other codes raise GrammarException.
						String compCause = response.getHeader ("completion-cause");
						String failedCause = response.getHeader ("failed-uri-cause");
						StringTokenizer cc = new StringTokenizer (compCause);
						final int code = Integer.parseInt (cc.nextToken());
						final String reason = cc.nextToken();
						switch (code)
						{
							case 0:
								break;
							case 5:
								throw new GrammarFormatException ( reason);
							case 9:
								if (failedCause != null)
								{
									// failed-uri-cause splits on ':' into an error kind, a data
									// token and, for "fetch error", a protocol token whose first
									// four characters are dropped, followed by the rest of the
									// URI. If the data token is "code=404" the response code is
									// "404", giving "error.badfetch.<protocol>.404;..."; a code of
									// "-1" gives error.badfetch, or error.unsupported.builtin for
									// "builtin:" URIs.
									StringTokenizer st = new StringTokenizer (failedCause, ":");
									final String error = st.nextToken();
									final String data = st.nextToken();
									if (error.equalsIgnoreCase ("fetch timeout"))
										throw new ResourceException ("error.badfetch;" + uri + ":" + "fetch timeout");
									if (error.equalsIgnoreCase ("fetch error"))
									{
										final String protocol = st.nextToken().substring (4);
										final String furi = protocol + ":" + st.nextToken();
										final String respCode = data.substring (5);
										final String msg = furi + ":" + "fetch error" + ":" + respCode;
										if (! respCode.equals ("-1"))
											throw new ResourceException ("error.badfetch." + protocol + "."
													+ respCode + ";" + msg);
										if (! uri.startsWith ("builtin:"))
											throw new ResourceException ("error.badfetch;" + msg);
										else
											throw new ResourceException ("error.unsupported.builtin;" + msg);
									}
									else
										throw new ResourceException (reason);
								} // end if (failedCause != null)

								else
									throw new ResourceException ("error.badfetch" + ".unknown;" + reason);
							case 10:
								throw new NoResourceError (reason);
							default:
								throw new GrammarException (reason);
						}
					} // end of case 407
					case 408:
						throw new GrammarException (response.getStartLine());
					case 409:
						throw new GrammarException (response.getStartLine());
					default:
						throw new com.ibm.vxi.srvc.ServiceStateError (response.getStartLine());
				}
			}
			else
				throw new com.ibm.vxi.srvc.ServiceStateError ("Missing Server Response for "
						+ "DEFINE-GRAMMAR");
		} // try
		catch (SessionException e)
		{
			// Each transport, argument and parse failure is logged and surfaces as
			// ServiceStateError.
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceStateError (e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceStateError (e.getMessage());
		}
		catch (UnknownHostException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceStateError (e.getMessage());
		}
		catch (IOException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceStateError (e.getMessage());
		}
		catch (ParseException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceStateError (e.getMessage());
		}
		// A pre-fetched grammar still gets a key, but it stays off grammarStack, so it never
		// appears in a RECOGNIZE body.
		gk = new GrammarKey (contentID, modeHint, el, locale, xmlLang, uri, weight);
		if (! isAprefetch)
			grammarStack.add (gk);
		TRACER.exit (sid, className, methodName, gk);
		return gk;
	}

	//---------------------------------------------------------------------------------------------
	public void enableGrammar (Grammar g) throws ServiceStateError
	{
		// Membership uses equals on grammarStack. Only the active flag changes; it takes effect at
		// the next startRecognition, which lists active grammars only.
		if (grammarStack.contains (g))
			((GrammarKey)g).setActive (true);
		else
			throw new ServiceStateError ("Invalid grammar:"+g);
	}
	//---------------------------------------------------------------------------------------------
	public void disableGrammar (Grammar g) throws ServiceStateError
	{
		if (grammarStack.contains (g))
			((GrammarKey)g).setActive (false);
		else
			throw new ServiceStateError ("Invalid grammar:"+g);
	}
	//---------------------------------------------------------------------------------------------
	public void removeGrammar (Grammar g) throws GrammarException, ServiceStateError
	{
		// Only the local entry is removed; no MRCP message is sent.
		if (! grammarStack.remove (g))
			throw new GrammarException ("Grammar not defned:"+g);
	}
	//----------------------------------------------------------------------------------------------
	public void setGlobalRejectionListener (EventListener el) { this.globalRejectL = el; }

	//----------------------------------------------------------------------------------------------
	// Return the name asigned to this platform:
	public String getName () { return (String) sid; }

	//----------------------------------------------------------------------------------------------
	// Save the returned value [HashMap] of an Object Tag embedded within the VoiceXML document:
	public void setExitValue (Object result)
	{
		String methodName = "setExitValue";
		TRACER.entry (sid, className, methodName);
		// Exact class comparison with String: a string goes into a new one-entry map under a null
		// key, and any other value is cast to HashMap.
		Class resultClass = result.getClass(), stringClass = null;
		try { stringClass = Class.forName ("java.lang.String"); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError (e.getMessage()); }
		if (resultClass == stringClass)
		{
			exitValue = new HashMap (1);
			exitValue.put (null,result); // No API for defining ms key name...
		}
		else
			this.exitValue = (HashMap) result;
		TRACER.exit (sid, className, methodName, exitValue);
	}

	//----------------------------------------------------------------------------------------------
	// No platform object methods are provided
	public HashMap getPlatformObjectMethods (String classname)
	{
		return null;
	}

	//----------------------------------------------------------------------------------------------
	// Implementation of TTSPlatform Methods:
	public void qTTS (Locale locale, String text, TextListener tl, short bargeinType)
	{
		String methodName = "qTTS";
		TRACER.entry (sid, className, methodName, locale);
		// Queued only; rendering and the SPEAK request happen in waitForOutput.
		oqControl.qTTS (locale, text, tl, bargeinType);
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Queue the playing of one pre-recorded audio file
	public void qAudio (String uri, AudListener listener, short bargeinType, InputStream is)
			throws NoResourceError
	{
		String methodName = "qAudio";
		TRACER.entry (sid, className, methodName, uri);
		// With no stream the audio is read through getRecording, so the uri must name an earlier
		// recording or a saved waveform.
		if (is != null)
			oqControl.qAudio (uri, listener, bargeinType, is);
		else
		{
			try
			{
				oqControl.qAudio (uri, listener, bargeinType, getRecording (uri));
			}
			catch (ServiceException se) { throw new NoResourceError (se.getMessage()); }
		}
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	public void qRecord (String uri, String mediaFormat, AudListener listener, long maxtime
			, boolean beep, long finalsilence)
			throws ServiceStateError, ServiceException, AudFormatException
	{
		String methodName = "qRecord";
		TRACER.entry (sid, className, methodName, uri);
		// Create the recorder on first use
		if (recorder == null)
			setUpRecorder ();
		try
		{
			// Negative durations and a null media format take the configured defaults for vxml
			// record.
			if (maxtime < 0) maxtime = Settings.getAsLongDurationValue ("com.ibm.voice.server.vc.vxml.record.maxtime");
			if (finalsilence < 0) finalsilence = Settings.getAsLongDurationValue ("com.ibm.voice.server.vc.vxml.record.finalsilence");
			if (mediaFormat == null) mediaFormat = Settings.get ("com.ibm.voice.server.vc.vxml.record.mediatype");
			recorder.setRecordingInfo (uri, mediaFormat, listener, maxtime, beep, finalsilence);
		}
		catch (IOException ioe)
		{ throw new ServiceException ("Unable to create recording file:"+ioe.getMessage()); }
		TRACER.exit (sid, className, methodName, recorder);
	}
	//----------------------------------------------------------------------------------------------
	public void qTransfer (String dest, int type, long connecttimeout, long maxtime
			, String aai, TransferListener tl)
			throws ServiceStateError, TransferException, CallNotConnectedException
	{
		String methodName = "qTransfer";
		TRACER.entry (sid, className, methodName, dest);
		// Replaces any earlier pending request; nothing is sent until waitForInput runs the turn.
		transferAgent = new TransferRequest (dest, type, connecttimeout, maxtime, aai, tl);
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Get the last recorded media input data stream:
	public InputStream getRecording (String uri)
			throws ServiceStateError, ServiceException
	{
		InputStream is = null;
		String methodName = "getRecording";
		TRACER.entry (sid, className, methodName, uri);
 		try
		{
			// Savewave URIs are produced by processWaveform and resolved in the recording
			// directory; any other URI goes to the recorder, which exists only after qRecord has
			// set it up.
			if (uri.startsWith (IBMSAVEWAVEURI))
				is = getSaveWaveRecording (uri);
			else // We want the recording of a RECORD or FIELD operation
				is = recorder.getRecording (uri);
		}
		catch (FileNotFoundException e) {throw new ServiceException (e.getMessage()); }
		TRACER.exit (sid, className, methodName);
		return is;
	}

	//----------------------------------------------------------------------------------------------
	// Get the last recorded media Object 
	public File getRecordingFile (String uri)
			throws ServiceStateError, ServiceException
	{
		String methodName = "getRecordingFile";
		File recording = null;
		TRACER.entry (sid, className, methodName, uri);
 		try { recording = recorder.getRecordingFile (uri); }
		catch (FileNotFoundException e) {throw new ServiceException (e.getMessage()); }
		TRACER.exit (sid, className, methodName);
		return recording;
	}
	//----------------------------------------------------------------------------------------------
	// Implementation of TelPlatform Methods
	public void setHangupListener (DisconnectListener dl)
	{ hangupListenr = dl != null ? dl : HANGUP_CATCHER; }
	public void disconnect (HashMap namelist)
	{
		String methodName = "disconnect";
		TRACER.entry (sid, className, methodName, namelist);
		ccm.disconnect (namelist);
		TRACER.exit (sid, className, methodName);
	}

	//----------------------------------------------------------------------------------------------
	// Implementation of VoicePlatformMethods
	public void createSynthesizer (Locale locale) throws ServiceUnavailableException
	{
		String methodName = "createSynthesizer";
		TRACER.entry (sid, className, methodName, locale);
		try
		{
			// Sets up the synthesizer session with the host and port where RTP toward the caller
			// goes and the codec; a status above 400 counts as failure.
			Session session = getSession (0, locale);
			Message response = session.setupSynthesizer (mediaOutputURI.getHost()
					, mediaOutputURI.getPort(), codec);
			if (response != null && getStatusCode (response.getStartLine()) > 400)
				throw new SessionException (response.toString());
		}
		catch (SessionException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceUnavailableException (e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceUnavailableException (e.getMessage());
		}
		catch (UnknownHostException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceUnavailableException (e.getMessage());
		}
		catch (IOException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceUnavailableException (e.getMessage());
		}
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	public void destroySynthesizer (Locale locale)
	{
		String methodName = "destroySynthesizer";
		TRACER.entry (sid, className, methodName, locale);
		try
		{
			Session session = getSession (0, locale);
			session.teardown (0);
		}
		catch (SessionException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (IllegalArgumentException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (UnknownHostException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (IOException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	public void destroyRecognizer (Locale locale)
	{
		String methodName = "destroyRecognizer";
		TRACER.entry (sid, className, methodName, locale);
		try
		{
			destroyRecordingDB(); // Do not leave un-packaged recordings
			Session session = getSession (1, locale);
			session.teardown (1);
		}
		catch (SessionException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (IllegalArgumentException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (UnknownHostException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (IOException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	public void createRecognizer (Locale locale) throws ServiceUnavailableException
	{
		String methodName = "createRecognizer";
		TRACER.entry (sid, className, methodName, locale);
		try
		{
			Session session = getSession (1, locale);
			Message request = MessageFactory.createMessage (),
			response = null;
			StringBuffer sb = new StringBuffer (64);
			// The recognizer is set up first, then the recording directory, then SET-PARAMS
			// carries the vendor parameter that selects the NLSML model type; a missing SET-PARAMS
			// response is only logged.
			response = session.setupRecognizer (mediaOutputURI.getHost()
					, mediaOutputURI.getPort(), codec);
			if (response != null && getStatusCode (response.getStartLine()) > 400)
				throw new SessionException (response.toString());
			createRecordingDB();// Build a place to store speech recognition utterances
			sb.append ("SET-PARAMS").append (' ').append (mrcpRID++)
			.append (' ').append ("MRCP/1.0");
			request.setStartLine (sb.toString(), false);
			request.setHeader ("vendor-specific-parameters"
					, "com.ibm.voice.server.NLSMLModelType=\"x-ibm-si-quoted\"");
			response = session.send (1, request); 
			if (response == null)
				LOGGER.textMessage (sid, 4L, className, methodName
						, "Missing response:", response);
		}
		catch (SessionException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceUnavailableException (e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceUnavailableException (e.getMessage());
		}
		catch (UnknownHostException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceUnavailableException (e.getMessage());
		}
		catch (IOException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceUnavailableException (e.getMessage());
		}
		catch (ParseException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new ServiceUnavailableException (e.getMessage());
		}
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Create the RTP player for pre-recorded audio on first use
	public void createAudioControl () throws ServiceUnavailableException
	{
		String methodName = "createAudioControl";
		TRACER.entry (sid, className, methodName, mediaOutputURI);
		// The player is built once and shares the socket with the recorder; its sink is the host
		// and port of the media output URI.
		if (player == null)
		{
			String host = mediaOutputURI.getHost(); int port = mediaOutputURI.getPort(); 
			InetAddress sink = null;
			player = new RTPPlayer (getName (), createAudioCSocket ());
			player.setPlayerListener (this);
			try { sink = InetAddress.getByName (host); }
			catch (UnknownHostException e) { throw new ServiceUnavailableException (e.getMessage()); }
			player.setMediaSink (sink, port, codec);
		}
		TRACER.exit (sid, className, methodName, player);
	}
	//----------------------------------------------------------------------------------------------
	public void destroyAudioControl ()
	{
		String methodName = "destroyAudioControl";
		TRACER.entry (sid, className, methodName);
		// Requires createAudioControl to have built the player; a recorder, if any, is torn down
		// and its directory removed unless the saveRecordings property says to keep it.
		player.teardown();
		if (recorder != null)
		{
			recorder.tearDown();
			destroyRecordingDB();
		}
		TRACER.exit (sid, className, methodName);
	}

	//----------------------------------------------------------------------------------------------
	// Delegate MRCP NOTIFY messages to appropriate media engine:
	public void handleEvent (Message msg)
	{
		String methodName = "handleEvent";
		// The first token of the start line is the event name and the second the request ID. For
		// SPEAK-COMPLETE the ID is the output item's ID sent with SPEAK, so
		// setOutputComplete(reqId) marks that item; an unparsable ID leaves -1.
		StringTokenizer st = new StringTokenizer (msg.getStartLine());
		String event = st.nextToken(), requestID = st.nextToken();
		TRACER.entry (sid, className, methodName);
		TRACER.trace (sid, 16L, className, methodName, event, msg);
		if (event.equals ("SPEAK-COMPLETE"))
		{
			StringTokenizer cc = new StringTokenizer (msg.getHeader ("completion-cause"));
			int code = Integer.parseInt (cc.nextToken());
			String reason = cc.nextToken();
			long reqId = -1;
			try { reqId = Long.parseLong (requestID); }
			catch (NumberFormatException nfe) { LOGGER.exception (sid, 2L, className, methodName, nfe); }
			// Cause 0 completes the item, 1 stops the queue with a barge-in, and 2 to 5 stop it
			// with an OutputStoppedException wrapping an error that waitForOutput rethrows; other
			// causes change nothing.
			switch (code)
			{
				case 0: // Normal Completion
					oqControl.setOutputComplete (reqId);
					break;
				case 1: // Barge-in Occured
					oqControl.stop (new BargeinOccurredException (code));
					break;
				case 2:
				{
					com.ibm.vxi.srvc.ServiceStateError ae
							= new com.ibm.vxi.srvc.ServiceStateError (reason);
					oqControl.stop (new OutputStoppedException (ae));
					break;
				}
				case 3:
				{
					com.ibm.vxi.srvc.NoResourceError nre
							= new com.ibm.vxi.srvc.NoResourceError (reason);
					oqControl.stop (new OutputStoppedException (nre));
					break;
				}
				case 4:
				{
					com.ibm.vxi.srvc.ServiceStateError sse
							= new com.ibm.vxi.srvc.ServiceStateError (reason);
					oqControl.stop (new OutputStoppedException (sse));
					break;
				}
				case 5: // Language Unsupported
				{
					com.ibm.vxi.srvc.UnsupportedLanguageError usle 
							= new com.ibm.vxi.srvc.UnsupportedLanguageError (reason);
					oqControl.stop (new OutputStoppedException (usle));
					break;
				}
			}
		}
		else if (event.equals ("RECOGNITION-COMPLETE"))
		{
			try
			{
				StringTokenizer cc = new StringTokenizer (msg.getHeader ("completion-cause"));
				int code = Integer.parseInt (cc.nextToken());
				String reason = cc.nextToken();
				// A finished recognition counts as barge-in of type 1 on the output queue before
				// the result is stored.
				oqControl.bargein ((short) 1);
				// Cause 0 stores the parsed NLSML event; 1 stores GrammarEvent 2 with any saved
				// waveform; 2 stores event 3 and 7 event 2; 3 and 8 store GrammarEvent 4; 4, 5, 6
				// and 9 store NoResourceError; 10 stores UnsupportedLanguageError; any other cause
				// is logged and leaves the slot unchanged.
				switch (code)
				{
					case 0: // Normal Recognition
						recoCompAgnt[0] = makeRecoEvent (msg);
						break;
					case 1:
						recoCompAgnt[0] = makeRecoEvent (2
								,  msg.getHeader ("waveform-url"));
						break;
					case 2:
						recoCompAgnt[0] = makeRecoEvent (3);
						break;
					case 3:
						recoCompAgnt[0] = new GrammarEvent (4);
						break;
					case 4:
						recoCompAgnt[0] = new NoResourceError (reason);
						break;
					case 5:
						recoCompAgnt[0] = new NoResourceError (reason);
						break;
					case 6:
						recoCompAgnt[0] = new NoResourceError (("MRCP Server:006:"
								+reason));
						break;
					case 7:
						recoCompAgnt[0] = makeRecoEvent (2);
						break;
					case 8:
						recoCompAgnt[0] = new GrammarEvent (4);
						break;
					case 9:
						recoCompAgnt[0] = new NoResourceError (reason);
						break;
					case 10: // Language Not Supported
						recoCompAgnt[0] = new UnsupportedLanguageError (reason);
						break;
					default: // Should Never Get Here
						LOGGER.textMessage (sid, 2L, className, methodName
								, "Unhandled Reco Error Code:", msg);
						break;
				} // end switch
			}
			finally
			{
				// The notify sits in finally so recognize wakes even if the header could not be
				// parsed; it then sees whatever the slot holds, possibly nothing.
				synchronized (recoCompAgnt) { recoCompAgnt.notify(); }
				
			}
		}
		else if (event.equals ("START-OF-SPEECH"))
		{
			// Start of speech signals barge-in type 2 on the output queue; the item it returns is
			// only traced.
			Output currOutput = oqControl.bargein ((short) 2);
			TRACER.trace (sid, 16L, className
					, methodName, "Bargein Prompt:", currOutput);
		}
		else if (event.equals ("SPEECH-MARKER"))
		{
			// The arrival time is kept so waitForOutput can report how long ago the marker was
			// reached.
			markerName = msg.getHeader ("speech-marker");
			markerTime = System.currentTimeMillis();
		}
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Mark the audio output item with the given request ID as complete
	public void audioOutputComplete (long reqId)
	{
		String methodName = "audioOutputComplete";
		TRACER.entry (sid, className, methodName);
		// RTP player callback for finished audio; it uses the same completion path as
		// SPEAK-COMPLETE.
		oqControl.setOutputComplete (reqId);
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	private void clearTurnData ()
	{
		// Per-turn properties; waitForInput calls this in its finally block so no setting carries
		// into the next turn.
		vxmlProps.clear();
		if (vendorProps != null)
			vendorProps.clear();
	}	
	
	//----------------------------------------------------------------------------------------------
	// Render and play/send all pending queued ouput items to the output device(s):
	protected void waitForOutput (OutputListener wfol) 
			throws ServiceStateError, UnsupportedLanguageError, NoResourceError
	{
		// Plays the queue in order: each TTS item is sent as SPEAK without waiting for it to
		// finish, a run of audio items goes to the player after earlier items have finished, and
		// at the end the last item is waited on. The listener sees outputSelected, outputQueued
		// and outputCompleted per item, which is how BargeinRecoListener starts recognition during
		// prompts.
		String methodName = "waitForOutput";
		OutputQueueController.OQListIterator outputItems = oqControl.compileOutput ();
		Output outputItem = null;
		Object outputData = null;
		Session session = null;
		Locale locale = null;
		Message request = null, response = null;
		int status = -1;
		StringBuffer sb = new StringBuffer (128);
		TRACER.entry (sid, className, methodName, wfol);
		// Cleared so the finally block reports a marker only if one arrived during this playback.
		markerName = null; markerTime = -1L; // reset SPEECH-MARKER info
		try
		{
			while (outputItems.hasNext())
			{
				outputItem = outputItems.next();
				outputData = outputItem.render();
				locale = outputItem.getLocale(); wfol.outputSelected (outputItem);
				// Type 16 items are pre-recorded audio played over RTP; other items render to a
				// String[] of parts sent to the synthesizer.
				if (outputItem.getType() == 16)
				{
					boolean isMoreAudio = true;
					// Any previous items waiting?
					if (outputItems.hasPrevious ())
					{
						// Waiting for the earlier items first keeps the audio from overlapping
						// speech still being synthesized; next() then returns to the audio item
						// that previous() stepped back over.
						waitForOutput (wfol, outputItems.previous());
						outputItem = outputItems.next();
					}
					TRACER.trace (sid, 16L, className
							, methodName, "Pre-recorded audio:", ((AudioOutput)outputItem).uri);
					// Consecutive audio items are handed to the player in one run; the first
					// non-audio item is stepped back over with previous() so the outer loop takes
					// it next.
					do
					{
						player.play ((InputStream) outputItem.render(), outputItem.getID());
						wfol.outputQueued (outputItem);
						// Are there any Audio items to follow?
						if (outputItems.hasNext())
						{
							outputItem = outputItems.next();
							isMoreAudio = outputItem.getType() == 16;
							if (isMoreAudio)
								wfol.outputSelected (outputItem);
							// If not, leave iterator just before this item
							else
								outputItem = outputItems.previous();
						}
						else
							isMoreAudio = false;
					} while (isMoreAudio);
					waitForOutput (wfol, outputItem);
				}
				else
				{
					// render returned the TTS parts; one part goes as a plain body, several as a
					// multipart body.
					String[] mps = (String[]) outputData;
					String ttsOutput = null;
					sb.setLength (0);
					sb.append ("SPEAK").append (' ').append (outputItem.getID());
					sb.append (' ').append ("MRCP/1.0");
					request = MessageFactory.createMessage ();
					request.setStartLine (sb.toString(), false);
					request.setHeader ("kill-on-barge-in"
							, Boolean.toString (outputItem.isBargeinable()));
					request.setHeader ("speech-language", MRCPContext._rfc1766 (locale));
					request.setHeader ("logging-tag", getName());
					sb.setLength (0);
					// Each part is "&&&&EYECATCHER", a content-type line, a content-length line
					// and a CRLF, followed by its bytes; the loop increment appends '\n', so every
					// part's data is followed by a newline before the next marker, and a closing
					// marker ends the body, whose whole size is the content-length.
					if (mps.length != 1)
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream (1024);
						request.setHeader ("content-type", MRCPMessages.MULTIPART);
						for (int j = 0; j < mps.length; sb.append ('\n'), j++)
						{
							ttsOutput = mps[j];
							byte[] ttsData = ttsOutput.getBytes (Settings.get ("com.ibm" + ".voice.server.vc.charset"));
							sb.append ("&&&&" + "EYECATCHER").append ('\n');
							sb.append ("content-type").append (":")
							.append (' ').append (getMediaType (ttsOutput))
							.append ("; ")
							.append ("charset=").append (Settings
									.get ("com.ibm" + ".voice.server.vc.charset")).append ('\n');
							sb.append ("content-length").append (":")
							.append (' ').append (ttsData.length).append ('\n');
							sb.append ("\r\n");
							baos.write (sb.toString().getBytes (Settings.get ("com.ibm" + ".voice.server.vc.charset")));
							baos.write (ttsData);
							sb.setLength (0);
						}
						sb.append ("&&&&" + "EYECATCHER"); // end part
						baos.write (sb.toString().getBytes (Settings.get ("com.ibm" + ".voice.server.vc.charset")));
						request.setHeader ("content-length", Integer.toString (baos.size()));
						request.setBody (baos.toByteArray());
						baos.close(); baos = null;
					}
					else
					{
						// A single part goes with content-type "<media type>; charset=<charset>";
						// the setting key is assembled by concatenation but names the same charset
						// setting.
						ttsOutput = mps[0];
						byte[] ttsData = ttsOutput.getBytes (Settings.get ("com" + ".ibm.voice.server.vc.charset"));
						sb.append (getMediaType (ttsOutput))
						.append ("; ").append ("charset=")
						.append (Settings.get ("com.ibm" + ".voice.server.vc.charset"));
						request.setHeader ("content-type", sb.toString());
						request.setHeader ("content-length", Integer.toString (ttsData.length));
						request.setBody (ttsData);
					}
					session = getSession (0, locale);
					// The synthesizer only accepts the request here and reports completion later
					// by SPEAK-COMPLETE; a status of 400 or above aborts the whole queue.
					response = session.send (0, request);
					if (response == null)
						throw new com.ibm.vxi.srvc.ServiceStateError ("Missing Server Response for "+"SPEAK");
					status = getStatusCode (response.getStartLine());
					if (status >= 400) throw new com.ibm.vxi.srvc.ServiceStateError (response.toString());
					wfol.outputQueued (outputItem);
				}
			}
			// After the loop this waits for the final item, then checkForStop raises the exception
			// of any item that was stopped.
			waitForOutput (wfol, outputItem); 
			TRACER.trace (sid, 16L, className, methodName, "Output Queue Emptied");
			outputItems.checkForStop (); // Throw ex if a media item was stopped...
		}
		catch (BargeinOccurredException boe)
		{
			TRACER.trace (sid, 16L, className
					, methodName, "BarginOccurredException", boe);
			// Barge-in reason 2 stops the synthesizer for the current item's locale and 3 stops
			// the RTP player; the barge-in itself is not passed on to the caller.
			switch (boe.getReasonCode())
			{
				case 2:
					stopSynthesizer (outputItem.getLocale());
					break;
				case 3:
					player.stop();
					break;
				default:
					break;
			}
		}
		catch (OutputStoppedException ose)
		{
			TRACER.trace (sid, 16L, className, methodName, "OutputStoppedException", ose);
			// Stops whichever medium the current item used, then rethrows the stored cause so the
			// turn fails with the error carried by SPEAK-COMPLETE.
			if (outputItem.getType() == 16)
				player.stop ();
			else
				stopSynthesizer (outputItem.getLocale());
			if (ose.getCause() != null)
				throw (com.ibm.vxi.srvc.ServiceStateError) ose.getCause();
		}
		catch (IllegalArgumentException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new com.ibm.vxi.srvc.ServiceStateError (e.getMessage());
		}
		catch (UnknownHostException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new com.ibm.vxi.srvc.NoResourceError (e.getMessage());
		}
		catch (IOException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new com.ibm.vxi.srvc.ServiceStateError (e.getMessage());
		}
		catch (ParseException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new com.ibm.vxi.srvc.ServiceStateError (e.getMessage());
		}
		catch (SessionException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e);
			throw new com.ibm.vxi.srvc.NoResourceError (e.getMessage());
		}
		catch (InterruptedException e)
		{
			LOGGER.exception (sid, 2L, className, methodName, e); 
			throw new ServiceStateError (e.getMessage());
		}
		finally
		{
			// Runs on every exit: each queued item's listener gets the marker name and elapsed
			// milliseconds, both null when no marker came, and the queue is emptied. A marker
			// received 1500 ms before this point reports 1500.
			Long markerTimeL = null;
			OutputQueue oq = oqControl.getQueue();
			// Report the last speech marker, if any, to every queued output item
			if (markerName != null)
			{
				markerTime = System.currentTimeMillis() - markerTime;
				markerTimeL = new Long (markerTime);
			}
			for (int i = 0; i < oq.size(); i++)
			{
				outputItem = oq.get (i);
				outputItem.notifyEventListener (markerName, markerTimeL);
			}
			oqControl.clear ();
		}
		TRACER.exit (sid, className, methodName, wfol);
	}

	//----------------------------------------------------------------------------------------------
	private void waitForOutput (OutputListener wfol, Output targetItem)
			throws InterruptedException
	{
		// Walks forward from the completed cursor, waiting up to the rspcomp setting on each
		// unfinished item and reporting each one to the listener, until the target has been
		// reported. A cursor at or past the size read on entry means the target itself is waited
		// on; an item still unfinished after the wait is logged and reported as completed anyway.
		String methodName = "waitForOutput";
		TRACER.entry (sid, className, methodName, targetItem);
		if (targetItem != null)
		{
			Output currItem = null;
			OutputQueue oq = oqControl.getQueue ();
			int oqSize = oq.size(), oqCursor = -1;
			do
			{
				oqCursor = oqControl.getCompletedCursor() + 1;
				if (oqCursor >= oqSize) currItem = targetItem;
				else currItem = oq.get (oqCursor);
				if (! currItem.isComplete())
				{
					synchronized (currItem)
					{
						// Checked again while holding the item's monitor so the wait starts only
						// while the item is still unfinished.
						if (! currItem.isComplete())
							currItem.wait (Settings.getAsLongDurationValue ("com.ibm.voice.server.vc.rspcomp"));
					}
					if (! currItem.isComplete())
						LOGGER.textMessage (sid, 2L, className, methodName
								, "Wait for Output Item Failed:", currItem);
				}
				wfol.outputCompleted (currItem);
			} while (targetItem != currItem);
		}
		TRACER.exit (sid, className, methodName, targetItem);
	}
	//----------------------------------------------------------------------------------------------
	// Handle Synchronous-Specific translation and processing...
	private final int recognize (String inputMode) throws SessionException, ParseException
	, IllegalArgumentException, IllegalStateException
	, UnknownHostException, IOException
	, ServiceStateError
	{
		// Blocks until a result is in recoCompAgnt and returns the event ID from
		// processRecoResult; output is played first, and barge-in may already have started the
		// recognition.
		Session session = null;
		Boolean isTimersStarted = null;
		short recoMode = 0;
		String methodName = "recognize";
		int result = 0;
		TRACER.entry (sid, className, methodName, inputMode);
		// Render queued output, starting recognition on bargeinable items
		waitForOutput (bargeinListnr.setInputMode (inputMode));
		// If any recognition has already started, we use it, if not, we start recognition
		// if and only if there is no uncompleted output.
		if (bargeinListnr.isRecognitionStarted())
		{
			// A recognition started by the barge-in listener was sent with timers off and is
			// reused; its mode decides how the result is awaited below.
			isTimersStarted = Boolean.FALSE;
			recoMode = bargeinListnr.getBarginType();
			session = bargeinListnr.getRecognitionSession();
		}
		// Rethrow any failure of a recognition started by the barge-in listener
		else if (bargeinListnr.isRecognitionFailed()) {
			bargeinListnr.throwRecognitionFailure();
		}
		else if (transferAgent != null) // signal no-match so the call is transferred
			recoCompAgnt[0] = makeRecoEvent (3);
		else // We start the recognition now, if necessary...
		{
			// No recognition yet and output has ended, so it starts now with its timers running.
			isTimersStarted = Boolean.TRUE;
			recoMode = 0;
			session = startRecognition (inputMode, isTimersStarted, recoMode);
		}

		// The identity test against Boolean.FALSE holds because only the Boolean constants are
		// assigned; timers are started only for a barge-in recognition outside mode 1 that has no
		// result yet.
		if (recoCompAgnt[0] == null && isTimersStarted == Boolean.FALSE && recoMode != 1)
		{
			startRecognitionTimers (session);
		}
		
		synchronized (recoCompAgnt)
		{
			if (recoCompAgnt[0] == null)
				try
				{
					if (recoMode != 1)
					{
						// An ordinary recognition waits at most the rspcomp setting; if nothing
						// arrives, processRecoResult finds the slot empty and throws.
						recoCompAgnt.wait (Settings.getAsLongDurationValue ("com.ibm.voice.server.vc.rspcomp"));
					}
					else // Handle Native interDigitTimeout/MaxspeechTimeout...
					{
						// Wait for some DTMF input to arrive or for [initial] timeout to go by
						if (oqControl.getCompletedBargeinSignal() == 0)
							recoCompAgnt.wait (Integer.parseInt (getProperty ("timeout")));
						// No DTMF was received within timeout of first digit
						if (recoCompAgnt[0] == null)
						{
							// Did no DTMF digits arrive during the timeout?
							if (oqControl.getCompletedBargeinSignal() == 0)
							{
								// We need to set recoCompAgnt[0] right now to prevent MRCP message arrival...
								recoCompAgnt[0] = makeRecoEvent (3);
								// stopRecognizer also stores GrammarEvent(3) and notifies; the
								// monitor is reentrant, so calling it while holding recoCompAgnt
								// works.
								stopRecognizer (session);
							}
							else // Some DTMF digits were received: wait up to maxspeechtimeout for more input
								recoCompAgnt.wait (Integer.parseInt (getProperty ("maxspeechtimeout")));
							// If recoCompAgnt[0] has still not been utilized, reco has been cancelled and no turn can occur
							if (recoCompAgnt[0] == null)
							{
								// Digits arrived but no completion came within maxspeechtimeout:
								// the recognizer is stopped and its stored event 3 is replaced
								// with event 4.
								stopRecognizer (session); 
								recoCompAgnt[0] = makeRecoEvent (4);
							}
						}
					}
				}
				catch (InterruptedException ie)
				{}             
		} // end synchronized
		result = processRecoResult();
		TRACER.exit (sid, className, methodName, result);
		return result;
	}

	/**
	 * Routes the stored result: a GrammarEvent or DTMFEvent, matched by exact class, goes to a
	 * listener and its ID is returned; any other stored object is an error from handleEvent and is
	 * thrown after a cast to ServiceStateError; an empty slot throws as well.
	 */
	private int processRecoResult()
	{
		String methodName = "processRecoResult";
		int result = 0;
		TRACER.entry (sid, className, methodName, recoCompAgnt);
		if (recoCompAgnt[0] == null)
		{
			LOGGER.textMessage (sid, 2L, className, methodName
					, "Missing Reco Result");
			throw new ServiceStateError ("Missing result from recognition process");
		}
		else if (recoCompAgnt[0].getClass() == grammarEventClass)
		{
			GrammarEvent ge = (GrammarEvent) recoCompAgnt[0];
			GrammarListener gl = null;
			// GrammarEvent IDs 3 and 4 go to the global listener; 2 goes to the grammar's own
			// listener only when it carries an utterance, else to the global one; 1 goes to the
			// grammar's listener.
			switch (result = ge.getId())
			{
				case 3:
				case 4:
					gl = (GrammarListener) globalRejectL;
					break;
				case 2:
					if (ge.getUtterance() != null)
						gl = (GrammarListener) ((GrammarKey)ge.getSource()).listener;
					else
						gl = (GrammarListener) globalRejectL;
					break;
				case 1:
					gl = (GrammarListener) ((GrammarKey)ge.getSource()).listener;
					break;
			}
			gl.speechInput (ge);
		}
		else if (recoCompAgnt[0].getClass() == dtmfEventClass )
		{
			DTMFEvent de = (DTMFEvent) recoCompAgnt[0];
			DTMFListener dl = null;
			// DTMF ID 1 goes to the matching grammar's listener, 2 and 3 to the global listener.
			switch (result = de.getId())
			{
				case 1:
					dl = (DTMFListener) ((GrammarKey)de.getSource()).listener;
					break;
				case 2:
				case 3:
					dl = (DTMFListener) globalRejectL;
					break;
			}
			dl.dtmfInput (de);
		}
		else throw (com.ibm.vxi.srvc.ServiceStateError) recoCompAgnt[0];
		TRACER.exit (sid, className, methodName, result);
		return result;
	}

	//----------------------------------------------------------------------------------------------
	// Record an audio file, as part vxml:record interaction, until recorder decides no-more...
	private void record () throws ServiceUnavailableException
	{
		// Records one vxml record item: prompts and the optional beep play first, then the
		// recorder runs until the recorder listener wakes the wait or maxtime passes, and the
		// outcome goes to the recorder's AudListener. Event ID 5 is the default, 6 after an
		// interruption and 7 when the agent reports no input.
		boolean isMaxtimeReached = false;
		int ev_id = 5;
		AudEvent audEvent = null;
		String methodName = "record";
		URI inviteTo = recorder.getMediaInputURI();
		// The dtmfterm and timeout properties apply to this recording; timeout is parsed as an
		// integer.
		boolean isDTMFterm = getPropertyAsBoolean ("dtmfterm");
		TRACER.entry (sid, className, methodName, inviteTo);
		recorder.setDTMFterm (isDTMFterm);
		recorder.setNoInputTimeout (Integer.parseInt (getProperty ("timeout")));
		if (recorder.doABeep())
		{
			beep.reset();
			qAudio (Media.BEEP_RESOURCE_NAMES [codec]
					, NO_INTEREST_BEEP_LISTENER, (short) 0, beep);
		}
		// Caller media is routed to the recorder's input before waitForOutput plays the queued
		// prompts and beep; the recorder is started only after they finish.
		reInvite (inviteTo);
		waitForOutput ();
		synchronized (recorderAgent)
		{
			try
			{
				TRACER.trace (sid, 16L, className, methodName, "Starting Recorder");
				recorder.start();
				// Waits up to maxtime. If the recorder is then in state 2 with zero bytes
				// reported, it is stopped, flagged as having hit maxtime, and given up to the
				// rspcomp setting more to report.
				recorderAgent.wait (recorder.getMaxtime());
				if (recorder.getState() == 2 && recorderAgent.size == 0)
				{
					recorder.stop();
					isMaxtimeReached = true;
					recorderAgent.wait (Settings.getAsLongDurationValue ("com.ibm.voice.server.vc.rspcomp"));
				}
			}
			catch (InterruptedException e)
			{
				ev_id = 6;
				recorder.stop();
			}
		}
		if (recorderAgent.noinput)
			ev_id = 7;
		// The event source is the audio service from get(1, null), cached under the null locale.
		audEvent = new AudEvent (get (1, null), ev_id
				, recorder.getURI(), new RecordInfo (recorderAgent.duration
						, recorderAgent.size, isMaxtimeReached));  
		recorder.getAudListener ().audioEvent (audEvent);
		if (isDTMFterm && recorderAgent.dtmfterm != '\u0080')
		{
			GrammarKey gk = new GrammarKey (999, 0, null, null, null, null, 1.0f);
			DTMFEvent de = new DTMFEvent (gk, 1
					,			Character.toString (recorderAgent.dtmfterm), null);
			((DTMFListener)globalRejectL).dtmfInput (de);
		}
		TRACER.exit (sid, className, methodName, audEvent);
	}
	//----------------------------------------------------------------------------------------------
	// Transfer the call per former TransferRequest transferAgent...
	private void transfer ()
	throws ServiceUnavailableException
	{
		// Carries out the queued transfer through call control and blocks until xferComplete or
		// xferFailure stores an outcome, then reports it to the interpreter's TransferListener and
		// clears the request.
		String methodName = "transfer";
		boolean hasTransferAudio = transferAgent.xferAudioIS != null;
		long connecttimeout = transferAgent.timeout;
		long xferTime = 0;
		TransferEvent xferEvt = null;
		TRACER.entry (sid, className, methodName, transferAgent);
		// Types other than 52 queue the transfer audio and take the configured connect timeout
		// when none was given; type 52 does neither.
		if (transferAgent.type != 52)
		{
			if (hasTransferAudio)
				qAudio (transferAgent.xferAudioURI, NO_INTEREST_BEEP_LISTENER
						, (short) 0, transferAgent.xferAudioIS);
			if (connecttimeout < 0) connecttimeout = Settings.getAsLongDurationValue
					("com.ibm.voice.server.vc.vxml.transfer.connecttimeout");
		}
		TRACER.trace (sid, 16L, className, methodName, "Starting Transfer");
		xferTime = System.currentTimeMillis();
		try
		{
			// Will result in our xferFailure/xferComplete method being invoked...
			ccm.transfer (transferAgent.dest, transferAgent.type
					, connecttimeout, transferAgent.maxtime, transferAgent.aai);
			// Playing the transfer audio blocks until it ends or until stopOutput, called from
			// xferFarEndAnswer, xferComplete or xferFailure, halts it.
			if (hasTransferAudio)
				waitForOutput ();      
			synchronized (transferAgent)
			{
				try
				{
					// Checked under the lock so no wait starts if the outcome already arrived
					// while audio played.
					if (transferAgent.result== null) // We have not yet had the call control manager 
					{                                 // notify us about the transfer...
						long waitFor = Settings.getAsLongDurationValue ("com.ibm.voice.server.vc.rspcomp");
						TRACER.trace (sid, 16L
								, className, methodName, "Waiting for transfer outcome");
						// Type 53 with maxtime 0 waits without limit; otherwise the limit is
						// rspcomp plus maxtime plus transferAgent.timeout, the value given, not
						// the defaulted connecttimeout: 5000 + 60000 + 30000 gives 95000 ms. Other
						// types wait rspcomp only.
						if (transferAgent.type == 53)
						{
							if (transferAgent.maxtime == 0)
								transferAgent.wait ();
							else
								transferAgent.wait (waitFor+transferAgent.maxtime+transferAgent.timeout);
						}
						else
							transferAgent.wait (waitFor);
					}
					if (transferAgent.result == null)
					{
						String msg = "Missing transfer outcome";
						LOGGER.textMessage (sid, 2L, className
								, methodName, "Missing transfer outcome");
						throw new ServiceStateError (msg); 
					}
				}
				catch (InterruptedException e)
				{ LOGGER.exception (sid, 2L, className, methodName, e);
				// An interrupted wait records the outcome "unknown".
				transferAgent.setTransferResult ("unknown"); }
			}
		}
		catch (CallNotConnectedError cnce)
		{ transferAgent.setTransferResult (cnce); }
		// Elapsed time in whole seconds: 12500 ms becomes 12.
		xferTime = (System.currentTimeMillis() - xferTime) / 1000L;
		if (TRACER.isLevel2())
			TRACER.trace (sid, 16L, className, methodName, "Transfer completed in"
					, Long.toString (xferTime));
		xferEvt = new TransferEvent (this, transferAgent.getSuccess(), xferTime, transferAgent.result);
		transferAgent.vxmltl.transfer (xferEvt);
		// For types other than 53 the call stays connected only when the event ID is not 0.
		if (transferAgent.type != 53)
			isCallConnected = xferEvt.getId() != 0;
		// Cleared so the next waitForInput runs an ordinary turn.
		transferAgent = null;
		TRACER.exit (sid, className, methodName, xferEvt);
	}
	//----------------------------------------------------------------------------------------------
	private void setUpRecorder () throws ServiceStateError, ServiceException
	{
		// The recording directory comes first because the recorder is handed it; the recorder then
		// gets the listener, payload types and codec, and the beep is cached for the same codec.
		String methodName = "setUpRecorder";
		TRACER.entry (sid, className, methodName, recordingDB);
		try
		{
			createRecordingDB (); // Register a place to store recordings
			recorderAgent = new RecorderListener (sid); // Init Agent for asynch Recording
			recorder = new RTPRecorder (getName(), createAudioCSocket());
			recorder.setRecordingDB (recordingDB);
			recorder.setRTPRecorderListener (recorderAgent);
			recorder.setCNPayloadType (cnPayloadType);
			recorder.setDTMFPayloadType (dtmfPayloadType);
			recorder.setCodec (codec);
			beep = new ByteArrayInputStream (Media.getBeep (codec)); // Precache beep...
		}
		catch (IOException ioe) { throw new ServiceException (ioe.getMessage()); }
		TRACER.exit (sid, className, methodName, recorder);
	}
	//----------------------------------------------------------------------------------------------
	private InputStream getSaveWaveRecording (String uri) throws FileNotFoundException
	{
		String methodName = "getSaveWaveRecording";
		InputStream is = null;
		// Chop of the mandatory ibmvar:savewave: and find end pos where filtype begin
		int queryPos = uri.lastIndexOf ('?');
		String fileURI = uri.substring (IBMSAVEWAVEURI.length(), queryPos);
		File f = null;
		TRACER.entry (sid, className, methodName, uri);
		f = new File (URI.create (fileURI));
		// Only an existing file inside the recording directory is opened; anything else is
		// reported as not found.
		if (f.exists () && isInRecordingDir (f))
		{
			is = new FileInputStream (f);
			TRACER.exit (sid, className, methodName, f);
			return is;
		}
		else
			throw new FileNotFoundException ("No waveform matching uri:"+uri);
	}
	//----------------------------------------------------------------------------------------------
	// Return true if the given file lies within this platform's recording directory
	private boolean isInRecordingDir (File f) throws FileNotFoundException
	{
		// Uses the current recording directory, or rebuilds the path createRecordingDB would use
		// when there is none. The canonical base gets a trailing separator so a sibling such as
		// "/cache/abcd/x" does not match the base "/cache/abc".
		File dir = recordingDB != null ? recordingDB
				: new File (Settings.get ("com.ibm.voice.server.vc.recordcache") + OSIDP (getName ()));
		try
		{
			String base = dir.getCanonicalPath ();
			if (! base.endsWith (File.separator))
				base += File.separator;
			return f.getCanonicalPath ().startsWith (base);
		}
		catch (IOException e) { throw new FileNotFoundException (e.getMessage ()); }
	}
	//----------------------------------------------------------------------------------------------
	private void stopOutput ()
	{
		String methodName = "stopOutput";
		TRACER.entry (sid, className, methodName);
		oqControl.stop();
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	private void stopInput ()
	{
		String methodName = "stopInput";
		TRACER.entry (sid, className, methodName);
		// Stops the recorder if one exists and the recognizer for the newest grammar's locale;
		// with no grammars only the recorder is stopped.
		if (recorder != null) recorder.stop();
		if (! grammarStack.isEmpty())
			stopRecognizer (((GrammarKey) grammarStack.get (grammarStack.size()-1)).locale);
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// We stop any synthesis on the current locale, leaving any open sockets of other sessions open
	private void stopSynthesizer (Locale locale)
	{
		// Sends STOP on the synthesizer session for the locale; failures are only logged so cancel
		// and barge-in handling carry on.
		StringBuffer sb = new StringBuffer (64);
		Message request = MessageFactory.createMessage (), response = null;
		Session session = null;
		String methodName = "stopSynthesizer";
		TRACER.entry (sid, className, methodName, locale);
		try
		{
			session = getSession (0, locale);
			sb.append ("STOP").append (' ').append (mrcpRID++)
			.append (' ').append ("MRCP/1.0");
			request.setStartLine (sb.toString(), false);
			request.setHeader ("logging-tag", getName());
			response = session.send (0, request);    
			if (response != null && getStatusCode (response.getStartLine ()) > 400)
				LOGGER.textMessage (sid, 2L, className, methodName
						, "Failed TTS stop request:", response);
		}
		catch (SessionException e) { LOGGER.exception (sid, 2L, className, methodName, e); }
		catch (IllegalArgumentException e) { LOGGER.exception (sid, 2L, className, methodName, e); }
		catch (UnknownHostException e) { LOGGER.exception (sid, 2L, className, methodName, e); }
		catch (IOException e) { LOGGER.exception (sid, 2L, className, methodName, e); }
		catch (ParseException e) { LOGGER.exception (sid, 2L, className, methodName, e); }
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// We stop any recognition on the given session, leaving any open sockets open
	private void stopRecognizer (Session session)
	{
		// Sends STOP on the recognizer session and then stores GrammarEvent(3), replacing any
		// earlier result, so a waiting recognize wakes with a decided turn.
		StringBuffer sb = new StringBuffer (64);
		Message request = MessageFactory.createMessage ();
		Message response = null;
		String methodName = "stopRecognizer";
		TRACER.entry (sid, className, methodName, session);
		try
		{
			sb.append ("STOP").append (' ').append (mrcpRID++)
			.append (' ').append ("MRCP/1.0");
			request.setStartLine (sb.toString(), false);
			request.setHeader ("logging-tag", getName());
			// Stop the recognizer while we are holding on recognizer!
			synchronized (recoCompAgnt)
			{
				// Sending, storing and notifying happen while holding recoCompAgnt, so
				// startRecognition's check and recognize's wait see them as one step.
				response = session.send (1, request);    
				if (response != null && getStatusCode (response.getStartLine ()) > 400) 
					LOGGER.textMessage (sid, 2L, className, methodName
							, "Failed ASR stop request:", response);
				recoCompAgnt [0] = makeRecoEvent (3);
				recoCompAgnt.notify();
				
			}
		}
		catch (SessionException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (IllegalArgumentException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (ParseException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// We stop any recognition on the given locale, leaving any open sockets of other sessions open
	private void stopRecognizer (Locale locale)
	{
		String methodName = "stopRecognizer";
		TRACER.entry (sid, className, methodName, locale);
		// Looks up the recognizer session for the locale; lookup failures are logged, as are stop
		// failures.
		try { stopRecognizer (getSession (1, locale)); }
		catch (IllegalArgumentException e)
		{ LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (UnknownHostException e)
		{ LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (IOException e)
		{ LOGGER.exception (sid, 4L, className, methodName, e); }
		TRACER.exit (sid, className, methodName);
	}
	//----------------------------------------------------------------------------------------------
	// Ask the recognizer to start its no-input timers
	private void startRecognitionTimers (Session session)
	{
		// Sends RECOGNITION-START-TIMERS so a recognition begun with timers off during prompts
		// starts its no-input timing; a missing response is only logged.
		Message request = MessageFactory.createMessage (), response = null;
		StringBuffer sb = new StringBuffer (64);
		String methodName = "startRecognitionTimers";
		TRACER.entry (sid, className, methodName, session);
		try
		{
			sb.append ("RECOGNITION-START-TIMERS").append (' ')
			.append (mrcpRID++)
			.append (' ').append ("MRCP/1.0");
			request.setStartLine (sb.toString(), false);
			request.setHeader ("logging-tag", getName());
			response = session.send (1, request);    
			if (response == null)
				LOGGER.textMessage (sid, 4L, className, methodName
						, "Missing response:", response);
		}
		catch (SessionException e)
		{ LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (IllegalArgumentException e)
		{ LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (ParseException e)
		{ LOGGER.exception (sid, 4L, className, methodName, e); }
		TRACER.exit (sid, className, methodName);
	}

	//----------------------------------------------------------------------------------------------
	// A grammar-specific locale may be supplied
	private Session startRecognition (String inputMode, Boolean startTimers, short bargeinType)
	throws SessionException, IllegalArgumentException
	, IllegalStateException, UnknownHostException, IOException, ParseException
	{
		// Builds and sends RECOGNIZE on the session of the newest grammar's locale, listing the
		// content IDs of active grammars whose mode is allowed, and returns that session, or null
		// when a result was already stored. Requires at least one grammar on grammarStack.
		StringBuffer sb = new StringBuffer (64);
		Message request = MessageFactory.createMessage(), response = null;
		Session session = null;
		int gCount = grammarStack.size ();
		GrammarKey gk = null, turnLang = null;
		byte[] gListAsBytes = null;
		// Indexed by the grammar's mode: slot 0 is set when the input modes contain "voice", slot
		// 1 when they contain "dtmf".
		final boolean[] IMODES =
		{
			inputMode.indexOf ("voice") > -1,
			inputMode.indexOf ("dtmf") > -1
		};
		String methodName = "startRecognition";
		TRACER.entry (sid, className, methodName, startTimers);
		// Emptied first so an earlier turn's result is not mistaken for this one's.
		recoCompAgnt[0]= null;
		// We use the locale of the most recently-added grammar...
		turnLang = (GrammarKey) grammarStack.get (gCount - 1);
		session = getSession (1, turnLang.locale);
		// Caller media is pointed at this recognizer's sink before the request goes out.
		reInvite  (session.getRecoMediaSinkURI());
		sb.append ("RECOGNIZE").append (' ')
		.append (mrcpRID++).append (' ')
		.append ("MRCP/1.0");
		request.setStartLine (sb.toString(), false);
		sb.setLength (0);
		sb.append (MRCPMessages.URILIST_MIME_TYPE)
		.append ("; ")
		.append ("charset=").append (Settings.get ("com.ibm"+".voice.server.vc.charset"));
		request.setHeader ("content-type", sb.toString());
		request.setHeader ("speech-language", turnLang.xmlLang);
		request.setHeader ("sensitivity-level", pMap ("sensitivity-level"));
		request.setHeader ("speed-vs-accuracy", pMap ("speed-vs-accuracy"));
		request.setHeader ("n-best-list-length", pMap ("n-best-list-length"));
		request.setHeader ("no-input-timeout", pMap ("no-input-timeout"));
		request.setHeader ("recognition-timeout", pMap ("recognition-timeout"));
		request.setHeader ("save-waveform", pMap ("save-waveform"));
		request.setHeader ("speech-complete-timeout", pMap ("speech-complete-timeout")); 
		request.setHeader ("speech-incomplete-timeout", pMap ("speech-incomplete-timeout"));
		request.setHeader ("dtmf-interdigit-timeout", pMap ("dtmf-interdigit-timeout"));
		request.setHeader ("dtmf-term-char", pMap ("dtmf-term-char"));
		request.setHeader ("dtmf-term-timeout", pMap ("dtmf-term-timeout"));
		request.setHeader ("confidence-threshold", pMap ("confidence-threshold"));
		request.setHeader ("accept-charset", Settings.get ("com.ibm"+".voice.server.vc.charset"));
		// "true" when recognize starts after output, "false" when barge-in starts it, in which
		// case startRecognitionTimers starts the timers later.
		request.setHeader ("recognizer-start-timers", startTimers.toString());
		request.setHeader ("logging-tag", getName());
		// Mode 1 output is recognized in hotword mode.
		if (bargeinType == 1)
			request.setHeader ("recognition-mode", "hotword");
		// Vendor properties go into one header: {a=1, b=2} gives a="1"; b="2".
		if (vendorProps != null)
		{
			final String[] names = new String[vendorProps.size()];
			vendorProps.keySet().toArray (names);
			sb.setLength (0);
			for (int i = 0; i < names.length; i++)
			{
				sb.append (names[i]).append ('=').append ('"').append (vendorProps.get (names[i]))
				.append ('"');
				if (i + 1 < names.length)
					sb.append ("; ");
			}
			if (sb.length() > 0)
				request.setHeader ("vendor-specific-parameters", sb.toString());
		}
		// Include the IDs of all in-force grammars in the body of the request
		sb.setLength (0);
		// Newest grammar first: with g1 voice active, g2 dtmf active and g3 inactive, "voice"
		// lists only g1's ID, and "voice dtmf" lists g2's ID then g1's, one per line.
		for (int i = gCount - 1; i > -1; i--)
		{
			gk = (GrammarKey) grammarStack.get (i);
			if (gk.isActive && IMODES[gk.mode])
				sb.append (gk.contentID).append ('\n');
		}
		gListAsBytes = sb.toString().getBytes (Settings.get ("com.ibm"+".voice.server.vc.charset"));
		// Only send a request when at least one grammar is active
		if (gListAsBytes.length > 0)
		{
			request.setHeader ("content-length", Integer.toString (gListAsBytes.length));
			request.setBody (gListAsBytes);
			synchronized (recoCompAgnt)
			{
				// A result already stored by stopRecognizer or handleEvent means the turn is
				// decided, so null is returned without sending.
				if (recoCompAgnt[0] != null)
				{
					return null;
				}
				response = session.send (1, request);
				if (response == null)
					throw new com.ibm.vxi.srvc.ServiceStateError ("Missing Server Response for "+"RECOGNIZE");
				// 200 succeeds; 407 to 409 raise UnsupportedLanguageError, and every other code
				// raises ServiceStateError with the start line.
				switch (getStatusCode (response.getStartLine ()))
				{
					case 200: // Success
						break;
					case 401:
					case 402:
					case 403:
					case 404:
					case 405:
					case 406:
						throw new ServiceStateError (response.getStartLine ());
					case 407:
						throw new com.ibm.vxi.srvc.UnsupportedLanguageError (response.getStartLine ());
					case 408:
						throw new com.ibm.vxi.srvc.UnsupportedLanguageError (response.getStartLine ());
					case 409:
						throw new com.ibm.vxi.srvc.UnsupportedLanguageError (response.getStartLine ());
					default:
						throw new ServiceStateError (response.getStartLine ());
				}
			} // end synchronized
		} // end if (gListAsBytes.length > 0)
		else
			throw new IllegalStateException ("No active grammars to recognize");
		TRACER.exit (sid, className, methodName);
		return session;
	}
	//----------------------------------------------------------------------------------------------
	// Handle Event Delegation...
	private final EventObject makeRecoEvent (Message msg)
	{
		// Parses the NLSML body; the first interpretation is the best guess and its grammar ID
		// picks the newest GrammarKey with that content ID. Voice input (mode 1) yields a
		// GrammarEvent with every n-best utterance, confidence and script, ID 2 for nomatch else
		// 1, plus any saved waveform; other input yields a DTMFEvent from the first result. No
		// matching grammar or an NLSML error returns null.
		Object o = null;
		ByteArrayInputStream nlsml = new ByteArrayInputStream (msg.getBody());
		String methodName = "makeRecoEvent";
		TRACER.entry (sid, className, methodName);
		try
		{
			NLSMLInterpretation[] results = net.process (nlsml);
			NLSMLInput bestGuess = results[0].getInput();
			int mode = bestGuess.getMode ();
			String contentID = results[0].getGrammar();
			GrammarKey source = null;
			for (int i = grammarStack.size() - 1; i > -1; i--)
			{
				GrammarKey candidate = (GrammarKey) grammarStack.get (i);
				if (candidate.contentID.equals (contentID))
				{
					source = candidate;
					break;
				}
			}
			if (source != null)
			{
				if (mode == 1)
				{
					String[] utterance = new String [results.length]; 
					float[] confidenceLevel = new float [results.length];
					String[] siScript = new String [results.length];
					String waveformURL = msg.getHeader ("waveform-url");
					for (int i = 0; i < results.length; i++)
					{
						utterance[i] = results[i].getInput().getContent();
						confidenceLevel[i] = results[i].getInput().getConfidence();
						siScript[i] = makeEcmaScript (results[i].getSemantic());
					}
					o = new GrammarEvent (source, bestGuess.isNomatch()
							? 2 : 1
									, utterance, confidenceLevel, siScript);
					if (waveformURL != null && ! waveformURL.equals (""))
						processWaveform (waveformURL, (GrammarEvent) o);
				}
				else
					o = new DTMFEvent (source, 1
							, bestGuess.getContent(), makeEcmaScript (results[0].getSemantic()));
			}
		}
		catch (NLSMLException e)
		{ LOGGER.exception (sid, 4L, className, methodName, e); }
		TRACER.exit (sid, className, methodName, o);
		return (EventObject) o;
	}
	//----------------------------------------------------------------------------------------------
	// Build a grammar event, attaching any saved waveform
	private final EventObject makeRecoEvent (int id, String waveformURL)
	{
		// Builds a bare GrammarEvent and, for a non-empty waveform URL, attaches the saved audio.
		EventObject eo = null;
		String methodName = "makeRecoEvent(id, waveformURL)";
		TRACER.entry (sid, className, methodName);
		eo = new GrammarEvent (id);
		if (waveformURL != null && ! waveformURL.equals (""))
			processWaveform (waveformURL, (GrammarEvent) eo);
		TRACER.exit (sid, className, methodName);
		return eo;
	}
	//----------------------------------------------------------------------------------------------
	private final EventObject makeRecoEvent (int id)
	{
		EventObject eo = null;
		String methodName = "makeRecoEvent(id)";
		TRACER.entry (sid, className, methodName);
		eo = new GrammarEvent (id);
		TRACER.exit (sid, className, methodName);
		return eo;
	}
	//----------------------------------------------------------------------------------------------
	private final void processWaveform (String audioURL, GrammarEvent ge)
	{
		// Fetches the recognizer's waveform without caching, writes it through the codec filter to
		// a temporary file in the recording directory, and records its duration, size and savewave
		// URI on the event; failures are only logged, leaving the event without audio.
		String methodName = "processWaveForm";
		Hashtable httpHdrs = new Hashtable (9);
		TRACER.entry (sid, className, methodName);
		httpHdrs.put ("Cache-Control", "no-cache");
		InputStream is = null;
		OutputStream os = null;
		try
		{
			CtrlServiceImpl ctrl = (CtrlServiceImpl) get (4, null);
			int mediaType = Media.isSupportedMediaType (getProperty ("recordutterancetype"));
			is = ctrl.rr.resolveResource (null, audioURL, "audio/*", httpHdrs, httpHdrs);
			// The file suffix is the numeric media type index from isSupportedMediaType.
			File recording = File.createTempFile ("savewave", "." + mediaType, recordingDB);
			os = Media.filterAudio (new BufferedOutputStream (new FileOutputStream (recording)), codec, mediaType);
			byte[] buffer = new byte [Math.max (is.available(), 1024)];
			int red = -1;
			while ((red = is.read (buffer)) != -1 )
				os.write (buffer, 0, red);
			is.close(); is = null; // Help out the GC...
			os.close(); os = null;
			// Duration in msecs at 8 bytes of data per msec
			ge.setAudioDuration (new Integer ((int) (recording.length() / 8L)));
			// A 16000-byte file reports 16000 / 8 = 2000 ms and a size of 16000.
			ge.setAudioSize (new Integer ((int) recording.length()));
			// This prefix + file URI + "?" + type form is the one getSaveWaveRecording takes
			// apart.
			ge.setAudioURI (IBMSAVEWAVEURI + recording.toURI().toString() + "?" + Media.MEDIATYPE_LIST [mediaType]);
		}
		catch (ServiceUnavailableException e1)
		{ LOGGER.exception (sid, 4L, className, methodName, e1); }
		catch (ResourceException e)
		{ LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (FileNotFoundException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		catch (IOException e)
		{ LOGGER.exception (sid, 4L, className, methodName, e); }
		finally
		{
			// Closes whichever stream is still open when an exception cut the copy short.
			try { if (is != null) is.close(); }
			catch (IOException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
			try { if (os != null) os.close(); }
			catch (IOException e) { LOGGER.exception (sid, 4L, className, methodName, e); }
		}
		TRACER.exit (sid, className, methodName, ge);
	}
	//----------------------------------------------------------------------------------------------
	private final void createRecordingDB ()
	{
		final String methodName = "createRecordingDB";
		TRACER.entry (sid, className, methodName);
		if (recordingDB == null)
		{
			// The path is the recordcache setting followed by OSIDP of the platform name; a failed
			// mkdirs is only logged, and the field is set either way.
			recordingDB = new File (Settings.get ("com.ibm.voice.server.vc.recordcache")
					+ OSIDP (getName ())
			);
			if (! recordingDB.isDirectory())
			{
				if (! recordingDB.mkdirs())
				{
					String msg = "Unable to create recording dir:"+recordingDB.getAbsolutePath();
					LOGGER.textMessage (sid, 4L, className, methodName, msg);
				}
			}
		}
		TRACER.exit (sid, className, methodName, recordingDB);
	}
	//----------------------------------------------------------------------------------------------
	private final void destroyRecordingDB ()
	{
		final String methodName = "destroyRecordingDB";
		TRACER.entry (sid, className, methodName, recordingDB);
		// Do not remove recording directory recordings cache contents at end of call if so directed
		if (Boolean.getBoolean ("com.ibm.voice.server.vc.saveRecordings"))
			return;
		if (recordingDB != null)
		{
			// Files directly in the directory are deleted first, then the directory, and the field
			// is cleared so createRecordingDB makes it again.
			File[] records = recordingDB.listFiles ();
			if (records != null)
				for (int i = 0; i < records.length; i++)
					records[i].delete ();
			recordingDB.delete();
			recordingDB = null;
		}
		TRACER.exit (sid, className, methodName);
	}

	//----------------------------------------------------------------------------------------------
	// Ask the call control manager to redirect the media input to a new sink
	private void reInvite (URI reinviteDestination)
	{
		String methodName = "reInvite";
		TRACER.entry (sid, className, methodName, reinviteDestination);
		// Only change the media sink when we need to
		if (reinviteDestination != currMediaSink)
		{
			// The test is by reference, so an equal but distinct URI object still triggers a
			// re-invite.
			currMediaSink = reinviteDestination;
			ccm.setMediaInputURI (currMediaSink);
		}
		TRACER.exit (sid, className, methodName);
	}

	//----------------------------------------------------------------------------------------------
	private String makeEcmaScript (String oi)
	{
		StringBuffer ecmaScript = new StringBuffer (ECMA_FUNC_PROLOGUE); 
		ecmaScript.append (oi).append (ECMA_FUNC_EPILOGUE);
		return ecmaScript.toString();
	}

	//----------------------------------------------------------------------------------------------
	// Get or make the socket shared by the RTP player and recorder
	private DatagramSocket createAudioCSocket ()
	{
		// Player and recorder receive the same socket; once closed by destroyAudioCSocket, the
		// next call makes a new one.
		if (audioCsocket != null) return audioCsocket;
		else return this.audioCsocket = RTPSocketFactory.getRTPSocket ();
	}
	//----------------------------------------------------------------------------------------------
	// Close the shared RTP socket
	private void destroyAudioCSocket ()
	{
		if (audioCsocket != null)
		{
			audioCsocket.close ();
			audioCsocket = null;
		}
	}
	//----------------------------------------------------------------------------------------------
	// Used only for asynchronous (barge-in) speech recognition
	final class BargeinRecoListener implements OutputListener
	{
		/**
		 * Whether a barge-in recognition has been started for this turn.
		 */
		private boolean isRecoRunning;
		private String inputMode;
		/**
		 * Failure from starting recognition inside a callback, held until recognize calls
		 * throwRecognitionFailure, since the callbacks themselves cannot throw it.
		 */
		private Throwable throwable;
		private Session session;
		/**
		 * Items selected but not yet completed; recognition starts only when the first pending
		 * item is bargeinable.
		 */
		private ArrayList pendingOutput;
		private short bargeinType;
		
		BargeinRecoListener ()
		{
			pendingOutput = new ArrayList (9);
			setInputMode (null);
		}
		/**
		 * Resets all per-turn state and returns this, so recognize can pass it straight to
		 * waitForOutput.
		 */
		BargeinRecoListener setInputMode (String inputMode)
		{
			this.inputMode = inputMode;
			this.isRecoRunning = false;
			this.throwable = null;
			this.session = null;
			this.pendingOutput.clear();
			return this;
		}
		boolean isRecognitionFailed() {
			if (throwable != null)
				return true;
			else 
				return false;
		}
		boolean isRecognitionStarted () { return isRecoRunning; }
		Session getRecognitionSession () { return session; }
		short getBarginType () { return bargeinType; }
		Throwable getRecognitionFailure () { return throwable; }
		void throwRecognitionFailure ()
		throws SessionException, ParseException, IllegalArgumentException
		, IllegalStateException, UnknownHostException, IOException, ServiceStateError
		{
			// Rethrows by exact class so the checked type reaches recognize's caller unchanged;
			// any other class, including subclasses of those listed, is wrapped in
			// SessionException.
			if (throwable == null)
				return;
			else if (throwable.getClass() == sessionExceptionClass)
				throw (SessionException) throwable;
			else if (throwable.getClass() == parseExceptionClass)
				throw (ParseException) throwable;
			else if (throwable.getClass() == illegalArgumentClass)
				throw (IllegalArgumentException) throwable;
			else if (throwable.getClass() == illegalStateClass)
				throw (IllegalStateException) throwable;
			else if (throwable.getClass() == unknownHostClass)
				throw (UnknownHostException) throwable;
			else if (throwable.getClass() == ioExceptionClass)
				throw (IOException) throwable;
			else if (throwable.getClass() == serviceStateErrorClass)
				throw (ServiceStateError) throwable;
			else throw new SessionException (throwable);
		}

		public void outputSelected (Output o)
		{
			String methodName = "outputSelected";
			TRACER.entry (sid, className, methodName, o);
			// Recognition starts with timers off on the first bargeinable item when nothing is
			// pending and none is running; a failure is kept rather than thrown.
			if (o.isBargeinable()
					&&  ! isRecoRunning && pendingOutput.isEmpty())
			{
				try
				{
					bargeinType = o.getBargeinType();
					session = startRecognition (inputMode, Boolean.FALSE, bargeinType);
					isRecoRunning = true;
				}
				catch (Exception e)
				{ throwable = e; }
			}
			pendingOutput.add (o);
			TRACER.exit (sid, className, methodName);
		}
		public void outputQueued (Output o) { }
		public void outputCompleted (Output o)
		{
			String methodName = "outputCompleted";
			TRACER.entry (sid, className, methodName, o);
			pendingOutput.remove (o);
			// When the completed item leaves others pending and no recognition runs yet, a
			// bargeinable head of the pending list starts it.
			if (! isRecoRunning && ! pendingOutput.isEmpty())
			{
				o = (Output) pendingOutput.get (0);
				if (o.isBargeinable())
				{
					try
					{
						bargeinType = o.getBargeinType ();
						session = startRecognition (inputMode, Boolean.FALSE, bargeinType);
						isRecoRunning = true;
					}
					catch (Exception e)
					{ throwable = e; }
				}
			}
			TRACER.exit (sid, className, methodName);
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer ("[BargeinRecoListener ");
			sb.append ("(isRecoRunning="+isRecoRunning+") ");
			sb.append ("(throwable="+throwable+") ");
			sb.append ("(inputMode="+inputMode+") ");
			sb.append ("(pendingOutput="+pendingOutput+") ");
			sb.append ("(bargeinType="+bargeinType+")]");
			return sb.toString();
		}
		/**
		 * Class objects for exact getClass() comparisons in throwRecognitionFailure; a failed
		 * lookup stops class initialisation with NoClassDefFoundError.
		 */
		static Class sessionExceptionClass;
		static Class parseExceptionClass;
		static Class illegalArgumentClass;
		static Class illegalStateClass;
		static Class unknownHostClass;
		static Class ioExceptionClass;
		static Class serviceStateErrorClass;
		static
		{
			try
			{
				sessionExceptionClass = Class.forName ("com.ibm.voice.server.vc"
						+".core.SessionException");
				parseExceptionClass = Class.forName ("com.ibm.voice.server.common."
						+"message.ParseException");
				illegalArgumentClass = Class.forName ("java.lang.IllegalArgumentException");
				illegalStateClass = Class.forName ("java.lang.IllegalStateException");
				unknownHostClass = Class.forName ("java.net.UnknownHostException");
				ioExceptionClass = Class.forName ("java.io.IOException");
				serviceStateErrorClass = Class.forName ("com.ibm.vxi.srvc.ServiceStateError");
			}
			catch (ClassNotFoundException e)
			{ throw new NoClassDefFoundError (e.getMessage()); }
		}
	};
	
	//----------------------------------------------------------------------------------------------
	public static final void initEnv ()
	{
	}
	//----------------------------------------------------------------------------------------------
	public static final void destroyEnv ()
	{ RealTimeMediaEngine.shutdown (); }
//----------------------------------------------------------------------------------------------
	static Class grammarEventClass, dtmfEventClass;
	static
	{
		try
		{
			// processRecoResult compares exact classes against these, so subclasses of
			// GrammarEvent or DTMFEvent count as errors there.
			grammarEventClass = Class.forName ("com.ibm.vxi.srvc.asr.GrammarEvent");
			dtmfEventClass = Class.forName ("com.ibm.vxi.srvc.tel.DTMFEvent");
		}
		catch (ClassNotFoundException e)
		{ throw new NoClassDefFoundError (e.getMessage()); }
	}
}
