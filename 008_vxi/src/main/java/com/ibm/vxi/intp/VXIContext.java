/*
 * Drives one voice browser session. allocate binds the feature and property descriptors and the
 * resource managers. interpret fetches the initial and application root documents, then waits for
 * or adopts a call, enters Rhino and runs the documents; its finally block tears all session state
 * down again. While documents run, the fetch methods build FetchProperties from node attributes,
 * inherited properties and defaults, then parse, compile or cache what comes back, and prefetching
 * issues the same fetches asynchronously. Output and input go through lazily created, cached
 * platform services, while outputQ, inputQ and the connected and cancelling flags are updated by
 * the service callbacks this object implements.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.dom.DOMParser;
import com.ibm.vxi.dom.DOMParserException;
import com.ibm.vxi.dom.Document;
import com.ibm.vxi.resmgr.FetchListener;
import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.resmgr.FetchProperties.FetchEvent;
import com.ibm.vxi.resmgr.FetchSession;
import com.ibm.vxi.resmgr.FetchStateException;
import com.ibm.vxi.resmgr.HttpHeaders;
import com.ibm.vxi.resmgr.ResmgrException;
import com.ibm.vxi.resmgr.ResmgrStateException;
import com.ibm.vxi.resmgr.ResourceManager;
import com.ibm.vxi.resmgr.Submit;
import com.ibm.vxi.srvc.GrammarException;
import com.ibm.vxi.srvc.GrammarFormatException;
import com.ibm.vxi.srvc.GrammarProcessor;
import com.ibm.vxi.srvc.NoResourceError;
import com.ibm.vxi.srvc.Resolveable;
import com.ibm.vxi.srvc.ResourceException;
import com.ibm.vxi.srvc.ResourceResolver;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceMgr;
import com.ibm.vxi.srvc.ServiceNotSupportedException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.ServiceUnavailableException;
import com.ibm.vxi.srvc.UnsupportedLanguageError;
import com.ibm.vxi.srvc.asr.ASRService;
import com.ibm.vxi.srvc.asr.GrammarEvent;
import com.ibm.vxi.srvc.asr.GrammarListener;
import com.ibm.vxi.srvc.aud.AudEvent;
import com.ibm.vxi.srvc.aud.AudFormatException;
import com.ibm.vxi.srvc.aud.AudListener;
import com.ibm.vxi.srvc.aud.AudService;
import com.ibm.vxi.srvc.ctrl.CtrlService;
import com.ibm.vxi.srvc.tel.CallNotConnectedException;
import com.ibm.vxi.srvc.tel.DTMFEvent;
import com.ibm.vxi.srvc.tel.DTMFListener;
import com.ibm.vxi.srvc.tel.DisconnectEvent;
import com.ibm.vxi.srvc.tel.DisconnectListener;
import com.ibm.vxi.srvc.tel.TelService;
import com.ibm.vxi.srvc.tel.TransferEvent;
import com.ibm.vxi.srvc.tel.TransferException;
import com.ibm.vxi.srvc.tel.TransferListener;
import com.ibm.vxi.srvc.tts.TTSService;
import com.ibm.vxi.srvc.tts.TextEvent;
import com.ibm.vxi.srvc.tts.TextListener;
import com.ibm.vxi.utils.DateConverter;
import com.ibm.vxi.utils.LogConstants;
import com.ibm.vxi.utils.SystemLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import org.mozilla.javascript.Context;

/**
 * Implements the listener interfaces itself, so the services it creates report text, audio,
 * grammar, DTMF, disconnect, transfer and prefetch completions straight back into this session's
 * queues and flags.
 */
final class VXIContext extends VXISession
		implements Interruptable, LogConstants, TextListener,
		ResourceResolver, AudListener, GrammarListener,
		DTMFListener, DisconnectListener, TransferListener, FetchListener {

	/**
	 * Media types accepted when fetching grammars; resolveResource also uses this list as its
	 * default for any resource it does not recognise as audio.
	 */
	private static final String ACCEPT_GRAM = "application/srgs, application/srgs+xml";

	/**
	 * Media types accepted for VoiceXML documents fetched through fetchDocument, including the
	 * application root.
	 */
	private static final String ACCEPT_VXML = "text/vxml, text/x-vxml, application/voicexml+xml, application/vxml, application/x-vxml";

	/**
	 * Wildcard accept list shared by audio clips, fetchaudio and audio resources resolved on
	 * behalf of the services.
	 */
	private static final String ACCEPT_AUDIO = "audio/*";

	private static final String ACCEPT_SCRIPT = "text/js";

	/**
	 * Accept list for XML data fetched through fetchData, covering plain XML, parsed entities and
	 * DTDs.
	 */
	private static final String ACCEPT_XML = "text/xml, application/xml, text/xml-external-parsed-entity, application/xml-external-parsed-entity, application/xml-dtd";

	/**
	 * Descriptors handed in by allocate; several of their entries are sealed for the life of the
	 * allocation or the session and unsealed again by deallocate or the end of interpret.
	 */
	private FeatureDescriptor fd;

	private PropertyDescriptor pd;

	/**
	 * Resource manager for documents, scripts, grammars and data; rmAudio is an optional second
	 * manager used for audio only when the registry provides one.
	 */
	private ResourceManager rm;

	private ResourceManager rmAudio;

	/**
	 * Fetch sessions opened from rm and rmAudio at the start of interpret and released in its
	 * finally block; every audio fetch falls back to fetcher when fetcherAudio is null.
	 */
	private FetchSession fetcher;

	private FetchSession fetcherAudio;

	/**
	 * Default fetch timeout read when interpretation starts; used whenever neither a node
	 * attribute nor an inherited fetchtimeout property supplies one.
	 */
	private long dfltFetchTO;

	private SessionInfo sessInfo;

	/**
	 * Services created for this session, keyed by the bare type for aud and ctrl and by type,
	 * underscore and locale for the others, so one service per locale is reused until
	 * releaseServices.
	 */
	private HashMap services;

	/**
	 * Prompt texts and audio URIs queued for output; textEvent and audioEvent remove entries as
	 * playback finishes, and waitForOutput only blocks on the platform while this is non-empty.
	 */
	private ArrayList outputQ;

	/**
	 * Input, record and transfer events delivered by service callbacks and by grammar Inputs;
	 * consumed and cleared by collectInput, record and transfer.
	 */
	private ArrayList inputQ;

	/**
	 * Session variables copied from the telephony service at call start and handed to init for the
	 * scripting layer.
	 */
	private HashMap sessionVars;

	/**
	 * True from the moment a call is connected until a disconnect, a blind transfer or the end of
	 * interpret; it gates fetchaudio playback, output waits and the hangup check after input
	 * waits.
	 */
	private boolean connected;

	/**
	 * Non-null once cancel has been called; checkState then turns every following output, input or
	 * grammar operation into error.platform.browser.cancel until interpret resets it.
	 */
	private Boolean cancelling;

	/**
	 * Single listener reused for every fetch that may play fetchaudio; getDocumentWithAudio resets
	 * it before each use.
	 */
	private FetchAudListener faListener;

	/**
	 * Timeout taken from the enclosing prompt node by the last queued prompt or audio; -999 means
	 * none and lets collect use the timeout property instead.
	 */
	private int prompttimeout;

	/**
	 * Per-instance site document URI from the ositedoc property; when set it overrides the
	 * registry entry in getSiteDocURI.
	 */
	private URI localSiteBase;

	/**
	 * Number of prefetchFast calls still to be skipped; set from prefetchInitialURI and counted
	 * down by one per call.
	 */
	private int initialDocs;

	/**
	 * True when the audio service keeps its own cache; fetched audio is then not wrapped into the
	 * property tables handed to the service.
	 */
	private boolean integrtedAudioCache;

	/**
	 * True when the ASR service caches grammars itself, in which case fetchGrammar hands
	 * prefetched grammars to the service instead of fetching them here.
	 */
	private boolean integratedGMCache;

	/**
	 * Last text event that removed a prompt from outputQ; cleared before each platform wait and
	 * copied into input, record and transfer results as mark name and time.
	 */
	private TextEvent markerInfo;

	/**
	 * Audio data kept for resolveResource when the audio cache is integrated but the clip's
	 * Cache-Control forbids caching, keyed by the clip source.
	 */
	private HashMap audioStore;

	/**
	 * Leaves every reference empty; allocate must run before interpret because the queues, maps
	 * and fetch listener are only created there.
	 */
	VXIContext() {
		fd = null;
		pd = null;
		rm = null;
		dfltFetchTO = 0;
		sessInfo = null;
		fetcher = fetcherAudio = null;
		grammars = null;
		connected = false;
		cancelling = null;
		faListener = null;
		prompttimeout = -999;
		localSiteBase = null;
		integrtedAudioCache = false;
		integratedGMCache = false;
		markerInfo = null;
		audioStore = null;

	}

	/**
	 * Looks up both resource managers and the integrated cache flags, creates the per-session
	 * collections, reads the optional site document URI and sets event dispatch debugging from the
	 * feature descriptor. The ositedoc, debugmode and ovbrs entries are sealed so they stay fixed
	 * while this context is allocated, and deallocate unseals them. The asr registry entry is read
	 * without a null check, as is the aud entry whenever an audio resource manager is registered.
	 */
	void allocate (FeatureDescriptor f, PropertyDescriptor p) throws Exception {

		fd = f;
		pd = p;

		rm = (ResourceManager) VoiceBrowserRegistry.getIService (
				VoiceBrowserRegistry.RESMGR);
		rmAudio = (ResourceManager) VoiceBrowserRegistry.getIService (
				VoiceBrowserRegistry.RESMGR_AUD);

		if (rmAudio != null) {
			integrtedAudioCache = VoiceBrowserRegistry.getService ("aud")
					.isIntegratedCache ();
		} else {
			integrtedAudioCache = false;
		}

		integratedGMCache = VoiceBrowserRegistry.getService ("asr")
				.isIntegratedCache ();

		services = new HashMap ();
		outputQ = new ArrayList ();
		inputQ = new ArrayList ();
		sessionVars = new HashMap ();
		faListener = new FetchAudListener ();
		audioStore = new HashMap (1);

		// The property is read as a String and its length tested, so it has to be present; an
		// empty value keeps the registry's site document, and an invalid URI is logged and
		// likewise ignored.
		String s = (String) pd
				.getProperty ("com.ibm.vxi.intp.ositedoc");
		localSiteBase = null;
		if (s.length () > 0) {
			try {
				localSiteBase = new URI (s);
				// Sealed only when a valid URI was taken from it, which is why deallocate unseals
				// it unconditionally.
				pd.setSealed ("com.ibm.vxi.intp.ositedoc", true);
			} catch (URISyntaxException ex) {
				l.log (1, 
						"VoiceBrowser::allocate:siteURI:", ex); //$NON-NLS-1$
			}
		}

		evDispatch.setDebugOn (fd.getFeature (
				"com.ibm.vxi.intp.debugmode"));
		fd.setSealed ("com.ibm.vxi.intp.debugmode", true);
		pd.setSealed ("com.ibm.vxi.intp.ovbrs", true);
		Monitor.update (0, this, fd, pd);
	}

	/**
	 * Drops everything allocate created and unseals the descriptor entries it sealed; it
	 * dereferences the collections, so it needs a prior allocate and no running interpret.
	 */
	void deallocate () throws Exception {
		sessionVars.clear ();
		sessionVars = null;
		inputQ.clear ();
		inputQ = null;
		outputQ.clear ();
		outputQ = null;
		services.clear ();
		services = null;
		rm = null;
		rmAudio = null;
		faListener = null;
		localSiteBase = null;

		fd.setSealed ("com.ibm.vxi.intp.debugmode", false);
		pd.setSealed ("com.ibm.vxi.intp.ositedoc", false);
		pd.setSealed ("com.ibm.vxi.intp.ovbrs", false);

		fd = null;
		pd = null;
		markerInfo = null;
		audioStore = null;
		Monitor.update (4, this);
	}

	/**
	 * Latches a cancel request; the flag is only examined by checkState at the start of the next
	 * operation, not inside a platform wait that is already in progress.
	 */
	public void cancel (boolean force) {
		cancelling = new Boolean (force);
	}

	/**
	 * Interprets the initial vxml document.
	 * 
	 */
	void interpret (String name, SessionInfo si, TelService t)
			throws BrowserProcException {
		// fetch and init describe the initial document; app and appFetch stay null unless it names
		// an application root, and rhContext stays null until Rhino is entered so the finally
		// block knows whether to exit it.
		Fetchable fetch;
		VXMLDocument init;

		VXMLDocument app = null;
		Fetchable appFetch = null;
		Context rhContext = null;
		try {
			evDispatch.browserStarted (this);
			sessInfo = si;

			// Clears a cancel left from an earlier session before anything checks the flag.
			cancelling = null;

			// The default timeout is sealed for the whole session so every fetch in it uses the
			// same value; the finally block unseals it.
			dfltFetchTO = ((Long) pd.getProperty ("com.ibm.vxi.intp.fetchtimeout"))
					.longValue ();
			pd.setSealed ("com.ibm.vxi.intp.fetchtimeout", true);

			// external fetcher
			fetcher = rm.createSession (sessInfo.getName ());
			if (rmAudio != null)
				fetcherAudio = rmAudio.createSession (sessInfo.getName ());

			// get the initial document
			fetch = new Fetchable (name, 1);
			// Relative or opaque initial URIs are refused because the application root and later
			// resources are resolved against this document's URI.
			if (!fetch.normuri.isAbsolute () || fetch.normuri.isOpaque ())
				throw new BrowserProcException (
						"Initial document must be an absolute and hierarchical URI"); //$NON-NLS-1$

			// Blocking fetch with no referring node, so only the defaults set in fetchDocument
			// apply and no fetchaudio is played.
			init = fetchDocument (null, fetch, false, null);

			// check if this is registered with an application root document
			Evxml vxml = (Evxml) init.c[0];

			// The application root is resolved against the initial document's URI; a root that
			// itself names an application is rejected as error.semantic, so the chain is never
			// more than one level deep.
			if (vxml.application != null) {
				appFetch = new Fetchable (fetch.normuri,
						vxml.application, 1);
				app = fetchDocument (null, appFetch, false, null);
				vxml = (Evxml) app.c[0];
				if (vxml.application != null) {
					throw new CatchEvent ("error.semantic", appFetch.fetchuri
							+ ":application root specifies application"); //$NON-NLS-1$
				}
			}

			// heuristic for prefetch count
			initialDocs = prefetchInitialURI (init, fetch, app, appFetch);

			// A telephony service passed in is cached under the same tel_ plus locale key that
			// getService builds, so later lookups for that locale reuse it. Otherwise one is
			// created for the language of the document's root element and waited on until a call
			// connects or calltimeout expires, and a timeout ends the session with
			// BrowserCallException.
			if (t != null) {
				services.put ("tel_" + t.getLocale (), t); //$NON-NLS-1$
			} else {
				t = (TelService) getService ("tel", init.c[0].getXMLLang (this));

				//waitfor call or timeout
				long to = ((Long) pd.getProperty ("com.ibm.vxi.intp.calltimeout"))
						.longValue ();
				pd.setSealed ("com.ibm.vxi.intp.calltimeout", true);

				Monitor.update (1, this);
				l.log (96, "Waiting for call:" + to); //$NON-NLS-1$

				if (!t.connect (to)) {
					throw new BrowserCallException (
					"VXIContext::interpret:call timeout"); //$NON-NLS-1$
				}
			}

			// Registers this context for global rejects and disconnects on the service in use,
			// which also covers a service passed in by the caller and therefore never wired up by
			// getService.
			t.setGlobalRejectListener (this);
			t.setDisconnectListener (this);

			connected = true;

			Monitor.update (2, this);
			if (sessInfo != null) {
				SystemLogger.setSessionName (sessInfo.getName ());
				l.log (96, 50612, sessInfo.getName ());
			}

			//set the central apm data
			sessionVars.put (TelService.$aai, t
					.getSessionVar (TelService.$aai));

			sessionVars.put (TelService.$local$uri, t
					.getSessionVar (TelService.$local$uri));

			sessionVars.put (TelService.$originator, t
					.getSessionVar (TelService.$originator));

			sessionVars.put (TelService.$protocol$name, t
					.getSessionVar (TelService.$protocol$name));

			sessionVars.put (TelService.$protocol$version, t
					.getSessionVar (TelService.$protocol$version));

			sessionVars.put (TelService.$redirect, t
					.getSessionVar (TelService.$redirect));

			sessionVars.put (TelService.$remote$uri, t
					.getSessionVar (TelService.$remote$uri));

			// the session var extension
			HashMap xtras = t.getSessionVarExt ();

			if (xtras != null) {
				sessionVars.putAll (xtras);
			}

			//initialize rhino scripting layer
			rhContext = Context.enter ();
			rhContext.setOptimizationLevel (-1);
			rhContext.setLocale (Locale.getDefault ());
			init (sessionVars);
			// Runs the documents until the session ends; a result of type 1001 that carries data
			// becomes the session's exit value.
			Result r = run (init, fetch, app, appFetch, null);

			if (r != null && r.getType () == 1001) {
				if (r.getData () != null && sessInfo != null)
					sessInfo.setExitValue (r.getData ());
			}
		} catch (CatchEvent ctch) {
			// Every checked failure, including a failed fetch of the initial or root document,
			// ends the session as a BrowserProcException wrapping the cause.
			throw new BrowserProcException ("VXIContext::interpret:", ctch); //$NON-NLS-1$
		} catch (InterruptedException i) {
			throw new BrowserProcException ("VXIContext::interpret:", i); //$NON-NLS-1$
		} catch (ServiceNotSupportedException ex) {
			throw new BrowserProcException ("VXIContext::interpret:", ex); //$NON-NLS-1$
		} catch (ServiceUnavailableException ex) {
			throw new BrowserProcException ("VXIContext::interpret:", ex); //$NON-NLS-1$
		} catch (URISyntaxException ex) {
			throw new BrowserProcException ("VXIContext::interpret:", ex); //$NON-NLS-1$
		} catch (ResmgrException ex) {
			// failure to fetch is fatal
			throw new BrowserProcException ("VXIContext::interpret:", ex); //$NON-NLS-1$
		} catch (CallNotConnectedException ex) {
			throw new BrowserProcException ("VXIContext::interpret:", ex); //$NON-NLS-1$
		} finally {
			// Runs on every exit path: flags and queues, unsealed properties, released fetch
			// sessions, script state, services and finally the Rhino context, leaving the
			// allocation ready for another interpret call.
			evDispatch.browserStopped ();
			cancelling = null;
			connected = false;
			sessionVars.clear ();
			inputQ.clear ();
			outputQ.clear ();
			pd.setSealed ("com.ibm.vxi.intp.calltimeout", false);
			pd.setSealed ("com.ibm.vxi.intp.fetchtimeout", false);
			rm.releaseSession (fetcher);
			if (rmAudio != null)
				rmAudio.releaseSession (fetcherAudio);
			SystemLogger.setSessionName (""); //$NON-NLS-1$
			uninit ();
			sessInfo = null;
			releaseServices ();
			prompttimeout = -999;
			markerInfo = null;
			audioStore.clear ();

			if (rhContext != null)
				Context.exit ();
			Monitor.update (3, this);

		}
	}

	/**
	 * Returns the per-instance site document when allocate found one, else the URI registered
	 * under the sitedoc key.
	 */
	URI getSiteDocURI () {
		return localSiteBase == null ? (URI) VoiceBrowserRegistry
				.getIService ("com.ibm.vxi.intp.sitedoc") : localSiteBase;
	}

	/**
	 * Collects the prefetchable resources below the node and starts a prefetch for each one,
	 * dispatching on node type to the same fetch methods used for normal loading with their
	 * prefetch flag set.
	 */
	void prefetchFast (Node form) {
		HashMap urls = new HashMap ();

		// skip prefetching while the initial documents are loaded
		if (initialDocs > 0) {
			initialDocs--;
			return;
		}

		prefetch (form, urls);

		if (urls.size () == 0) {
			return;
		}

		String u[] = new String[urls.size ()];
		Node ref = null;
		urls.keySet ().toArray (u);

		// Each uri appears once because prefetch keys the map by uri. Failures are handled per
		// entry, runtime ones logged and checked ones ignored, so one bad resource never stops the
		// others.
		for (int i = 0; i < u.length; i++) {
			ref = (Node) urls.get (u[i]);
			try {
				switch (ref.type) {
					case NodeType.AUDIO: // audio
						fetchAudioClip (ref, ((Eaudio) ref).src, true);
						break;

					// Node types 5, 16 and 21 take their URI from attribute 10013 and type 37 from
					// 10002, the same attributes prefetch inspected when selecting them.
					case NodeType.CHOICE:
					case NodeType.GOTO:
					case NodeType.LINK:
						fetchDocument (
								ref,
								new Fetchable (ref.getXMLBase (this),
										ref
												.getAttributeAsString (AttrType.A_NEXT),
										1), true, null);
						break;

					case NodeType.SCRIPT: // script
						fetchScript (ref, ((Escript) ref).src, true);
						break;

					case NodeType.SUBDIALOG:
						fetchDocument (ref, new Fetchable (ref.getXMLBase (this),
								ref
										.getAttributeAsString (AttrType.A_SRC),
								1), true, null);
						break;

					case NodeType.DATA: // data
						fetchData (
								ref,
								new Fetchable (ref.getXMLBase (this),
										ref
												.getAttributeAsString (AttrType.A_SRC),
										1), true, null);
						break;

					case NodeType.GRAMMAR: // grammar
						fetchGrammar (ref, ((Egrammar) ref).src, true);
						break;
				}

			} catch (RuntimeException ex) {
				l.log (96, 50572, ex);
			} catch (Exception fx) {
			}
		}
		urls.clear ();
	}

	/**
	 * Passes the document's declared encoding to the fetch session; a state failure is only logged
	 * and the old charset stays in effect.
	 */
	void setCharset (VXMLDocument vxml) {
		try {
			fetcher.setCharset (vxml.getEncoding ());
		} catch (ResmgrStateException ex) {
			l.log (2, "VXIContext::setCharset exception:" + ex.getMessage (), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Recursively collects the resources below the node that are to be
	 * prefetched, keyed by their uri.
	 */
	void prefetch (Node node, HashMap caches) {
		String uri;
		String target;
		// -999 means the node has no priority attribute, and the matching fetchhint property then
		// decides; an explicit priority of 3 always adds the node, and any other explicit value
		// leaves it out.
		int priority = -999;
		String hint = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50572);
		}

		// Nodes are visited depth first; because the map is keyed by uri, a later node with the
		// same uri replaces the earlier one and only one fetch is made.
		for (int ix = 0; ix < node.c.length; ix++) {
			Node kid = node.c[ix];
			try {
				switch (kid.type) {
					case NodeType.AUDIO: // audio
						uri = ((Eaudio) kid).src;
						if (uri == null)
							break;

						// Audio is prefetched when audiofetchhint is absent or equals prefetch;
						// any other hint value skips it.
						priority = kid.getAttributeAsInt (AttrType.A_FETCHHINT);
						//check priority
						if (priority == -999) {
							// check the audiofetchhint property
							hint = kid
									.getProperty (this, "audiofetchhint");
							if (hint == null) {
								caches.put (uri, kid);
							}
							else if (hint.equals ("prefetch"))
							{
								caches.put (uri, kid);
							}
						} else if (priority == 3) {
							caches.put (uri, kid);
						}
						break;

					case NodeType.CHOICE:
					case NodeType.GOTO:
					case NodeType.LINK:
						uri = kid.getAttributeAsString (AttrType.A_NEXT);
						// Documents are only added when documentfetchhint is explicitly prefetch;
						// a URI starting with '#' points inside the current document and is never
						// fetched.
						if (uri == null || uri.charAt (0) == '#')
							break;

						priority = kid.getAttributeAsInt (AttrType.A_FETCHHINT);

						if (priority == -999) {
							// check the documentfetchhint property
							hint = kid
									.getProperty (this, "documentfetchhint");

							if (hint != null && hint.equals ("prefetch")) { //$NON-NLS-1$
								caches.put (uri, kid);
							}
						} else if (priority == 3) {
							caches.put (uri, kid);
						}
						break;

					case NodeType.SUBDIALOG:
						uri = kid.getAttributeAsString (AttrType.A_SRC);
						target = kid.getAttributeAsString (AttrType.A_NAMELIST);
						// Type 37 is also skipped when attribute 10014 is set, before its priority
						// is examined.
						if (uri == null || uri.charAt (0) == '#' || target != null)
							break;

						priority = kid.getAttributeAsInt (AttrType.A_FETCHHINT);

						if (priority == -999) {
							// check the documentfetchhint property
							hint = kid.getProperty (this, "documentfetchhint");
							if (hint != null && hint.equals ("prefetch")) { //$NON-NLS-1$
								caches.put (uri, kid);
							}

						} else if (priority == 3) {
							caches.put (uri, kid);
						}
						break;

					case NodeType.DATA: // data
						uri = kid.getAttributeAsString (AttrType.A_SRC);
						target = kid.getAttributeAsString (AttrType.A_NAMELIST);
						// Data is added when datafetchhint is absent or prefetch, unlike
						// documents, and is skipped when attribute 10014 is set.
						if (uri == null || uri.charAt (0) == '#' || target != null)
							break;

						priority = kid.getAttributeAsInt (AttrType.A_FETCHHINT);

						if (priority == -999) {
							// check the datafetchhint property
							hint = kid.getProperty (this, "datafetchhint");
							if (hint == null || hint.equals ("prefetch")) { //$NON-NLS-1$
								caches.put (uri, kid);
							}

						} else if (priority == 3) {
							caches.put (uri, kid);
						}
						break;

					case NodeType.GRAMMAR: // grammar
						uri = ((Egrammar) kid).src;
						if (uri == null)
							break;

						// Grammars rejected by Egrammar.isFetchable for their attribute 10015
						// value and source are left out before any priority check.
						if (!Egrammar.isFetchable (
								kid.getAttributeAsString (AttrType.A_TYPE),
								uri))
							break;

						priority = kid.getAttributeAsInt (AttrType.A_FETCHHINT);

						//check priority
						if (priority == -999) {
							hint = kid
									.getProperty (this, "grammarfetchhint");
							if (hint == null) {
								caches.put (uri, kid);
							}
							else if (hint.equals ("prefetch")) { //$NON-NLS-1$
								caches.put (uri, kid);
							}
						} else if (priority == 3) {
							caches.put (uri, kid);
						}
						break;

					case NodeType.SCRIPT: // script
						uri = ((Escript) kid).src;
						if (uri == null)
							break;

						priority = kid.getAttributeAsInt (AttrType.A_FETCHHINT);

						//check priority
						if (priority == -999) {
							hint = kid
									.getProperty (this, "scriptfetchhint");
							if (hint == null) {
								caches.put (uri, kid);
							}
							else if (hint.equals ("prefetch")) { //$NON-NLS-1$
								caches.put (uri, kid);
							}
						} else if (priority == 3) {
							caches.put (uri, kid);
						}
				}
			} catch (RuntimeException ex) {
				// Errors from one child are contained here so the walk still descends into that
				// child and continues with its siblings.
				l.log (96, 50572, ex);
			} catch (Exception fx) {
				// catch any fetching problems
			}

			// Recursion happens after the child's own check, so a node and all its descendants can
			// be collected in one pass.
			if (kid.c != null)
				prefetch (kid, caches);
		}
		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50572);
		}
	}

	/**
	 * Fetches a vxml document; unless prefetching, fetchaudio may be played
	 * while the document is loading.
	 */
	public VXMLDocument fetchDocument (Node ref, Fetchable fetch,
			boolean isPrefetch, Submit submit) throws CatchEvent {
		VXMLDocument next = null;
		FetchProperties props = new FetchProperties ();

		Fetchable fload = null;
		FetchProperties fprops = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50573, fetch.fetchuri);
		}

		// Defaults first: the cache flag is off, the timeout is the session default and the
		// request method is code 2 unless a submit supplies its own. Cached data is requested only
		// for real fetches, never for prefetches.
		props.setURI (fetch.fetchuri);
		props.setValidMediaTypes (ACCEPT_VXML);
		props.setCacheEnabled (false);
		props.setFetchTimeout (dfltFetchTO);
		props.setSubmit (submit);
		props.setRequestMethod (
				submit == null ? 2 : submit.getRequestMethod ());
		props.setRequestCacheData (!isPrefetch);

		// A priority of -1 keeps the fetcher's own priority.
		if (fetch.priority != -1) {
			props.setPriorityCode (fetch.priority);
		}

		HashMap map = null;
		if (ref != null) {
			int to = ref.getAttributeAsInt (AttrType.A_FETCHTIMEOUT);
			long c = ref
					.getAttributeAsLong (AttrType.A_MAXAGE);
			long s = ref
					.getAttributeAsLong (AttrType.A_MAXSTALE);
			String fetchaud = ref
					.getAttributeAsString (AttrType.A_FETCHAUDIO);

			// Node attributes win over inherited properties, which win over defaults, and -999 or
			// -99999 marks an attribute as unset. The property map is only built when at least one
			// value is missing.
			if (to == -999 || c == -99999L || s == -99999L || fetchaud == null)
				map = ref.getProperties (this, null);

			// Worked example: with no fetchtimeout attribute the property is used, and with
			// neither, dfltFetchTO; a documentmaxage property of "30" becomes 30000 through
			// getAgeInMil, and an absent one becomes -1.
			if (to == -999 && map != null)
				to = getTimeVal (map, "fetchtimeout");

			if (to == -999)
				to = (int) dfltFetchTO;

			if (c == -99999L && map != null)
				c = getAgeInMil (map, "documentmaxage");

			if (c == -99999L)
				c = -1L;

			if (s == -99999L && map != null)
				s = getAgeInMil (map, "documentmaxstale");

			if (s == -99999L)
				s = -1L;

			if (fetchaud == null && map != null)
				fetchaud = (String) map.get ("fetchaudio");

			// Fetchaudio is only prepared for real fetches. Its age limits come from audiomaxage
			// and audiomaxstale and stay -1 when no property map was built, and it shares the
			// document's timeout.
			if (fetchaud != null && !isPrefetch) {
				long as = -1;
				long am = -1;

				if (map != null) {
					as = getAgeInMil (map, "audiomaxstale");
					am = getAgeInMil (map, "audiomaxage");
				}

				if (as == -99999L)
					as = -1;
				if (am == -99999L)
					am = -1;
				try {
					fload = new Fetchable (ref.getXMLBase (this), fetchaud,
							3);
				} catch (URISyntaxException ex) {
					throw new CatchEvent ("error.badfetch",
							ex.getMessage ());
				}
				fprops = new FetchProperties ();
				fprops.setURI (fload.fetchuri);
				fprops.setValidMediaTypes (ACCEPT_AUDIO);
				fprops.setCacheEnabled (true);
				fprops.setFetchTimeout (to);
				fprops.setMaxAge (am);
				fprops.setMaxStale (as);
			}
			props.setFetchTimeout (to);
			props.setMaxAge (c);
			props.setMaxStale (s);
		}

		// Resource manager failures surface as error.internal, while a BrowserProcException from
		// the fetch path becomes error.badfetch.
		try {
			next = getDocument (ref, fetch, props, fload, fprops, isPrefetch);
		} catch (ResmgrException ex) {
			// failure to fetch is fatal
			throw new CatchEvent ("error.internal", ex.getMessage (),
					ex);
		} catch (BrowserProcException p) {
			throw new CatchEvent ("error.badfetch", p.getMessage (), p);
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50573);
		}
		return next;
	}

	/**
	 * Prefetches hand the fetch to the session with this object as listener and return null at
	 * once. Real fetches block, optionally playing fetchaudio while they wait, and then parse the
	 * result.
	 */
	private VXMLDocument getDocument (Node ref, Fetchable fetch,
			FetchProperties props, Fetchable fload, FetchProperties fprops,
			boolean isPrepare) throws ResmgrException, CatchEvent {
		VXMLDocument next = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50574, fetch.toString ());
		}
		if (isPrepare) {
			//prefetch dont worry about exceptions
			fetch.fetch (fetcher, props, 0L, this);
		} else {
			// Fetchaudio is attempted only while a call is connected; the clip is fetched first
			// and blocking, and only a clip in state 1 is played while the document loads,
			// otherwise the document is fetched without audio.
			if (fload != null && connected) {
				if (SystemLogger.isEnabled (96))
					l.log (96, 50605, fload.fetchuri);

				fload.fetch (
						fetcherAudio == null ? fetcher : fetcherAudio,
						fprops, -1L);

				if (fload.fe.getState () == 1) {
					getDocumentWithAudio (ref, fetch, props, fload);
				} else {
					fetch.fetch (fetcher, props, -1L);
				}
			} else
				fetch.fetch (fetcher, props, -1L);
			// Every blocking branch leaves the document's outcome in fetch.fe, which parseDocument
			// turns into a document or an event.
			next = parseDocument (fetch.fe);
		}
		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50574);
		}
		return next;
	}

	/**
	 * Starts the document fetch with faListener as its listener, then decides whether to play the
	 * already fetched clip: not at all if the fetch finishes first or within fetchaudiodelay,
	 * otherwise for at least fetchaudiominimum. Completion is observed through
	 * faListener.fetchDone under the listener's monitor.
	 */
	private void getDocumentWithAudio (Node ref, Fetchable fetch,
			FetchProperties props, Fetchable fload)
			throws ResmgrException, CatchEvent {
		String delay;
		boolean doFetchPlay = false;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50575);
		}

		// The listener is shared across fetches, so its flags and any timer thread from a previous
		// fetch are cleared before the new fetch can report to it.
		faListener.reset ();
		fetch.fetch (fetcher, props, 0L, faListener);
		// wait for the fetch in case we were interrupted
		waitForOutput ();
		// don't start playing if the fetch already completed
		synchronized (faListener) {
			if (faListener.fetchDone)
				return;
		}
		delay = ref.getProperty (this, "fetchaudiodelay");

		// The wait lasts at most the parsed fetchaudiodelay; because reset leaves minAudioPlayed
		// true, a fetch that completes meanwhile notifies the listener and ends the wait early.
		if (delay != null) {
			int time = -1;
			try {
				time = AttrType.getDurationValue (delay, time);
			} catch (IllegalArgumentException ex) {
				throw new CatchEvent ("error.semantic",
						"Invalid property value:fetchaudiodelay", ex); //$NON-NLS-1$
			}
			// either we wait for the delay or the fetch to complete which ever
			// comes first.
			synchronized (faListener) {
				if (!faListener.fetchDone && time != 0) {
					if (SystemLogger.isEnabled (96))
						l.log (96, 50613, delay);
					try {
						faListener.wait (time);
					} catch (InterruptedException ex) {
					}
				}

				if (faListener.fetchDone)
					return;
			}
		}

		// the fetch just isn't ready go ahead and play the audio
		try {
			// Without an integrated audio cache, the fetched data is wrapped and put into the
			// clip's own property table under its URI, the form resolveResource reads from a
			// property table.
			CtrlService ctrl = (CtrlService) getService ("ctrl", null);

			delay = ref.getProperty (this, "fetchaudiominimum");

			Hashtable ht = fload.fe.getProperties ();
			int to = 0;

			if (!integrtedAudioCache)
				ht.put (fload.fetchuri, new ResourceWrapper (
						fload.fe.getData ()));

			// With fetchaudiominimum the clip plays for at least that duration, guarded by a timer
			// thread in faListener; without it the minimum is 0 and the clip only starts if the
			// fetch has not completed meanwhile.
			if (delay != null) {
				int min = -1;
				try {
					min = AttrType.getDurationValue (delay, min);
				} catch (IllegalArgumentException ex) {
					throw new CatchEvent ("error.semantic",
							"Invalid property value:fetchaudiominimum", ex); //$NON-NLS-1$
				}
				if (SystemLogger.isEnabled (96))
					l.log (96, 50614, delay);
				doFetchPlay = faListener.startPlay (ref.getXMLBase (this)
						.toString (), fload.fetchuri, this, ht, min);
			}
			else {
				if (SystemLogger.isEnabled (96))
					l.log (96, 50606);
				doFetchPlay = faListener.startPlay (ref.getXMLBase (this)
						.toString (), fload.fetchuri, this, ht, to);
			}
			// wait for the output queue if we are playing the audio
			if (doFetchPlay)
				ctrl.waitForOutput ();
			if (SystemLogger.isEnabled (96))
				l.log (96, 50607);
			//	it is possible the fetcher was interrupted
			if (fetch.fe == null || fetch.fe.getState () == 0)
				throw new CatchEvent ("error.badfetch",
						fetch.fetchuri + ":fetch incomplete"); //$NON-NLS-1$

		} catch (AudFormatException e) {
			throw new CatchEvent ("error.unsupported.format", e.getMessage (), e);
		} catch (ServiceException ex) {
			throw new CatchEvent ("error.internal", ex.getMessage (),
					ex);
		} catch (ServiceStateError ex) {
			// we have lost the platform though most likely we were interrupted
			// wait for the fetch to finish
			synchronized (faListener) {
				if (!faListener.fetchDone) {
					if (SystemLogger.isEnabled (96))
						l.log (96, 50613);
					try {
						faListener.wait ();
					} catch (InterruptedException ix) {
					}
				}
			}
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50575);
		}
	}

	/**
	 * Turns a completed fetch event into a VXMLDocument. Flavor 0 already holds a parsed document;
	 * flavors 1 and 2 hold bytes or a stream, parsed with a pooled parser, after which the event
	 * is switched to flavor 0 and cached so later cache hits skip parsing. Any other state is
	 * handed to CatchEvent.makeEvent and null is returned.
	 */
	private final VXMLDocument parseDocument (FetchEvent e) throws ResmgrException, CatchEvent {
		VXMLDocument next = null;

		if (e.getState () == 1) {
			// the document may already be held in parsed form
			if (e.getDataFlavor () == 0) {
				next = (VXMLDocument) e.getData ();
				// The charset is updated on both paths, so the fetch session follows the encoding
				// of the document just loaded.
				fetcher.setCharset (next.getEncoding ());
			} else {
				InputStream in = null;
				VXMLParserPool pool = null;
				VXMLParser parser = null;
				try {
					if (e.getDataFlavor () == 1) {
						in = new ByteArrayInputStream ((byte[]) e.getData ());
					} else if (e.getDataFlavor () == 2) {
						in = (InputStream) e.getData ();
					}

					pool = VXMLParserPool.getPool ();

					// An exhausted parser pool is treated as an internal error; the pool state is
					// logged first.
					parser = pool.getParser ();
					if (parser == null) {
						l.log (1, 50200, pool.toString ());
						throw new CatchEvent ("error.internal", "unable to obtain vxml parser"); //$NON-NLS-1$
					}

					next = parser.parse (in, evDispatch);

					// set event to a parsed state
					e.setData (next, 0);
					Node vxml = next.c[0];
					String name = null;
					String val = null;

					// Meta children of type 24 with both a name and a value are copied into the
					// event's properties before caching.
					for (int i = 0; i < vxml.c.length; i++) {
						// meta data of the document
						if (vxml.c[i].type == NodeType.META) {
							name = vxml.c[i]
									.getAttributeAsString (AttrType.A_HTTP_EQUIV);

							val = vxml.c[i]
									.getAttributeAsString (AttrType.A_CONTENT);

							if (name == null || val == null) {
								continue;
							}

							// convert dates to a long time stamp
							if (name.equalsIgnoreCase (HttpHeaders.DATE)
									|| name.equalsIgnoreCase (HttpHeaders.EXPIRES)
									|| name.equalsIgnoreCase (HttpHeaders.LAST_MODIFIED)) {
								// special case of unparsable Dates
								try {
									if (!val.equals ("0")) //$NON-NLS-1$
									{
										val = Long.toString (
												DateConverter.getDateTimeLong (val));
									}
								} catch (ParseException ex) {
									l.log (2, "invalid meta data:" + e.getURI (), ex); //$NON-NLS-1$
									if (name.equalsIgnoreCase (HttpHeaders.EXPIRES))
										val = "0"; //$NON-NLS-1$
									else
										continue;
								}
							}
							e.setProperty (name, val);
						}
					}
					// post to fetch manager
					fetcher.putInCache (e);

					fetcher.setCharset (next.getEncoding ());
				} catch (VXMLParserException ex) {
					throw new CatchEvent ("error.badfetch",
							e.getURI () + ":" + ex.getMessage (), ex); //$NON-NLS-1$
				} finally {
					try {
						if (in != null)
							in.close ();

					} catch (IOException ex) {
					} // ignore
					if (parser != null)
						pool.returnParser (parser);
				}
			} // end already parsed check
		} else {
			CatchEvent.makeEvent (e);
		}
		return next;
	}

	/**
	 * fetch the data to a xml DOM
	 */

	public Document fetchData (Node ref, Fetchable fetch,
			boolean isPrefetch, Submit submit) throws CatchEvent {
		Document next = null;
		FetchProperties props = new FetchProperties ();

		Fetchable fload = null;
		FetchProperties fprops = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 51573, fetch.fetchuri);
		}

		// Mirrors fetchDocument's layering of defaults, attributes and inherited properties, but
		// accepts XML media types and reads datamaxage and datamaxstale instead of the document
		// age properties.
		props.setURI (fetch.fetchuri);
		props.setValidMediaTypes (ACCEPT_XML);
		props.setCacheEnabled (false);
		props.setFetchTimeout (dfltFetchTO);
		props.setSubmit (submit);
		props.setRequestMethod (
				submit == null ? 2 : submit.getRequestMethod ());
		props.setRequestCacheData (!isPrefetch);

		if (fetch.priority != -1) {
			props.setPriorityCode (fetch.priority);
		}

		HashMap map = null;
		if (ref != null) {
			int to = ref.getAttributeAsInt (AttrType.A_FETCHTIMEOUT);
			long c = ref
					.getAttributeAsLong (AttrType.A_MAXAGE);
			long s = ref
					.getAttributeAsLong (AttrType.A_MAXSTALE);
			String fetchaud = ref
					.getAttributeAsString (AttrType.A_FETCHAUDIO);

			if (to == -999 || c == -99999L || s == -99999L || fetchaud == null)
				map = ref.getProperties (this, null);

			if (to == -999 && map != null)
				to = getTimeVal (map, "fetchtimeout");

			if (to == -999)
				to = (int) dfltFetchTO;

			if (c == -99999L && map != null)
				c = getAgeInMil (map, "datamaxage");

			if (c == -99999L)
				c = -1L;

			if (s == -99999L && map != null)
				s = getAgeInMil (map, "datamaxstale");

			if (s == -99999L)
				s = -1L;

			if (fetchaud == null && map != null)
				fetchaud = (String) map.get ("fetchaudio");

			// Fetchaudio settings are built exactly as for documents and are only used for real
			// fetches.
			if (fetchaud != null && !isPrefetch) {
				long as = -1;
				long am = -1;

				if (map != null) {
					as = getAgeInMil (map, "audiomaxstale");
					am = getAgeInMil (map, "audiomaxage");
				}

				if (as == -99999L)
					as = -1;
				if (am == -99999L)
					am = -1;
				try {
					fload = new Fetchable (ref.getXMLBase (this), fetchaud,
							3);
				} catch (URISyntaxException ex) {
					throw new CatchEvent ("error.badfetch",
							ex.getMessage ());
				}

				fprops = new FetchProperties ();
				fprops.setURI (fload.fetchuri);
				fprops.setValidMediaTypes (ACCEPT_AUDIO);
				fprops.setCacheEnabled (true);
				fprops.setFetchTimeout (to);
				fprops.setMaxAge (am);
				fprops.setMaxStale (as);
			}
			props.setFetchTimeout (to);
			props.setMaxAge (c);
			props.setMaxStale (s);
		}

		try {
			next = getXMLDocument (ref, fetch, props, fload, fprops, isPrefetch);
		} catch (ResmgrException ex) {
			// failure to fetch is fatal
			throw new CatchEvent ("error.internal", ex.getMessage (),
					ex);
		} catch (BrowserProcException p) {
			throw new CatchEvent ("error.badfetch", p.getMessage (), p);
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 51573);
		}
		return next;
	}

	/**
	 * Prefetches parse the result in an anonymous listener so the DOM is cached; real fetches
	 * block, with fetchaudio when one is set, and then either parse or discard the data according
	 * to attribute 10000 of the referring node. Unlike getDocument, the fetchaudio path here does
	 * not test connected.
	 */
	private Document getXMLDocument (Node ref, Fetchable fetch,
			FetchProperties props, Fetchable fload, FetchProperties fprops,
			boolean isPrefetch) throws ResmgrException, CatchEvent {
		Document next = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 51574, fetch.toString ());
		}

		if (isPrefetch) {
			//prefetch dont worry about exceptions
			fetch.fetch (fetcher, props, 0L, new FetchListener () {
				public void fetchPerformed (FetchEvent e) {
					if (e.getState () == 1) {
						try {
							switch (e.getDataFlavor ()) {
								case 1:
								case 2:
									parseXMLDocument (e);
							}
						} catch (Exception ex) {
							l.log (2,
									"VXIContext::fetchPerformed:prefetch failed", ex); //$NON-NLS-1$
						}
					}
				}
			});
		} else {
			if (fload != null) {
				if (SystemLogger.isEnabled (96))
					l.log (96, 51605, fload.fetchuri);
				fload.fetch (
						fetcherAudio == null ? fetcher : fetcherAudio,
						fprops, -1L);

				if (fload.fe.getState () == 1) {
					getDocumentWithAudio (ref, fetch, props, fload);
				} else {
					fetch.fetch (fetcher, props, -1L);
				}
			} else
				fetch.fetch (fetcher, props, -1L);

			// Without attribute 10000 the outcome still goes through CatchEvent.makeEvent, but the
			// data is replaced with null under flavor 3, so no DOM is built or kept.
			if (ref.getAttributeAsString (AttrType.A_NAME) != null) {
				next = parseXMLDocument (fetch.fe);
			} else {
				CatchEvent.makeEvent (fetch.fe);
				//don't store the document
				fetch.fe.setData (null, 3);
			}
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 51574);
		}
		return next;
	}

	/**
	 * Same scheme as parseDocument with a pooled DOM parser: a parsed DOM is stored back as flavor
	 * 0 and cached. A parse failure becomes error.badfetch.unsupported.datatype followed by the
	 * response's content type, for example error.badfetch.unsupported.datatype.text/plain; no meta
	 * data or charset handling happens here.
	 */
	private final Document parseXMLDocument (FetchEvent e) throws ResmgrException, CatchEvent {
		Document next = null;

		if (e.getState () == 1) {
			// the document may already be held in parsed form
			if (e.getDataFlavor () == 0) {
				next = (Document) e.getData ();
			} else {
				InputStream in = null;
				DOMParserPool pool = null;
				DOMParser parser = null;
				try {
					if (e.getDataFlavor () == 1) {
						in = new ByteArrayInputStream ((byte[]) e.getData ());
					} else if (e.getDataFlavor () == 2) {
						in = (InputStream) e.getData ();
					}

					pool = DOMParserPool.getPool ();

					parser = pool.getParser ();
					if (parser == null) {
						l.log (1, 51200, pool.toString ());
						throw new CatchEvent ("error.internal", "unable to obtain dom xml parser"); //$NON-NLS-1$
					}

					next = parser.parse (in);

					// set event to a parsed state
					e.setData (next, 0);

					// post to fetch manager
					fetcher.putInCache (e);
				} catch (DOMParserException ex) {
					throw new CatchEvent (
							"error.badfetch.unsupported.datatype."
							+ e.getProperty (HttpHeaders.CONTENT_TYPE),
							e.getURI () + ":" + ex.getMessage (), ex); //$NON-NLS-1$
				} finally {
					try {
						if (in != null)
							in.close ();

					} catch (IOException ex) {
					} // ignore
					if (parser != null)
						pool.returnParser (parser);
				}
			} // end already parsed check
		} else {
			CatchEvent.makeEvent (e);
		}
		return next;
	}

	/**
	 * Fetches an audio clip; a prefetch does not wait for the result.
	 * 
	 */

	public FetchEvent fetchAudioClip (Node ref, String s, boolean prepare)
		throws CatchEvent {
		// Resolves the clip against the node's base and layers timeout and age limits like the
		// other fetches, using audiomaxage and audiomaxstale; the returned event is whatever the
		// fetch produced, which a prepare call does not wait for.
		FetchProperties props = new FetchProperties ();
		Fetchable fetch = null;
		HashMap map = null;

		int to = ref.getAttributeAsInt (AttrType.A_FETCHTIMEOUT);
		long c = ref
				.getAttributeAsLong (AttrType.A_MAXAGE);
		long s1 = ref
				.getAttributeAsLong (AttrType.A_MAXSTALE);

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50576);
		}

		try {
			// A malformed source becomes error.badfetch carrying the source and the URI parser's
			// message.
			fetch = new Fetchable (ref.getXMLBase (this), s, 3);
		} catch (URISyntaxException ex) {
			throw new CatchEvent ("error.badfetch", s + ":" + ex.getMessage (), ex); //$NON-NLS-1$
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (96, 50576, fetch.fetchuri);
		}

		if (to == -999 || c == -99999L || s1 == -99999L) {
			map = ref.getProperties (this, null);
		}

		if (to == -999 && map != null)
			to = getTimeVal (map, "fetchtimeout");

		if (to == -999)
			to = (int) dfltFetchTO;

		if (c == -99999L && map != null)
			c = getAgeInMil (map, "audiomaxage");
		if (c == -99999L)
			c = -1;

		if (s1 == -99999L && map != null)
			s1 = getAgeInMil (map, "audiomaxstale");
		if (s1 == -99999L)
			s1 = -1;

		props.setURI (fetch.fetchuri);
		props.setFetchTimeout (to);
		props.setMaxAge (c);
		props.setMaxStale (s1);
		props.setValidMediaTypes (ACCEPT_AUDIO);
		props.setCacheEnabled (true);
		// Cached data is requested only for real fetches and only when the audio service has no
		// cache of its own.
		props.setRequestCacheData ((prepare || integrtedAudioCache) ? false : true);

		try {
			fetch.fetch (fetcherAudio == null ? fetcher : fetcherAudio, props, prepare ? 0 : -1);
		} catch (ResmgrException ex) {
			throw new CatchEvent ("error.badfetch", fetch.fetchuri + ":" + ex.getMessage (), ex); //$NON-NLS-1$
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50576);
		}
		return fetch.fe;
	}

	/**
	 * Fetches a script; the fetched script is compiled before it is cached.
	 * 
	 */

	public FetchEvent fetchScript (Node ref, String s, boolean prepare)
		throws CatchEvent {
		// Fetches an external script with scriptmaxage and scriptmaxstale limits, and attribute
		// 10044 supplies the charset used when compiling. A real fetch compiles before returning;
		// a prepare fetch compiles in a ScriptCompiler listener once the fetch completes.
		FetchProperties props = new FetchProperties ();
		Fetchable fetch = null;
		HashMap map = null;

		int to = ref.getAttributeAsInt (AttrType.A_FETCHTIMEOUT);
		long c = ref
				.getAttributeAsLong (AttrType.A_MAXAGE);
		long s1 = ref
				.getAttributeAsLong (AttrType.A_MAXSTALE);
		String charset = ref
				.getAttributeAsString (AttrType.A_CHARSET);

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50577);
		}

		try {
			fetch = new Fetchable (ref.getXMLBase (this), s, 4);
		} catch (URISyntaxException ex) {
			throw new CatchEvent ("error.badfetch", s + ":" + ex.getMessage (), ex); //$NON-NLS-1$
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (96, 50577, fetch.fetchuri);
		}

		if (to == -999 || c == -99999L || s1 == -99999L) {
			map = ref.getProperties (this, null);
		}

		if (to == -999 && map != null)
			to = getTimeVal (map, "fetchtimeout");

		if (to == -999)
			to = (int) dfltFetchTO;

		if (c == -99999L && map != null)
			c = getAgeInMil (map, "scriptmaxage");
		if (c == -99999L)
			c = -1;

		if (s1 == -99999L && map != null)
			s1 = getAgeInMil (map, "scriptmaxstale");
		if (s1 == -99999L)
			s1 = -1;

		props.setURI (fetch.fetchuri);
		props.setFetchTimeout (to);
		props.setMaxAge (c);
		props.setMaxStale (s1);
		props.setValidMediaTypes (ACCEPT_SCRIPT);
		// The cache flag stays off; compileScript puts the compiled form into the cache itself.
		props.setCacheEnabled (false);
		props.setRequestCacheData (prepare ? false : true);

		try {
			if (!prepare) {
				fetch.fetch (fetcher, props, -1L);
				// costly depending on verification
				compileScript (fetch.fe, charset);
			} else
				fetch.fetch (fetcher, props, 0L, new ScriptCompiler (charset));
		} catch (ResmgrException ex) {
			throw new CatchEvent ("error.badfetch", fetch.fetchuri + ":" + ex.getMessage (), ex); //$NON-NLS-1$
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50577);
		}
		return fetch.fe;
	}

	/**
	 * Carries the charset of one prefetched script to compileScript when its fetch completes.
	 */
	private final class ScriptCompiler implements FetchListener {
		private String charset;

		ScriptCompiler (String cs) {
			charset = cs;
		}

		/**
		 * pre-compile the prefetched script; a failure is only logged
		 * 
		 */
		public void fetchPerformed (FetchEvent e) {
			if (e.getState () == 1) {
				try {
					compileScript (e, charset);
				} catch (Exception ex) {
					l.log (2,
							"VXIContext::fetchPerformed:prefetch failed", ex); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Replaces a freshly fetched script's source with its compiled, serialized form, stored as
	 * flavor 1 bytes and cached. Events not in state 1 or coming from the cache are left alone,
	 * which keeps a cached, already compiled script from being compiled again. An unknown charset
	 * becomes error.unsupported.format.
	 */
	private void compileScript (FetchEvent e, String charset)
		throws ResmgrException, CatchEvent {
		InputStream in = null;
		InputStreamReader rdr = null;
		ByteArrayOutputStream bout = null;

		if (e.getState () == 1 && !e.isFromCache ()) {
			try {
				if (e.getDataFlavor () == 1) {
					in = new ByteArrayInputStream ((byte[]) e.getData ());
				} else if (e.getDataFlavor () == 2) {
					in = (InputStream) e.getData ();
				}
				rdr = new InputStreamReader (in, charset);
				bout = new ByteArrayOutputStream ();
				VarScope.serializeScript (VarScope.compileScript (rdr), bout);

				// set event to a binary state
				e.setData (bout.toByteArray (), 1);
				fetcher.putInCache (e);
			} catch (UnsupportedEncodingException ex) {
				throw new CatchEvent ("error.unsupported.format",
						"invalid script charset:" + charset, ex); //$NON-NLS-1$
			} finally {
				try {
					if (rdr != null) {
						rdr.close ();
						rdr = null;
					}
				} catch (IOException ignore) {
				}
				try {
					if (bout != null) {
						bout.close ();
						bout = null;
					}
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Fetches a grammar; with an integrated grammar cache a prefetch hands
	 * the grammar straight to the service.
	 */

	public FetchEvent fetchGrammar (Node ref, String s, boolean prepare)
		throws CatchEvent {
		// With an integrated grammar cache only prepare calls do anything: the grammar goes to the
		// asr service when attribute 10018 is 9 and to tel otherwise, for the node's language,
		// errors are only logged, and null is returned. Without it the grammar is fetched here
		// with ACCEPT_GRAM and the node's language, and the event is returned.
		FetchEvent fEvent = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50578);
		}

		if (integratedGMCache) {
			if (prepare) {
				// getGrammarCacheAttrs returns timeout, maxage and maxstale in that order, so the
				// call below passes elements 1, 2 and 0 into the maxage, maxstale and timeout
				// positions.
				long[] timers = getGrammarCacheAttrs (ref);

				Hashtable def = null;
				int type = ref.getAttributeAsInt (AttrType.A_MODE);
				String charset = ref
						.getAttributeAsString (AttrType.A_PARMS);
				String svcType = (type == 9) ? "asr" : "tel";

				if (SystemLogger.isEnabled (96))
					l.log (32, 50709, 
							ref.getXMLBase (this) + ":" + s); //$NON-NLS-1$

				try {
					((GrammarProcessor) getService (
							svcType, ref.getXMLLang (this))).addGrammar (
									ref.getXMLBase (this).toString (), 
									s, null,
						ref.getAttributeAsFloat (AttrType.A_WEIGHT),
						ref.getAttributeAsString (AttrType.A_TYPE),
						def, null, charset, timers[1], timers[2], timers[0]);
				} catch (Exception e) {
					l.log (2, "Grammar prefetch error:" + s, e); //$NON-NLS-1$
				} catch (NoResourceError e) {
					l.log (2, "Grammar prefetch error:" + s, e); //$NON-NLS-1$
				}

			}
		} else {
			FetchProperties props = new FetchProperties ();
			Fetchable fetch = null;

			long[] timers = getGrammarCacheAttrs (ref);

			try {
				fetch = new Fetchable (ref.getXMLBase (this), s,
						2);
			} catch (URISyntaxException ex) {
				throw new CatchEvent ("error.badfetch", s + ":" + ex.getMessage (), ex); //$NON-NLS-1$
			}

			if (SystemLogger.isEnabled (96))
				l.log (96, 50578, fetch.fetchuri);

			props.setURI (fetch.fetchuri);

			props.setFetchTimeout (timers[0]);
			props.setMaxAge (timers[1]);
			props.setMaxStale (timers[2]);

			props.setValidMediaTypes (ACCEPT_GRAM);
			props.setCacheEnabled (true);
			props.setRequestCacheData (prepare ? false : true);
			props.setLocale (ref.getXMLLang (this));

			try {
				fetch.fetch (fetcher, props, prepare ? 0 : -1);
			} catch (ResmgrException ex) {
				throw new CatchEvent ("error.badfetch", fetch.fetchuri + ":" + ex.getMessage (), ex); //$NON-NLS-1$
			}
			fEvent = fetch.fe;
		}
		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50578);
		}
		return fEvent;
	}

	/**
	 * initializes a service for use; audio and control services are shared,
	 * the others are kept per locale
	 * 
	 * @param s the service type
	 * @param l the locale
	 * @return a configured service
	 * @throws ServiceNotSupportedException
	 * @throws ServiceUnavailableException
	 */
	Service getService (String s, Locale l) throws ServiceUnavailableException, ServiceNotSupportedException {
		Service svc = null;

		// Worked example: ("asr", Locale.US) is cached under "asr_en_US", while aud and ctrl are
		// shared under the bare name and created with a null locale. The test compares references
		// and matches the string literals every caller here passes.
		if (s == "aud" || s == "ctrl") {
			svc = getService (s, s, (Locale) null);
		} else {
			StringBuffer sbuf = new StringBuffer (9);
			sbuf.append (s).append ('_').append (l);
			svc = getService (s, sbuf.toString (), l);
		}
		return svc;
	}

	/**
	 * initializes a service for use
	 * 
	 * @param s the service type
	 * @param sn the key the service is cached under
	 * @param l the locale
	 * @return a configured service
	 * @throws ServiceNotSupportedException
	 * @throws ServiceUnavailableException 
	 */
	private final Service getService (String s, String sn, Locale l) throws ServiceUnavailableException, ServiceNotSupportedException {
		// Returns the cached service for sn, or creates one from the entry's manager, caches it
		// and installs this context as its resource resolver; asr and tel services also report
		// global rejects here and tel services report disconnects. A missing entry or manager ends
		// in ServiceUnavailableException naming the type.
		Service svc = null;
		ServiceMgr mgr = null;
		VoiceBrowserRegistry.ServiceEntry se = null;
		
		String message = "VXIContext::getService:service is unlisted:" + s;

		//check for cached service
		if ((svc = (Service) services.get (sn)) == null) {
			se = getServiceEntry (s);
			if (se != null) {
				mgr = se.getServiceMgr ();
				if (mgr == null)
					throw new ServiceUnavailableException (message);

				//create a new service
				svc = mgr.createService (l, sessInfo);
				//store in cached
				services.put (sn, svc);

				// register an auto de-referencer
				((Resolveable) svc).setResourceResolver (this);
				if (s == "asr") ((GrammarProcessor) svc).setGlobalRejectListener (this);
				if (s == "tel") {
					((GrammarProcessor) svc).setGlobalRejectListener (this);
					((TelService) svc).setDisconnectListener (this);
				}
			}

			if (svc == null)
				throw new ServiceUnavailableException (message);
		}
		return svc;
	}

	/**
	 * Chooses the entry for a type: from the registry when the ovbrs property holds no overriding
	 * entries, otherwise the first overriding entry with that type. An overriding manager is
	 * created by reflection from the entry's class name on first use; a failure is logged and the
	 * entry returned without a manager, which getService reports as unavailable.
	 */
	private final VoiceBrowserRegistry.ServiceEntry getServiceEntry (String type) {
		VoiceBrowserRegistry.ServiceEntry se = null;
		// use the overriding entries if there are any, else the registry
		VoiceBrowserRegistry.ServiceEntry[] entries = (VoiceBrowserRegistry.ServiceEntry[]) pd
			.getProperty ("com.ibm.vxi.intp.ovbrs");

		if (entries.length == 0) {
			se = VoiceBrowserRegistry.getService (type);
		} else {
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getType ().equals (type)) {
					se = entries[i];
					break;
				}
			}

			if (se != null && se.getServiceMgr () == null) {
				//create the service mgr lazy initialized only when we need
				try {
					Class svcMgrC = null;
					ServiceMgr mgr = null;

					svcMgrC = Class.forName (se.getName ());
					mgr = (ServiceMgr) svcMgrC.newInstance ();
					se.setServiceMgr (mgr);

				} catch (Error ex) {
					l.log (1, 50602, ex);
				} catch (Exception fx) {
					l.log (1, 50602, fx);
				}
			}
		}
		return se;
	}

	/**
	 * Undoes what getService wired up and returns each service to its manager. The type is
	 * recovered by cutting the key at the first underscore, so "tel_en_US" is released as tel and
	 * "aud" as aud; the manager comes from the entry getServiceEntry picks for that type, the one getService
	 * created it from.
	 */
	private final void releaseServices () {

		String svcName = null;
		VoiceBrowserRegistry.ServiceEntry se = null;
		Service service = null;
		String type = null;
		Object[] uids = services.keySet ().toArray ();
		if (uids != null) {
			for (int i = 0; i < uids.length; i++) {
				svcName = (String) uids[i];
				if (svcName.indexOf ('_') > -1)
					type = svcName.substring (0, svcName.indexOf ('_'));
				else
					type = svcName;
				se = getServiceEntry (type);
				service = (Service) services.get (svcName);
				((Resolveable) service).setResourceResolver (null);
				if (type.equals ("tel")) {
					((GrammarProcessor) service).setGlobalRejectListener (null);
					((TelService) service).setDisconnectListener (null);
				}
				if (type.equals ("asr"))
					((GrammarProcessor) service).setGlobalRejectListener (null);
				se.getServiceMgr ().releaseService (service);
			}
		}
		services.clear ();
	}

	/**
	 * Every operation that starts output, input or grammar work calls this first, so a pending
	 * cancel surfaces as a catch event at the next such step.
	 */
	private final void checkState () throws CatchEvent {
		if (cancelling != null)
			throw new CatchEvent ("error.platform.browser.cancel");
	}

	/**
	 * determine the grammar timings from the document properties and attributes
	 * of the current node
	 * @throws CatchEvent
	 */
	private final long[] getGrammarCacheAttrs (Node ref) throws CatchEvent {
		// Layers node attributes over the fetchtimeout, grammarmaxage and grammarmaxstale
		// properties, falling back to the default timeout and -1 for the ages. Example: with no
		// attributes and grammarmaxage "60", the result is {dfltFetchTO, 60000, -1}.
		int to = ref.getAttributeAsInt (AttrType.A_FETCHTIMEOUT);
		long c = ref
				.getAttributeAsLong (AttrType.A_MAXAGE);
		long s1 = ref
				.getAttributeAsLong (AttrType.A_MAXSTALE);
		HashMap map = null;

		if (SystemLogger.isEnabled (96))
			l.log (32, 50710);

		if (to == -999 || c == -99999L || s1 == -99999L) {
			map = ref.getProperties (this, null);
		}

		if (to == -999 && map != null)
			to = getTimeVal (map, "fetchtimeout");

		if (to == -999)
			to = (int) dfltFetchTO;

		if (c == -99999L && map != null)
			c = getAgeInMil (map, "grammarmaxage");
		if (c == -99999L)
			c = -1;

		if (s1 == -99999L && map != null)
			s1 = getAgeInMil (map, "grammarmaxstale");
		if (s1 == -99999L)
			s1 = -1;

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50710);
		}
		return new long[] { to, c, s1 };
	}

	/**
	 * Reads a property holding whole seconds and returns milliseconds: "5" gives 5000, an absent
	 * property gives the -99999 sentinel the callers test for, and a negative or non-numeric value
	 * raises error.semantic naming the property.
	 */
	static final long getAgeInMil (HashMap props, String name) throws CatchEvent {
		String val = (String) props.get (name);
		long iv = -99999L;

		if (val != null) {
			try {
				iv = Long.parseLong (val);
				if (iv < 0) {
					throw new CatchEvent ("error.semantic", "non-negative integer value for property:" //$NON-NLS-1$
							+ name + ":" + val); //$NON-NLS-1$
				}
				// convert to milisecs
				iv = (iv * 1000L);

			} catch (NumberFormatException nfx) {
				throw new CatchEvent ("error.semantic",
						"invalid integer value for property:" + name + ":" //$NON-NLS-1$ //$NON-NLS-2$
						+ val);
			}
		}
		return iv;
	}

	/**
	 * Converts a duration property with AttrType.getDurationValue; a rejected value becomes
	 * error.semantic naming the property and the value.
	 */
	static final int getTimeVal (HashMap map, String name) throws CatchEvent {
		int time = -1;
		String val = (String) map.get (name);
		try {
			time = AttrType.getDurationValue (val);
		} catch (IllegalArgumentException ex) {
			throw new CatchEvent ("error.semantic",
					"invalid duration value for property :" + name + ":" //$NON-NLS-1$ //$NON-NLS-2$
					+ val);
		}
		return time;
	}

	// helper class
	private static final class ResourceWrapper {
		/**
		 * Raw fetched data, a byte array or a stream, which resolveResource unwraps when it finds
		 * the wrapper in a property table under a source URI.
		 */
		transient Object data;

		ResourceWrapper (Object o) {
			data = o;
		}
	}

	// helper class : all access to this class should be within a
	// synchronized block on this class
	private final class FetchAudListener implements Runnable, FetchListener {
		/**
		 * True once this listener started fetchaudio playback, so stopPlay only stops what was
		 * started here.
		 */
		boolean asyncStarted;

		/**
		 * Set by fetchPerformed when the document fetch reports any state other than 0.
		 */
		boolean fetchDone;

		/**
		 * False only while a fetchaudiominimum timer runs; fetch completion then leaves stopping
		 * the audio to the timer thread.
		 */
		boolean minAudioPlayed;

		/**
		 * Minimum play time passed to wait by the timer thread, in milliseconds as Object.wait
		 * takes them.
		 */
		long minAudio;

		/**
		 * Timer thread for the minimum play time; reset interrupts and drops it.
		 */
		Thread t = null;

		FetchAudListener () {
			reset ();
		}

		/**
		 * Runs on the fetch thread. Once the fetch is done the audio is stopped at once and a
		 * waiter is woken, unless the minimum play time is still running.
		 */
		public void fetchPerformed (FetchEvent e) {
			if (e.getState () != 0) {
				//called from the fetch thread grab control
				synchronized (this) {
					fetchDone = true;
					if (minAudioPlayed) {
						stopPlay ();
						notify ();
					}
				}
			}
		}

		/**
		 * Asks the control service to stop the asynchronous play; a failure is only logged because
		 * nothing else depends on it.
		 */
		void stopPlay () {
			if (asyncStarted) {
				try {
					((CtrlService) getService ("ctrl", null)).stopAsyncPlay ();
				} catch (ServiceException ex) {
					l.log (1, "FetchAudioListener::stopPlay:", ex); //$NON-NLS-1$
				}
			}
		}

		// starts the fetch audio; with a minimum play time a timer thread
		// is started, else play only starts if the fetch is not done yet
		synchronized boolean startPlay (String req, String uri,
				AudListener lis, Hashtable p, long delay)
				throws ServiceException, AudFormatException {
			// Example: with a minimum of 3000 ms the clip starts at once, minAudioPlayed is
			// cleared and a thread waits that long before stopping is allowed; with 0 the clip
			// only starts if fetchDone is still false. The result tells the caller whether
			// anything is playing.
			CtrlService ctrl = (CtrlService) getService ("ctrl", null);
			if (delay > 0) {
				this.minAudio = delay;
				minAudioPlayed = false;
				ctrl.asyncPlay (req, uri, lis, p);
				asyncStarted = true;
				t = new Thread (this);
				t.start ();
			} else if (!fetchDone) {
				ctrl.asyncPlay (req, uri, lis, p);
				asyncStarted = true;
			}
			return asyncStarted;
		}

		// resets the listener so that it can be used for the next fetch
		void reset () {
			asyncStarted = false;
			fetchDone = false;
			minAudioPlayed = true;
			minAudio = -1;
			if (t != null) {
				t.interrupt ();
				t = null;
			}
		}

		// within the wait time either we get interrupted because the fetch
		// completes or we time out ... no need to check the return value
		public void run () {
			// When the timed wait ends, by timeout, notify or interrupt, the minimum counts as
			// played; a fetch that already finished had left stopping to this thread, so it is
			// done here.
			synchronized (this) {
				try {
					wait (minAudio);
				} catch (InterruptedException e) {
				}
				minAudioPlayed = true;
				if (fetchDone) {
					stopPlay ();
				}
			}
		}
	}

	// queues an audio clip for playback
	public void queueAudio (Node ref, String src, FetchEvent fe)
		throws CatchEvent {
		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50579);
		}
		// A pending cancel stops the clip before anything is queued.
		checkState ();

		try {
			Hashtable ht = null;
			AudService audio = (AudService) getService ("aud", null);
			String bargein = null;
			String bargeintype = null;
			// The prompt timeout is reset for every queued item and set again only when an
			// enclosing node of type 31 is found below the type 43 ancestor where the search
			// stops.
			prompttimeout = -999;
			Node parent = ref;

			// look for the enclosing prompt
			while (parent.type != NodeType.VXML) {
				if (parent.type == NodeType.PROMPT) {
					bargein = parent.getAttributeAsString (AttrType.A_BARGEIN);
					bargeintype = parent.getAttributeAsString (AttrType.A_BARGEINTYPE);
					prompttimeout = parent.getAttributeAsInt (AttrType.A_TIMEOUT);
					break;
				}
				parent = parent.p;
			}

			// Bargein settings fall back from the enclosing type 31 node's attributes to the
			// inherited property and finally to Eproperty.DEFAULTS.
			if (bargein == null) {
				bargein = ref
						.getProperty (this, "bargein");
			}
			if (bargein == null)
				bargein = (String) Eproperty.DEFAULTS.get (
						"bargein");

			if (bargeintype == null) {
				bargeintype = ref
						.getProperty (this, "bargeintype");
			}

			if (bargeintype == null)
				bargeintype = (String) Eproperty.DEFAULTS.get (
						"bargeintype");

			// The source is queued before play so the playback-done event in audioEvent finds it
			// to remove.
			outputQ.add (src);

			if (fe != null) {
				ht = fe.getProperties ();

				// With an integrated cache only clips marked private or no-cache are kept in
				// audioStore for resolveResource, and the rest is left to the service; otherwise
				// the data is always linked into the clip's property table under its source.
				if (integrtedAudioCache) {
					String cc = (String) ht.get (HttpHeaders.CACHE_CONTROL);
					if (cc != null
							&& ((cc.indexOf ("private") > -1 //$NON-NLS-1$
									|| cc.indexOf ("no-cache") > -1))) //$NON-NLS-1$
					{
						audioStore.put (src, fe.getData ());
					}

				} else {
					// link the data for resolveResource
					ht.put (src, new ResourceWrapper (fe.getData ()));
				}
			}

			audio.play (ref.getXMLBase (this).toString (), src, this,
					Eproperty.toBoolean (bargein),
					AttrType.getBargeintypeValue (bargeintype), ht);

		} catch (ResmgrException ex) {
			// we now have a content fetch problem
			throw new CatchEvent ("error.internal", ex.getMessage (), ex);
		} catch (AudFormatException e) {
			throw new CatchEvent ("error.unsupported.format", e.getMessage (), e);
		} catch (ServiceException e) {
			throw new CatchEvent ("error.internal", e.getMessage (), e);
		}
		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50579);
		}
	}

	// queues a text prompt for speech output
	public void queuePrompt (final Node ref, String prompt) throws CatchEvent {
		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50580);
		}
		// Uses the same bargein and prompt timeout lookup as queueAudio, but speech goes to the
		// TTS service for the node's language and the prompt text itself is the outputQ entry that
		// textEvent later removes.
		checkState ();

		if (prompt != null) {

			try {
				TTSService tts = (TTSService) getService ("tts", ref
						.getXMLLang (this));

				String bargein = null;
				String bargeintype = null;
				//try to get it locally else use defaults
				prompttimeout = -999;
				Node parent = ref;

				while (parent.type != NodeType.VXML) {
					if (parent.type == NodeType.PROMPT) {
						bargein = parent.getAttributeAsString (AttrType.A_BARGEIN);
						bargeintype = parent.getAttributeAsString (AttrType.A_BARGEINTYPE);
						prompttimeout = parent.getAttributeAsInt (AttrType.A_TIMEOUT);
						break;
					}
					parent = parent.p;
				}

				if (bargein == null) {
					bargein = ref
							.getProperty (this, "bargein");
				}
				if (bargein == null)
					bargein = (String) Eproperty.DEFAULTS.get (
							"bargein");

				if (bargeintype == null) {
					bargeintype = ref
							.getProperty (this, "bargeintype");
				}

				if (bargeintype == null)
					bargeintype = (String) Eproperty.DEFAULTS.get (
							"bargeintype");

				// manage waiting for queued output
				outputQ.add (prompt);

				tts.speak (prompt, this, Eproperty.toBoolean (bargein),
						AttrType.getBargeintypeValue (bargeintype));
			} catch (ServiceUnavailableException ex) {
				throw new CatchEvent ("error.noresource", ex.getMessage (), ex);
			} catch (ServiceNotSupportedException se) {
				throw new CatchEvent ("error.unsupported.language", se.getMessage (), se);
			}
		} else if (ref.type == NodeType.PROMPT) {
			// A null prompt queues nothing, but a type 31 node still sets the prompt timeout for
			// the next collect.
			prompttimeout = ref.getAttributeAsInt (AttrType.A_TIMEOUT);
		}
		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50580);
		}

	}

	/**
	 * Enables every grammar on the service matching its mode and its source node's language and
	 * records the state on the Input; a service failure becomes error.noresource.
	 */
	public void enableGrammars () throws CatchEvent {
		Input g;
		Locale lang = null;
		GrammarProcessor gp = null;
		com.ibm.vxi.srvc.Grammar grammar = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50583);
		}
		checkState ();

		try {
			for (int i = 0; i < grammars.size (); i++) {
				g = (Input) grammars.get (i);
				lang = g.getSourceNode ().getXMLLang (this);
				grammar = g.getGrammar ();
				gp = g.getMode () == 9 ? (GrammarProcessor) getService ("asr", lang) : (GrammarProcessor) getService ("tel", lang);
				gp.enableGrammar (grammar);
				g.setGrammarEnabled (true);
			}
		} catch (ServiceException e) {
			throw new CatchEvent ("error.noresource", e.getMessage (), e);
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50583);
		}
	}

	/**
	 * Counterpart of enableGrammars that disables every grammar and marks each Input disabled.
	 */
	public void disableGrammars () throws CatchEvent {
		Input g;
		Locale lang = null;
		GrammarProcessor gp = null;
		com.ibm.vxi.srvc.Grammar grammar = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50584);
		}
		checkState ();

		try {
			for (int i = 0; i < grammars.size (); i++) {
				g = (Input) grammars.get (i);
				lang = g.getSourceNode ().getXMLLang (this);
				grammar = g.getGrammar ();
				gp = g.getMode () == 9 ? (GrammarProcessor) getService ("asr", lang) : (GrammarProcessor) getService ("tel", lang);
				gp.disableGrammar (grammar);
				g.setGrammarEnabled (false);
			}
		} catch (ServiceException e) {
			throw new CatchEvent ("error.noresource", e.getMessage (), e);
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50584);
		}
	}

	/**
	 * Removes every Input whose source node is ref, both from the list and from its service.
	 */
	public void removeGrammar (Node ref) throws CatchEvent {
		Input g;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50585);
		}
		checkState ();

		// Walking from the end keeps the indices of unvisited entries valid after each remove.
		for (int i = (grammars.size () - 1); i > -1; i--) {
			g = (Input) grammars.get (i);
			if (g.getSourceNode () == ref) {
				grammars.remove (i);
				try {
					GrammarProcessor gp = g.getMode () == 9 ? (GrammarProcessor) getService ("asr", ref.getXMLLang (this)) : (GrammarProcessor) getService ("tel", ref.getXMLLang (this));
					gp.removeGrammar (g.getGrammar ());
				} catch (ServiceException e) {
					throw new CatchEvent ("error.unsupported.language", e.getMessage (), e);
				}
			}
		}
		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50585);
		}
	}

	/**
	 * Adds a grammar given as a string for ref, using src for language and base URI; its id is the
	 * base URI plus '#' and ref's uid, and it is always SRGS XML with weight 1.0 and no cache
	 * limits. The new Input is the grammar's listener, so results reach inputQ through it.
	 */
	public com.ibm.vxi.srvc.Grammar addGrammar (Node ref, Node src, String grammar, int mode) throws CatchEvent {
		String submode = (mode == 9) ? "asr" : "tel";
		GrammarProcessor submodeP = null;
		try {
			submodeP = (GrammarProcessor) getService (submode, src.getXMLLang (this));
			Input g = new Input (inputQ, ref, src, mode);
			String base = src.getXMLBase (this).toString ();
			com.ibm.vxi.srvc.Grammar gram = submodeP.addGrammar (base, base + "#" + ref.uid, //$NON-NLS-1$
					grammar, 1.0F, "application/srgs+xml",
					null, 
					g, //listener
					null, //charset
					-1, //maxage
					-1, //maxstale
					-1 //timeout
				);
			// isUniversalDocument decides whether collect later filters this grammar by the
			// universals property.
			g.setGrammar (gram, isUniversalDocument);
			grammars.add (g);
			return gram;
		} catch (GrammarFormatException e) {
			throw new CatchEvent ("error.unsupported.format", e.getMessage (), e);
		} catch (GrammarException e) {
			throw new CatchEvent ("error.semantic", e.getMessage (), e);
		} catch (ResourceException e) {
			throw new CatchEvent ("error.semantic", e.getMessage (), e);
		} catch (ServiceUnavailableException e) {
			throw new CatchEvent ("error.noresource", e.getMessage (), e);
		} catch (ServiceNotSupportedException e) {
			throw new CatchEvent ("error.unsupported.language", e.getMessage (), e);
		} catch (NoResourceError e) {
			throw new CatchEvent ("error.unsupported.language", e.getMessage ());
		}
	}

	// adds an inline grammar
	public com.ibm.vxi.srvc.Grammar addGrammar (Node src, Node ref, String grammar) throws CatchEvent {
		// Inline grammar: attribute 10018 gives the mode and 10082 the charset, and the id is the
		// base URI plus '#' and the node's inlineID; attributes 10026 and 10015 take the places of
		// the fixed 1.0 and type string of the other overload.
		int mode = src.getAttributeAsInt (AttrType.A_MODE);
		String charset = src.getAttributeAsString (AttrType.A_PARMS);
		String submode = (mode == 9) ? "asr" : "tel";
		com.ibm.vxi.srvc.Grammar gram = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50586);
		}
		checkState ();

		try {
			GrammarProcessor submodeP = (GrammarProcessor) getService (
					submode, src.getXMLLang (this));

			Input g = new Input (inputQ, src, ref, src
					.getAttributeAsInt (AttrType.A_MODE));

			String base = src.getXMLBase (this).toString ();

			gram = 
				submodeP.addGrammar (
						base, base + "#" + ((Egrammar) src).inlineID, grammar, //$NON-NLS-1$
						src.getAttributeAsFloat (AttrType.A_WEIGHT),
						src.getAttributeAsString (AttrType.A_TYPE),
						null,
						g, //listener,
						charset,
						-1, //max age
						-1, //max stale
						-1  //timeout
					);

			g.setGrammar (gram, isUniversalDocument);

			grammars.add (g);

		} catch (GrammarFormatException e) {
			throw new CatchEvent ("error.unsupported.format", e.getMessage (), e);
		} catch (GrammarException e) {
			throw new CatchEvent ("error.semantic", e.getMessage (), e);
		} catch (ResourceException e) {
			throw new CatchEvent ("error.semantic", e.getMessage (), e);
		} catch (ServiceUnavailableException e) {
			throw new CatchEvent ("error.noresource", e.getMessage (), e);
		} catch (ServiceNotSupportedException e) {
			throw new CatchEvent ("error.unsupported.language", e.getMessage (), e);
		} catch (NoResourceError e) {
			throw new CatchEvent ("error.unsupported.language", e.getMessage ());
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50586);
		}
		return gram;
	}

	public com.ibm.vxi.srvc.Grammar addGrammar (Node src, Node ref,
			FetchEvent fe, String grammar) throws CatchEvent {

		// External grammar, either already fetched as fe or left for the service to fetch with the
		// limits from getGrammarCacheAttrs.
		int mode = src.getAttributeAsInt (AttrType.A_MODE);
		String charset = src
				.getAttributeAsString (AttrType.A_PARMS);
		long to = -1;
		long maxage = -1;
		long maxstale = -1;
		String submode = (mode == 9) ? "asr" : "tel";
		com.ibm.vxi.srvc.Grammar gram = null;
		GrammarProcessor submodeP = null;
		Hashtable ht = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50587);
		}
		checkState ();

		try {
			submodeP = (GrammarProcessor) getService (submode, src.getXMLLang (this));

			Input g = new Input (inputQ, src, ref, src
					.getAttributeAsInt (AttrType.A_MODE));

			if (fe != null) {
				// Example: grammar "g.grxml#main" becomes the fetched URI plus "#main", and a
				// reference without a fragment becomes the fetched URI. The data is wrapped under
				// that id in the event's properties so resolveResource can hand it to the service.
				int ix = grammar.indexOf ("#"); //$NON-NLS-1$
				if (ix > -1)
					grammar = fe.getURI () + grammar.substring (ix);
				else
					grammar = fe.getURI ();

				ht = fe.getProperties ();
				ht.put (grammar, new ResourceWrapper (fe.getData ()));
			} else {
				long[] timers = getGrammarCacheAttrs (src);
				to = timers[0];
				maxage = timers[1];
				maxstale = timers[2];
			}

			gram = 
				submodeP.addGrammar (
						src.getXMLBase (this).toString (), 
						grammar,
						null,
						src.getAttributeAsFloat (AttrType.A_WEIGHT),
						src.getAttributeAsString (AttrType.A_TYPE),
						ht, // resource wrapper
						g, // group listener
						charset,
						maxage, 
						maxstale, 
						to
					);

			g.setGrammar (gram, isUniversalDocument);

			grammars.add (g);

			// meta data declared by the grammar updates the cache entry
			HashMap meta = gram.getHttpEquivDecl ();
			if (fe != null && meta != null && (meta.size () > 0)) {
				String val = null;
				if ((val = (String) meta.get (HttpHeaders.DATE)) != null) {
					if (!val.equals ("0")) //$NON-NLS-1$
						val = Long.toString (
								DateConverter.getDateTimeLong (val));
					fetcher.update (fe.getURI (), HttpHeaders.DATE, val);
				}
				if ((val = (String) meta.get (HttpHeaders.EXPIRES)) != null) {
					if (!val.equals ("0")) //$NON-NLS-1$
						val = Long.toString (
								DateConverter.getDateTimeLong (val));
					fetcher.update (fe.getURI (), HttpHeaders.EXPIRES, val);
				}
				if ((val = (String) meta.get (HttpHeaders.LAST_MODIFIED)) != null) {
					if (!val.equals ("0")) //$NON-NLS-1$
						val = Long.toString (
								DateConverter.getDateTimeLong (val));
					fetcher.update (fe.getURI (), HttpHeaders.LAST_MODIFIED, val);
				}
			}
		} catch (ParseException e) {
			l.log (2,
					"Grammar defines invalid meta data:" + fe.getURI (), e); //$NON-NLS-1$
		} catch (GrammarFormatException e) {
			throw new CatchEvent ("error.unsupported.format", e.getMessage (), e);
		} catch (GrammarException e) {
			throw new CatchEvent ("error.semantic", e.getMessage (), e);
		} catch (FetchStateException e) {
			throw new CatchEvent ("error.badfetch", e.getMessage (), e);
		} catch (ResmgrException e) {
			// a failed cache update is only logged
			l.log (2,
					"Unable to update cache:" + fe.getURI (), e); //$NON-NLS-1$
		} catch (ResourceException e) {
			// The message is split at ';' into event name and text, so "error.badfetch;not found"
			// becomes the event error.badfetch with text "not found".
			StringTokenizer strt = new StringTokenizer (e.getMessage (), ";"); //$NON-NLS-1$
			String code = strt.nextToken ();
			String msg = strt.nextToken ();
			throw new CatchEvent (code, msg);
		} catch (ServiceUnavailableException e) {
			throw new CatchEvent ("error.noresource", e.getMessage (), e);
		} catch (ServiceNotSupportedException e) {
			throw new CatchEvent ("error.unsupported.language", e.getMessage (), e);
		} catch (NoResourceError e) {
			throw new CatchEvent ("error.unsupported.language", e.getMessage ());
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50587);
		}
		return gram;
	}

	/**
	 * Process pending control events
	 */
	public InputResult collectInput (Node ref) throws CatchEvent {

		Input received = null;
		InputResult irslt = null;
		GrammarEvent g;
		DTMFEvent d;
		boolean hadMatch = false;
		boolean hadNoMatch = false;
		boolean hadNoInput = false;
		int len = 0;
		int stat;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50588);
		}

		// collect runs the recognizers and waits, leaving their events in inputQ; an empty queue
		// afterwards means noinput.
		collect (ref);

		if (inputQ.isEmpty ()) {
			throw new CatchEvent ("noinput");
		}
		// quit when we hit the first collected result
		len = inputQ.size ();
		// Scans in arrival order until the first match or nomatch yields a result, recording which
		// ids were seen, and id 4 on speech throws maxspeechtimeout at once. Example: noinput then
		// match stops at the second entry with hadNoInput and hadMatch both set, so the result is
		// returned without mark information.
		for (int i = 0; i < len && irslt == null; i++) {
			received = (Input) inputQ.get (i);
			if (received.getMode () == 9) {
				g = (GrammarEvent) received.getEvent ();
				stat = g.getId ();
				if (stat == 1 || stat == 2) {
					irslt = new InputResult (ref, g, received
							.getSourceNode (), received.getTargetNode ());
				} else if (stat == 4) {
					throw new CatchEvent ("maxspeechtimeout");
				}
			} else {
				d = (DTMFEvent) received.getEvent ();
				stat = d.getId ();
				if (stat == 1 || stat == 2) {
					irslt = new InputResult (ref, d, received
							.getSourceNode (), received.getTargetNode ());
				}
			}

			switch (stat) {
				case 1:
					hadMatch = true;
					break;
				case 2:
					hadNoMatch = true;
					break;
				case 3:
					hadNoInput = true;
					break;
			}

		}
		// Entries after the first result are discarded together with the rest.
		inputQ.clear ();

		// markname and marktime for input result
		if (!hadNoInput && markerInfo != null) {
			irslt.setMarkName (markerInfo.getMarkName ());
			irslt.setMarkTime (markerInfo.getMarkTime ());
		}

		// A nomatch result is stored as the application's last result before the nomatch event is
		// thrown.
		if (!hadMatch) {
			if (hadNoMatch) {
				setApplicationLastResult (irslt);
				throw new CatchEvent ("nomatch");
			}
			if (hadNoInput) {
				throw new CatchEvent ("noinput");
			}
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50588);
		}
		return irslt;
	}

	/**
	 * Prepares and runs one recognition: applies inputmodes, switches universal grammars, pushes
	 * recognizer and DTMF properties, commits, starts listening in the enabled modes, waits for
	 * input and stops again. record and transfer also wait through here.
	 */
	private void collect (Node ref) throws CatchEvent {
		Locale lang = null;
		ASRService asr = null;
		TelService tel = null;
		HashMap properties = null;
		HashMap props = null;
		String id = null;
		boolean hasGram = false;
		HashMap asrs = new HashMap (1);
		HashMap tels = new HashMap (1);

		CtrlService ctrl = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50589);
		}
		checkState ();
		// Clears the application's last result before a new recognition.
		setApplicationLastResult (null);
		props = ref.getProperties (this, null);

		// get attributes and recognizer properties
		if (props == null) {
			// Without inherited properties the shared defaults map is used as is; otherwise
			// setDefaults fills the gaps, and this difference decides below whether extra
			// properties are forwarded.
			properties = Eproperty.DEFAULTS;
		} else {
			properties = Eproperty.setDefaults (props);
		}

		String universals = (String) properties
				.get ("universals");

		// Example: a prompt timeout of 5000 becomes "5000ms" and replaces the timeout property for
		// both ASR and DTMF.
		if (prompttimeout != -999) {
			id = Integer.toString (prompttimeout) + "ms"; //$NON-NLS-1$
		}

		String ctrlmodes = (String) properties.get ("inputmodes");

		try {
			ctrl = (CtrlService) getService ("ctrl", null);
			ctrl.setProperty ("inputmodes", ctrlmodes);

			for (int i = 0; i < grammars.size (); i++) {
				Input g = (Input) grammars.get (i);
				com.ibm.vxi.srvc.Grammar gg = g.getGrammar ();
				lang = g.getSourceNode ().getXMLLang (this);
				GrammarProcessor gp = null;

				// Services are collected per mode and language; asr and tel end up as the services
				// of the last grammar seen in each mode, and only those receive the properties
				// below.
				if (g.getMode () == 9)
					asrs.put (lang, (asr = (ASRService) getService ("asr", lang)));
				else
					tels.put (lang, (tel = (TelService) getService ("tel", lang)));

				gp = g.getMode () == 9 ? (GrammarProcessor) asr : (GrammarProcessor) tel;
				// Universal grammars follow the universals property: none disables all, all
				// enables all, and any other value enables only those whose parent link's event
				// occurs in it as a substring, such as link event help with universals "help
				// cancel".
				if (g.isUniversal ()) {
					if (universals.equals ("none")) { //$NON-NLS-1$
						gp.disableGrammar (gg);
						g.setGrammarEnabled (false);
					} else if (universals.equals ("all")) { //$NON-NLS-1$
						gp.enableGrammar (gg);
						g.setGrammarEnabled (true);
					} else {
						if (g.isUniversalMatch (universals)) {
							gp.enableGrammar (gg);
							g.setGrammarEnabled (true);
						} else {
							gp.disableGrammar (gg);
							g.setGrammarEnabled (false);
						}
					}
				}
				// if there is one, then there is a grammar to listen 
				if (g.isGrammarEnabled ()) hasGram = true;
			}

			// Except for node types 40 and 33, the record element, input without an enabled
			// grammar is error.semantic.
			if (!hasGram && ref.type != NodeType.TRANSFER && ref.type != NodeType.RECORD)
				throw new CatchEvent ("error.semantic",
				"no active grammars defined for input"); //$NON-NLS-1$

			if (asr != null) {
				asr.setProperty ("maxnbest", (String) properties.get ("maxnbest")); //$NON-NLS-1$ //$NON-NLS-2$
				asr.setProperty ("timeout",
						id != null ? id
								: (String) properties.get ("timeout"));


				asr.setProperty ("confidencelevel",
						(String) properties.get ("confidencelevel"));
				asr.setProperty ("sensitivity",
						(String) properties.get ("sensitivity"));
				asr.setProperty ("speedvsaccuracy",
						(String) properties.get ("speedvsaccuracy"));
				asr.setProperty ("completetimeout",
						(String) properties.get ("completetimeout"));
				asr.setProperty ("incompletetimeout",
						(String) properties.get ("incompletetimeout"));
				asr.setProperty ("maxspeechtimeout",
						(String) properties.get ("maxspeechtimeout"));

				//control asr input recording service
				asr.setProperty ("recordutterance",
						(String) properties.get ("recordutterance"));
				asr.setProperty ("recordutterancetype",
						(String) properties.get ("recordutterancetype"));

			}

			if (tel != null) {
				//set the active tel processors properties
				tel.setProperty ("timeout",
						id != null ? id
								: (String) properties.get ("timeout"));
				tel.setProperty ("interdigittimeout",
						(String) properties
								.get ("interdigittimeout"));
				tel.setProperty ("termtimeout",
						(String) properties
								.get ("termtimeout"));
				tel.setProperty ("termchar",
						(String) properties.get ("termchar"));

			}

			// dtmfterm is set on the tel service of the last grammar, or without one on the tel
			// service for the last grammar language seen.
			if (ref.type == NodeType.RECORD) {
				// the dtmfterm attribute of the record element is passed
				// to the tel service outside of the grammar scope
				String value = Boolean.toString (((Erecord) ref).dtmfterm);
				if (tel != null) {
					tel.setProperty ("dtmfterm", value);
				} else {
					((TelService) getService ("tel", lang)).setProperty ("dtmfterm", value);
				}
			}

			// push any remaining interpreter properties to the recognizer 
			// or grammar compiler on the down side there is no way of pushing
			// these properties to multiple grammars

			if (Eproperty.DEFAULTS != properties) {
				String keys[] = (String[]) properties.keySet ().toArray (
						new String[properties.size ()]);
				String s = null;

				for (int i = 0; i < keys.length; i++) {
					s = keys[i];
					if (!Eproperty.DEFAULTS.containsKey (s)) {
						if (asr != null && s.indexOf (".asr.") > -1) //$NON-NLS-1$
							asr.setProperty (s, (String) properties.get (s));
						else if (tel != null)
							tel.setProperty (s, (String) properties.get (s));

					}
				}
			}

			Object[] onAsrs = asrs.values ().toArray ();
			Object[] onTels = tels.values ().toArray ();

			// commit the pending changes
			if (onAsrs.length > 0) {
				for (int i = 0; i < onAsrs.length; i++)
					((GrammarProcessor) onAsrs[i]).commitChanges ();
			}
			if (onTels.length > 0) {
				for (int i = 0; i < onTels.length; i++)
					((GrammarProcessor) onTels[i]).commitChanges ();
			}

			// start the recognizers
			if (onAsrs.length > 0 && ctrlmodes.indexOf ("voice") > -1) {//$NON-NLS-1$
				for (int i = 0; i < onAsrs.length; i++)
					((GrammarProcessor) onAsrs[i]).startListening ();
			}

			if (onTels.length > 0 && ctrlmodes.indexOf ("dtmf") > -1) { //$NON-NLS-1$
				for (int i = 0; i < onTels.length; i++)
					((GrammarProcessor) onTels[i]).startListening ();

			}

			waitForInput (ref);

			// stop the recognizers
			if (onTels.length > 0 && ctrlmodes.indexOf ("dtmf") > -1) { //$NON-NLS-1$
				for (int i = 0; i < onTels.length; i++)
					((GrammarProcessor) onTels[i]).stopListening ();
			}

			if (onAsrs.length > 0 && ctrlmodes.indexOf ("voice") > -1) { //$NON-NLS-1$
				for (int i = 0; i < onAsrs.length; i++)
					((GrammarProcessor) onAsrs[i]).stopListening ();
			}

		} catch (IllegalArgumentException e) {
			throw new CatchEvent ("error.semantic", e.getMessage (), e);
		} catch (GrammarException e) {
			String msg = e.getMessage ();

			// A message ending in "not a public rule." is treated as a fetch problem, anything
			// else as a semantic one.
			if (msg.endsWith ("not a public rule.")) //$NON-NLS-1$
				throw new CatchEvent ("error.badfetch", msg, e);
			else
				throw new CatchEvent ("error.semantic", msg, e);
		} catch (ServiceException e) {
			throw new CatchEvent ("error.internal", e.getMessage (), e);
		} catch (UnsupportedLanguageError e) {
			// An unsupported language also discards queued output before the event is thrown.
			ctrl.resetOutputQ ();
			throw new CatchEvent ("error.unsupported.language", e.getMessage (), e);
		} catch (ServiceStateError e) {
			throw new CatchEvent ("error.internal", e.getMessage (), e);
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50589);
		}
	}

	/**
	 * Blocks on the control service until queued output is played, but only when something is
	 * queued and the call is connected; markerInfo is cleared first so a mark reached during this
	 * output is the one later results report.
	 */
	public void waitForOutput () throws CatchEvent {
		CtrlService ctrl = null;
		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50590);
		}
		checkState ();

		if (!outputQ.isEmpty () && connected) {
			try {
				ctrl = (CtrlService) getService ("ctrl", null);
				if (SystemLogger.isEnabled (96))
					l.log (96, "VXIContext::waitForOutput:platform begin");
				markerInfo = null;
				ctrl.waitForOutput ();
				if (SystemLogger.isEnabled (96))
					l.log (96, "VXIContext::waitForOutput:platform end");
			} catch (ServiceException e) {
				throw new CatchEvent ("error.noresource", e.getMessage (), e);
			} catch (UnsupportedLanguageError e) {
				ctrl.resetOutputQ ();
				throw new CatchEvent ("error.unsupported.language", e.getMessage (), e);
			} catch (NoResourceError e) {
				throw new CatchEvent ("error.noresource", e.getMessage (), e);
			} catch (ServiceStateError e) {
				throw new CatchEvent ("error.internal", e.getMessage (), e);
			}

		}
		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50590);
		}
	}

	/**
	 * Blocks on the control service until input arrives; a disconnect reported during the wait
	 * turns into the hangup event.
	 */
	public void waitForInput (Node ref) throws CatchEvent {
		CtrlService ctrl = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50591);
		}
		checkState ();

		try {

			ctrl = (CtrlService) getService ("ctrl", null);
			if (SystemLogger.isEnabled (96))
				l.log (96, 50610);

			markerInfo = null;
			ctrl.waitForInput ();

			// the call was disconnected while waiting
			if (!connected)
				throw new CatchEvent (CatchEvent.EVENT_HANGUP);

			if (SystemLogger.isEnabled (96))
				l.log (96, 50611);
		} catch (IllegalArgumentException e) {
			throw new CatchEvent ("error.internal", e.getMessage (), e);
		} catch (IllegalStateException e) {
			throw new CatchEvent ("error.semantic", e.getMessage (), e);
		} catch (ServiceException e) {
			throw new CatchEvent ("error.noresource", e.getMessage (), e);
		} catch (UnsupportedLanguageError e) {
			ctrl.resetOutputQ ();
			throw new CatchEvent ("error.unsupported.language", e.getMessage (), e);
		} catch (NoResourceError e) {
			throw new CatchEvent ("error.noresource", e.getMessage (), e);
		} catch (ServiceStateError e) {
			throw new CatchEvent ("error.internal", e.getMessage (), e);
		}
		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50591);
		}
	}

	/**
	 * Drops output still queued after the wait, hangs up through the telephony service for the
	 * node's language and marks the session disconnected.
	 */
	public void disconnect (Node ref, HashMap headers) throws CatchEvent {
		TelService tel = null;

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50592);
		}
		// play out pending output before disconnecting
		waitForOutput ();
		outputQ.clear ();
		try {
			tel = (TelService) getService ("tel", ref.getXMLLang (this));

			tel.disconnect (headers);

			connected = false;

		} catch (ServiceException sx) {
			throw new CatchEvent ("error.internal", sx.getMessage (), sx);
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50592);
		}
	}

	/**
	 * Platform callback for a disconnect; only the flag changes, and waitForInput, waitForOutput
	 * and fetchaudio react to it.
	 */
	public void disconnect (DisconnectEvent e) {
		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50593, e.toString ());
		}

		connected = false;

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50593);
		}
	}

	public boolean isDisconnected () {
		return !connected;
	}

	/**
	 * Platform object methods come from the session info and are null outside a running session.
	 */
	public HashMap getPlatformObjectMethods (String s) {
		HashMap m = null;
		if (sessInfo != null)
			m = sessInfo.getPlatformObjectMethods (s);
		return m;
	}

	// completion of a prefetched vxml document; the document is parsed
	// and cached
	public void fetchPerformed (FetchProperties.FetchEvent fe) {
		// Only byte and stream results are parsed; a flavor 0 event is already parsed, and
		// failures are only logged since no caller waits on a prefetch.
		if (fe.getState () == 1) {
			try {
				switch (fe.getDataFlavor ()) {
					case 1:
					case 2:
						parseDocument (fe);
				}
			} catch (Exception ex) {
				l.log (2,
						"VXIContext::fetchPerformed:prefetch failed", ex); //$NON-NLS-1$
			}
		}
	}

	// Notifies the browser that mark has been hit or the text playback is done

	public void textEvent (TextEvent te) {
		String prompt = (String) te.getSource ();

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50594, te.toString ());
		}

		// The prompt is matched by reference or equality; each matching entry is removed and
		// markerInfo keeps this event.
		for (int i = 0; i < outputQ.size (); i++) {
			String project = (String) outputQ.get (i);

			if (project == prompt || prompt.equals (project)) {
				outputQ.remove (i);
				markerInfo = te;
			}
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50594);
		}

	}

	public void audioEvent (AudEvent e) {
		String uri = e.getURI ();
		int id = e.getId ();

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50595, e.toString ());
		}

		// Id 2 removes the clip's URI from outputQ; ids 5 and 7, which record reads as a finished
		// recording and as noinput, are queued as record events.
		switch (id) {
			case 2:
				// playback done, remove the uri from the output queue
				for (int i = 0; i < outputQ.size (); i++) {
					String project = (String) outputQ.get (i);

					if (project.equals (uri))
						outputQ.remove (i);
				}
				break;
			case 5:
			case 7:
				// the recording ended, hand the event to the input queue
				inputQ.add (new Input (e, Input.EVENT_RECORD));
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50595);
		}
	}

	//ASR recognizer input event
	public void speechInput (GrammarEvent e) {
		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50599, e.toString ());
		}

		// Speech and DTMF results delivered here are queued with modes 9 and 10, the values
		// Input.getMode is tested against elsewhere.
		inputQ.add (new Input (e, 9));

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50599);
		}
	}

	// TEL recognizer input event
	public void dtmfInput (DTMFEvent e) {
		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50600, e.toString ());
		}

		inputQ.add (new Input (e, 10));

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50600);
		}
	}

	/**
	 * Entry of inputQ and listener for one grammar. Built with the queue, it listens on its
	 * grammar and appends itself to the queue when the service reports a result; built from an
	 * event, it wraps a result, recording or transfer event delivered to this context.
	 */
	private static final class Input implements GrammarListener, DTMFListener {
		/**
		 * record and transfer read eventID back; EVENT_USER_INPUT marks speech or DTMF results and
		 * EVENT_NO_EVENT an Input that has not received anything yet.
		 */
		static final short EVENT_RECORD = 29;
		static final short EVENT_TRANSFER = 30;
		static final short EVENT_USER_INPUT = 31;
		static final short EVENT_NO_EVENT = 99;

		private EventObject event;
		private Node sourceNode;
		private Node targetNode;
		private com.ibm.vxi.srvc.Grammar grammar;
		private int mode;
		private short eventID;
		private boolean isUniversal;
		private boolean isEnabled;
		/**
		 * Shared input queue for grammar listeners; null for Inputs that only wrap an event.
		 */
		private ArrayList iq;

		Input (ArrayList fifo, Node src, Node tar,
				int modality) {
			sourceNode = src;
			targetNode = tar;
			grammar = null;
			event = null;
			mode = modality;
			eventID = EVENT_NO_EVENT;
			isUniversal = false;
			isEnabled = false;
			iq = fifo;
		}

		Input (EventObject e, int modality) {
			event = e;
			grammar = null;
			sourceNode = null;
			targetNode = null;
			mode = modality;
			eventID = EVENT_USER_INPUT;
			isUniversal = false;
			isEnabled = false;
			iq = null;
		}

		/**
		 * Service events get mode -999, so record and transfer tell them apart by eventID alone.
		 */
		Input (EventObject e, short serviceId) {
			event = e;
			eventID = serviceId;
			sourceNode = null;
			targetNode = null;
			mode = -999;
			isUniversal = false;
			isEnabled = false;
			iq = null;
		}

		/**
		 * Attaching a grammar enables it; collect may later disable it according to universals.
		 */
		void setGrammar (com.ibm.vxi.srvc.Grammar g, boolean universal) {
			grammar = g;
			isUniversal = universal;
			isEnabled = true;
		}
		void setGrammarEnabled (boolean f) {
			isEnabled = f;
		}
		boolean isGrammarEnabled () {
			return isEnabled;
		}
		com.ibm.vxi.srvc.Grammar getGrammar () {
			return grammar;
		}
		Node getTargetNode () {
			return targetNode;
		}
		Node getSourceNode () {
			return sourceNode;
		}

		int getMode () {
			return mode;
		}
		EventObject getEvent () {
			return event;
		}
		boolean isUniversal () {
			return isUniversal;
		}

		// true if the parent is a link whose event is listed in the universals
		boolean isUniversalMatch (String e) {
			boolean match = false;
			// Only a source node whose parent is of type 21, a link, can match.
			Node p = sourceNode.p;
			if (p.type == NodeType.LINK && (e.indexOf (((Elink) p).event) > -1)) {
				match = true;
			}
			return match;
		}
		void clear () {
			event = null;
			sourceNode = null;
			targetNode = null;
			grammar = null;
			iq = null;
		}

		//ASR recognizer input event
		public void speechInput (GrammarEvent e) {
			if (SystemLogger.isEnabled (96))
				SystemLogger.getLogger ().log (32, 50599,
						e.toString ());

			// The same Input object is appended each time its grammar reports, carrying the latest
			// event.
			event = e;
			eventID = EVENT_USER_INPUT;
			iq.add (this);

			if (SystemLogger.isEnabled (96))
				SystemLogger.getLogger ().log (64, 50599);

		}

		// TEL recognizer input event
		public void dtmfInput (DTMFEvent e) {
			if (SystemLogger.isEnabled (96))
				SystemLogger.getLogger ().log (32, 50600,
						e.toString ());

			event = e;
			eventID = EVENT_USER_INPUT;
			iq.add (this);

			if (SystemLogger.isEnabled (96))
				SystemLogger.getLogger ().log (64, 50600);
		}
	}

	/**
	 * Services call back here for resource data. Wrapped data in the caller's property table wins,
	 * then audio kept in audioStore, and only then is the source fetched here, blocking, with the
	 * fetched headers copied into map.
	 */
	public InputStream resolveResource (String mode, String src, String type,
			Hashtable px, Hashtable map) throws ResourceException {

		long retry = -1L;
		InputStream in = null;
		ResourceWrapper rw = null;
		Object o = null;
		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50596);
		}

		try {
			if (px != null && (rw = (ResourceWrapper) px.get (src)) != null) {
				o = rw.data;
				if (o instanceof byte[])
					in = new ByteArrayInputStream ((byte[]) o);
				else if (o instanceof InputStream)
					in = (InputStream) o;
			} else if ((o = audioStore.get (src)) != null) {
				if (o instanceof byte[])
					in = new ByteArrayInputStream ((byte[]) o);
				else if (o instanceof InputStream)
					in = (InputStream) o;
			} else {
				int priority = 2;
				String accept = ACCEPT_GRAM;
				boolean cacheit = true;
				// check cachable status
				if (px != null) {
					String cc = (String) px.get (HttpHeaders.CACHE_CONTROL);
					// Private or no-cache in the caller's Cache-Control turns off caching of this
					// fetch.
					if (cc != null && ((cc.indexOf ("private") > -1 || cc.indexOf ("no-cache") > -1))) //$NON-NLS-1$//$NON-NLS-2$
						cacheit = false;
				}

				// Audio is recognised from a type containing audio, or, without a type, from a
				// .wav or .au ending, and fetched with the audio accept list and priority code 3;
				// everything else is fetched as a grammar with code 2.
				if (type != null) {
					if (type.indexOf ("audio") > -1) {//$NON-NLS-1$
						priority = 3;
						accept = ACCEPT_AUDIO;
					}
				} else {
					if (src.endsWith (".wav") || src.endsWith (".au")) { //$NON-NLS-1$ //$NON-NLS-2$
						priority = 3;
						accept = ACCEPT_AUDIO;
					}
				}

				Fetchable fetch = new Fetchable (src, priority);
				FetchProperties props = new FetchProperties ();
				props.setURI (fetch.fetchuri);
				props.setValidMediaTypes (accept);
				props.setCacheEnabled (cacheit);
				props.setFetchTimeout (dfltFetchTO);
				props.setLocale (getCurrItem ().getXMLLang (this));
				fetch.fetch (fetcher, props, retry);

				// Anything but state 1 is reported as a ResourceException naming the normalised
				// URI.
				if (fetch.fe == null || fetch.fe.getState () != 1)
					throw new ResourceException (
							"Unable to resolve:" + fetch.fetchuri); //$NON-NLS-1$

				if (fetch.fe.getDataFlavor () == 1)
					in = new ByteArrayInputStream ((byte[]) fetch.fe.getData ());
				else if (fetch.fe.getDataFlavor () == 2)
					in = (InputStream) fetch.fe.getData ();

				map.putAll (fetch.fe.getProperties ());
			}
		} catch (URISyntaxException ex) {
			throw new ResourceException ("Invalid URI:" + src, ex); //$NON-NLS-1$
		} catch (ResmgrException ex) {
			throw new ResourceException ("Unable to resolve:" + src, ex); //$NON-NLS-1$
		}

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50596);
		}
		return in;
	}

	/**
	 * Starts a recording on the aud service and runs collect so DTMF or speech can end it. Results
	 * are read back from inputQ: the last record event and the last speech or DTMF result, with
	 * nomatch results ignored.
	 */
	public RecordResult record (Node ref) throws CatchEvent {

		RecordResult rslt = null;
		String uri = null;
		String ctype = ref.getAttributeAsString (AttrType.A_TYPE);

		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50597);
		}

		if (ctype == null)
			ctype = "audio/basic"; //$NON-NLS-1$

		// Example: for attribute 10000 "msg" and no type the URI is ibmvar:msg#N?audio/basic,
		// where N is the StringBuffer's identity hash code, so each recording gets its own name.
		StringBuffer sbuf = new StringBuffer ("ibmvar:"); //$NON-NLS-1$
		sbuf.append (ref.getAttributeAsString (AttrType.A_NAME));
		sbuf.append ('#').append (sbuf.hashCode ());
		sbuf.append ('?').append (ctype);
		uri = sbuf.toString ();

		try {
			AudService audio = (AudService) getService ("aud", null);
			audio.record (uri, ctype, this, 
					ref.getAttributeAsInt (AttrType.A_MAXTIME),
					ref.getAttributeAsBoolean (AttrType.A_BEEP),
					ref.getAttributeAsInt (AttrType.A_FINALSILENCE));

			collect (ref);
		} catch (CatchEvent ctch) {
			// a hangup still delivers the recording
			if (ctch.getThrown () == CatchEvent.EVENT_HANGUP) {
				//pass through 
			} else
				throw ctch;
		} catch (AudFormatException e) {
			throw new CatchEvent ("error.unsupported.format", e.getMessage (), e);
		} catch (ServiceException e) {
			throw new CatchEvent ("error.internal", e.getMessage (), e);
		}

		if (!inputQ.isEmpty ()) {
			AudEvent audio = null;
			GrammarEvent g = null;
			DTMFEvent d = null;

			for (int i = 0; i < inputQ.size (); i++) {
				Input in = (Input) inputQ.get (i);
				switch (in.eventID) {
					case Input.EVENT_RECORD:
							audio = (AudEvent) in.getEvent ();
							break;
					case Input.EVENT_USER_INPUT:
							if (in.getMode () == 9) {
								g = (GrammarEvent) in.getEvent ();
								if (g.getId () == 2)
									g = null;
							} else {
								d = (DTMFEvent) in.getEvent ();
								if (d.getId () == 2)
									d = null;
							}
				}
			}
			// clean up 
			inputQ.clear ();
			// create the result

			if (audio != null) {
				// Id 5 yields a result with the first utterance, confidence and audio details of a
				// speech result, or the key tones of a DTMF result with confidence 1.0; id 7 means
				// nothing was recorded and becomes noinput.
				if (audio.getId () == 5) {
					String wav = null;
					String utterance = null;
					String confidences = null;
					String audioURI = null;
					Integer duration = null;
					Integer size = null;
					if (g != null) {
						utterance = g.getUtterance ()[0];
						confidences = Float.toString (g.getConfidenceLevel ()[0]);
						audioURI = g.getAudioURI ();
						duration = g.getAudioDuration ();
						size = g.getAudioSize ();
					} else if (d != null) {
						wav = d.getKeyTones ();
						confidences = "1.0";
					}
					rslt = new RecordResult (ref, audio.getRecordInfo (), wav, 
							utterance, confidences, uri, audioURI,
							duration, size);
					if (markerInfo != null) {
						rslt.setMarkName (markerInfo.getMarkName ());
						rslt.setMarkTime (markerInfo.getMarkTime ());
					}
				} else if (audio.getId () == 7) {
					throw new CatchEvent ("noinput");
				}
			} else
				throw new CatchEvent ("error.internal", "Missing recording"); //$NON-NLS-1$

		} else
			throw new CatchEvent ("error.internal", "No input received"); //$NON-NLS-1$
		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50597);
		}
		return rslt;
	}

	/**
	 * Delegates to the aud service; both kinds of service failure become error.internal.
	 */
	public InputStream getRecording (String name) throws CatchEvent {
		AudService audio = null;
		try {
			audio = (AudService) getService ("aud", null);
			return audio.getRecording (name);
		} catch (ServiceStateError ex) {
			throw new CatchEvent ("error.internal", ex.getMessage (), ex);
		} catch (ServiceException e) {
			throw new CatchEvent ("error.internal", e.getMessage (), e);
		}
	}

	/**
	 * Starts a transfer on the telephony service, optionally plays the given audio meanwhile, and
	 * waits through collect for the transfer event or user input. Only type 53 counts as a waiting
	 * transfer; for other types a finished transfer marks the call disconnected and throws the
	 * transfer event.
	 */
	public TransferResult transfer (Node ref, int type,
			String dest, String aai, FetchEvent audio) throws CatchEvent {

		final boolean wait = type == 53 ? true : false;
		long to = ref.getAttributeAsInt (AttrType.A_CONNECTTIME);
		long maxTime = ref.getAttributeAsInt (AttrType.A_MAXTIME);

		TransferResult rslt = null;
		TransferEvent evt = null;
		GrammarEvent g = null;
		DTMFEvent d = null;
		Input in = null;
		Input gIn = null;
		Input dIn = null;
		String utterance = null;
		String inputmode = null;
		String audioURI = null;
		Integer audioDuration = null;
		Integer audioSize = null;

		try {
			TelService tel = (TelService) getService ("tel", ref.getXMLLang (this));
			CtrlService ctrl = (CtrlService) getService ("ctrl", null);

			tel.transfer (dest, type, to, maxTime, aai, this);
			if (audio != null) {
				try {
					Hashtable ht = audio.getProperties ();
					// The audio data is linked into its own property table unless the audio
					// service caches it, as in queueAudio; a fetch state problem just skips the
					// audio.
					if (!integrtedAudioCache) {
						ht.put (audio.getURI (), new ResourceWrapper (audio.getData ()));
					}
					ctrl.asyncPlay (ref.getXMLBase (this).toString (), audio.getURI (), this, ht);
				} catch (FetchStateException f) {
				}
			}

			//wait for transfer completion or user input
			collect (ref);
		} catch (ServiceException e) {
			throw new CatchEvent ("error.internal", e.getMessage (), e);
		}

		// Scans for the last transfer event and the last non-nomatch speech or DTMF result; the
		// input result takes its nodes from the speech or DTMF entry that produced it.
		if (!inputQ.isEmpty ()) {
			for (int i = 0; i < inputQ.size (); i++) {
				in = (Input) inputQ.get (i);
				switch (in.eventID) {
					case Input.EVENT_TRANSFER:
							evt = (TransferEvent) in.getEvent ();
							break;
					case Input.EVENT_USER_INPUT:
							if (in.getMode () == 9) {
								g = (GrammarEvent) in.getEvent ();
								gIn = in;
								if (g.getId () == 2)
									g = null;
							} else {
								d = (DTMFEvent) in.getEvent ();
								dIn = in;
								if (d.getId () == 2)
									d = null;
							}
							break;
				}
			}
			inputQ.clear ();
			if (evt != null) {
				// Transfer event id 1 carrying a TransferException is thrown as a catch event
				// named by the exception's message, with its error code.
				if (evt.getId () == 1) {
					if (evt.getData () instanceof TransferException) {
						TransferException ex = (TransferException) evt.getData ();
						throw new CatchEvent (ex.getMessage (), ex.getErrorCode ());
					}
				} else {
					if (!wait) {
						// a blind transfer leaves the call
						connected = false;
						throw new CatchEvent (CatchEvent.EVENT_TRANSFER);
					}
				}

				InputResult irslt = null;
				if (g != null) {
					irslt = new InputResult (ref, g, gIn.getSourceNode (),
							gIn.getTargetNode ());
				} else if (d != null) {
					irslt = new InputResult (ref, d, dIn.getSourceNode (), dIn.getTargetNode ());
				}

				// Input heard during the transfer becomes the application's last result and fills
				// the utterance, mode and audio fields of the transfer result.
				if (irslt != null) {
					setApplicationLastResult (irslt);
					utterance = irslt.getUtterance ();
					inputmode = irslt.getInputmode ();
					audioURI = irslt.getAudioURI ();
					audioSize = irslt.getAudioSize ();
					audioDuration = irslt.getAudioDuration ();
				}
				rslt = new TransferResult (ref, evt.getDuration (), inputmode, utterance, evt.getData (), audioURI, audioDuration, audioSize);
				if (markerInfo != null) {
					rslt.setMarkName (markerInfo.getMarkName ());
					rslt.setMarkTime (markerInfo.getMarkTime ());
				}

			} else
				throw new CatchEvent ("error.internal", "Missing TransferEvent"); //$NON-NLS-1$
		} else
			throw new CatchEvent ("error.internal", "No input received"); //$NON-NLS-1$

		return rslt;
	}

	// async transfer event callback
	public void transfer (TransferEvent e) {
		if (SystemLogger.isEnabled (96)) {
			l.log (32, 50601, e.toString ());
		}

		// Transfer outcomes are queued like recordings so the transfer method finds them in inputQ
		// after collect returns.
		inputQ.add (new Input (e, Input.EVENT_TRANSFER));

		if (SystemLogger.isEnabled (96)) {
			l.log (64, 50601);
		}

	}
}
