/*
 * Base for VoiceXML containers that talk to MRCP servers: it keeps per-context tables of MRCP
 * sessions and VXML properties, and translates between VXML property names and MRCP header names.
 * _allocate must run before the other instance methods, since it creates the maps they use; _reset
 * empties them for reuse and _deallocate drops them. getSession resolves a service type and locale
 * to an MRCP URI from Settings, caches it, and shares one Session per host, which getSessions
 * returns. setProperty normalizes VXML values to the form used in VXMLPROP_DEFS, and getProperty
 * and pMap read them back with those defaults as fallback.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.common.log.ILogger;
import com.ibm.voice.server.common.log.ITracer;
import com.ibm.voice.server.common.log.LogFactory;
import com.ibm.voice.server.common.message.MessageConstants;
import com.ibm.voice.server.vc.VContainerI;
import com.ibm.voice.server.vc.media.Media;
import com.ibm.vxi.srvc.ServiceException;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Base class for contexts using MRCP services
 */
abstract class MRCPContext extends VContainerI implements SettingsConstants,
		SessionListener, MRCPMessages {

	/* ------------------------ constants -------------------------------- */

	static final int TYPE_CTRL = 0x4;
	/**
	 * Service type codes; TYPE_TTS (0) and slot 1 index typeLocator, and getSession passes the
	 * code to Session.addEventListener.
	 */
	static final int TYPE_TEL = 0x3;
	static final int TYPE_ASR = 0x2;
	static final int TYPE_AUDIO = 0x1;
	static final int TYPE_TTS = 0x0;

	/**
	 * Count of the type codes 0 to 4 above.
	 */
	static final int TYPE_LEN = 0x5;

	// Name of VXML Properties
	static final String CONFIDENCELEVEL = "confidencelevel";
	static final String SENSITIVITY = "sensitivity";
	static final String SPEEDVSACCURACY = "speedvsaccuracy";
	static final String COMPLETETIMEOUT = "completetimeout";
	static final String INCOMPLETETIMEOUT = "incompletetimeout";
	static final String MAXSPEECHTIMEOUT = "maxspeechtimeout";
	static final String INTERDIGITTIMEOUT = "interdigittimeout";
	static final String TERMTIMEOUT = "termtimeout";
	static final String TERMCHAR = "termchar";
	static final String BARGEIN = "bargein";
	static final String BARGEINTYPE = "bargeintype";
	static final String TIMEOUT = "timeout";
	static final String AUDIOFETCHHINT = "audiofetchhint";
	static final String AUDIOMAXAGE = "audiomaxage";
	static final String AUDIOMAXSTALE = "audiomaxstale";
	static final String GRAMMARFETCHHINT = "grammarfetchhint";
	static final String GRAMMARMAXAGE = "grammarmaxage";
	static final String GRAMMARMAXSTALE = "grammarmaxstale";
	static final String FETCHTIMEOUT = "fetchtimeout";
	static final String INPUTMODES = "inputmodes";
	static final String UNIVERSALS = "universals";
	static final String MAXNBEST = "maxnbest";
	static final String RECORDUTTERANCE = "recordutterance";
	static final String RECORDUTTERANCETYPE = "recordutterancetype";
	static final String DTMFTERM = "dtmfterm";

	/* --------------------- lifecycle methods ---------------------------- */

	/**
	 * Constructor
	 */
	protected MRCPContext() {
		// The maps stay null until _allocate; vendorProps is created lazily by the first non-VXML
		// property passed to setProperty.
		super();
		vxmlProps = null;
		vendorProps = null;
		sessionVars = null;
	}
	/**
	 * Allocation
	 */
	protected void _allocate() {
		final String methodName = "_allocate";
		TRACER.entry(sid, className, methodName);

		// Maps host to Session, so MRCP URIs on the same host share one Session whatever their
		// port or path.
		this.mrcpServerTable = new HashMap<String, Session>(1);
		// Two per-type caches of locale to MRCP URI string, indexed by TYPE_TTS and 1; getSession
		// fills them lazily.
		this.typeLocator = new HashMap[2];
		this.typeLocator[TYPE_TTS] = new HashMap<Locale, String>(1);
		this.typeLocator[1] = new HashMap<Locale, String>(1);

		// Holds only values set through setProperty, already normalized; defaults stay in
		// VXMLPROP_DEFS.
		vxmlProps = new HashMap<String, String>(11);

		// Filled by getSessionVarExt.
		sessionVars = new HashMap<String, Boolean>(9);

		TRACER.exit(sid, className, methodName);
	}
	/**
	 * Deallocation
	 */
	protected void _deallocate() {
		final String methodName = "_deallocate";
		TRACER.entry(sid, className, methodName);

		// After this the maps are null, so any further getSession, setProperty or getProperty call
		// throws NullPointerException until _allocate runs again.
		sessionVars.clear();
		sessionVars = null;

		vxmlProps.clear();
		vxmlProps = null;

		typeLocator[1].clear();
		typeLocator[1] = null;
		typeLocator[TYPE_TTS].clear();
		typeLocator[TYPE_TTS] = null;
		typeLocator = null;

		mrcpServerTable.clear();
		mrcpServerTable = null;

		TRACER.exit(sid, className, methodName);
	}
	/**
	 * Clears all tables and properties.
	 */
	protected void _reset() {
		final String methodName = "_reset";
		TRACER.entry(sid, className, methodName);

		// Empties the tables but keeps the map objects, so the context can be reused without
		// _allocate; sessionVars is not cleared, and vendorProps is cleared only if it was ever
		// created.
		mrcpServerTable.clear();
		typeLocator[TYPE_TTS].clear();
		typeLocator[1].clear();
		vxmlProps.clear();
		if (vendorProps != null) {
			vendorProps.clear();
		}
		TRACER.exit(sid, className, methodName);
	}

	/* --------------------- non-private methods -------------------------- */

	/**
	 * @param type
	 * @param locale
	 * @return Session
	 * @throws IllegalArgumentException
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	protected Session getSession(final int type, final Locale locale)
			                                               throws IllegalArgumentException,
															  UnknownHostException,
															  IOException {
		Session s = null;
		String mrcpURIasString = null;
		URI mrcpURI = null;
		final String methodName = "getSession";
		TRACER.entry(sid, className, methodName);

		// Once a URI is found for a type and locale, Settings is not read again for that pair
		// until _reset.
		mrcpURIasString = (String)typeLocator[type].get(locale);

		if (mrcpURIasString == null) {
			// Any type other than TYPE_TTS uses the ASR property name.
			String typeName = 
				(type == TYPE_TTS) ? "com.ibm.voice.server.vc.mrcpuri.tts" :
					                 "com.ibm.voice.server.vc.mrcpuri.asr";

			 // get locale specific property, if absent get global property
	    	StringBuffer sb = new StringBuffer(typeName).append('.').append(locale);
	    	// For Locale.US the locale-specific key is com.ibm.voice.server.vc.mrcpuri.tts.en_US,
	    	// built with Locale.toString; when that is unset, the key without the locale suffix is
	    	// used.
	    	if ((mrcpURIasString = Settings.get(sb.toString())) == null) {
	    		mrcpURIasString = Settings.get(typeName);
	    	}

	    	typeLocator[type].put(locale, mrcpURIasString);
		}

		// URI.create throws IllegalArgumentException for a malformed string and
		// NullPointerException when neither property is set.
		mrcpURI = URI.create(mrcpURIasString);

		// Lookup is by host only, and the listener is added only when the Session is created, with
		// the type of that request; a later request of another type for the same host reuses the
		// Session without adding a listener.
		s = (Session)mrcpServerTable.get(mrcpURI.getHost());
		if (s == null) {
			s = SessionFactory.createSession(sid, mrcpURI);
			s.addEventListener(type, this);
			// sessions are keyed by host
			mrcpServerTable.put(mrcpURI.getHost(), s);
		}

		TRACER.exit(sid, className, methodName, s);
		return s;
	}
	/**
	 * @return Session[]
	 */
	protected Session[] getSessions() {
		// Returns null, not an empty array, when no Session exists; otherwise one entry per
		// distinct host, in map order.
		Session[] sessions = (Session[])null;
		final int size = mrcpServerTable.size();

		if (size > 0) {
			sessions = new Session[size];
			mrcpServerTable.values().toArray(sessions);
		}
		return sessions;
	}
	/**
	 * @param type
	 * @return Session[]
	 */
	protected Session[] getSessions(final int type) {
		Session[] sessions = (Session[])null;
		// One array slot per locale cached for this type, filled from the last index down as the
		// iterator advances; null comes back when nothing is cached.
		int size = typeLocator[type].size();

		if (size > 0) {
			final Collection s = typeLocator[type].values();
			final Iterator i = s.iterator();
			sessions = new Session[size];
			while (--size > -1) {
				final String u = (String)i.next();
				sessions[size] = (u == null) ? null : (Session)mrcpServerTable.get(URI.create(u).getHost());
			}
			return sessions;
		}
		return sessions;
	}
	/* (non-Javadoc)
	 * @see com.ibm.vxi.srvc.Component#setProperty(java.lang.String, java.lang.String)
	 */
	public void setProperty(final String name, String value)
			 throws ServiceException, IllegalArgumentException {
		final String methodName = "setProperty";
		TRACER.entry(sid, className, methodName, name, value);

		// Membership in VXMLPROP_DEFS decides VXML versus vendor property; keys whose default is
		// null still count, because containsKey sees them.
		if (VXMLPROP_DEFS.containsKey(name)) {
			if (value == null) {
				// null values are ignored
				return;
			}
			else if (name.equals(CONFIDENCELEVEL) || name.equals(SENSITIVITY)||
			         name.equals(SPEEDVSACCURACY)) {
				// Fractions become integer percent strings to match the defaults: 0.5 gives 50,
				// and the cast truncates any remainder. A value that is not a number makes
				// parseFloat throw NumberFormatException.
				value = Integer.toString((int)(Float.parseFloat(value)*100.0F));
			}
			else if (name.equals(TIMEOUT)        || name.equals(MAXSPEECHTIMEOUT)||
					 name.equals(COMPLETETIMEOUT)|| name.equals(INCOMPLETETIMEOUT)||
					 name.equals(INTERDIGITTIMEOUT)  || name.equals(TERMTIMEOUT)) {
				// Timeouts are stored as the integer Settings.getDurationValue returns for the
				// text, so getPropertyAsDurationValue later passes that stored number back through
				// Settings.getDurationValue.
				value = Integer.toString(Settings.getDurationValue(value));
			}
			else if (name.equals(RECORDUTTERANCETYPE)) {
				// Only the record media type is validated; a value Media does not recognize is
				// rejected before anything is stored.
				if (Media.isSupportedMediaType(value) == -1) {
					throw new IllegalArgumentException("error unsupported format:"+value);
				}
			}
			vxmlProps.put(name, value);
		}
		else {
			// not a VXML interface property
			if (vendorProps == null) {
				vendorProps = new HashMap<String, String>(1);
			}
			// Vendor values are stored as given, null included.
			vendorProps.put(name, value);
		}
		TRACER.exit(sid, className, methodName);
	}
	/* (non-Javadoc)
	 * @see com.ibm.vxi.srvc.Component#getProperty(java.lang.String)
	 */
	public String getProperty(final String name) {
		// A name set through setProperty wins; otherwise the default, which is null both for names
		// with a null default and for names unknown to VXMLPROP_DEFS.
		String value = (String)vxmlProps.get(name);
		 // fall back to the default value
		if (value == null) { value = (String)VXMLPROP_DEFS.get(name); }
		return value;
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.vxi.srvc.Component#getPropertyAsBoolean(java.lang.String)
	 */
	public boolean getPropertyAsBoolean(final String name) {
		// Boolean.valueOf is true only for the text true in any case, so a missing property reads
		// as false.
		return Boolean.valueOf(getProperty(name)).booleanValue();
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.vxi.srvc.Component#getPropertyAsDurationValue(java.lang.String)
	 */
	public long getPropertyAsDurationValue(final String name) {
		return Settings.getDurationValue(getProperty(name));
	}
	/*
     * (non-Javadoc)
     * @see com.ibm.vxi.srvc.Component#getSessionVar(java.lang.String)
     */
	public String getSessionVar(final String valueType) {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.vxi.srvc.Component#getSessionVarExt()
	 */
	public HashMap getSessionVarExt() {
		final String methodName = "getSessionVarExt";
		TRACER.entry(sid, className, methodName);

		// The flag is added on every call and the map itself is returned, so callers share and can
		// change this context's session variables.
		sessionVars.put("session.ibm.scope.readonly", Boolean.TRUE);

		TRACER.exit(sid, className, methodName, sessionVars);
    	return sessionVars;
	}
	/**
	 * @param output
	 * @return String
	 */
	final String getMediaType(final String output) {
	    // Chooses MIME_TYPES[1] only when the text begins with exactly this XML declaration; a
	    // declaration with an encoding attribute, single quotes or leading whitespace falls to
	    // MIME_TYPES[0].
	    String mediaType = MessageConstants.MIME_TYPES[1];
	    if (!output.startsWith("<?xml version=\"1.0\"?>")) {
	        mediaType = MessageConstants.MIME_TYPES[0];
	    }
	    return mediaType;
	}
	/**
	 * @param responseLine
	 * @return int
	 */
	final int getStatusCode(final String responseLine) {
	    // Returns -1 unless the line has more than three tokens and the third is an integer:
	    // MRCP/1.0 12 200 IN-PROGRESS gives 200, while a three-token line yields -1 without
	    // parsing.
	    int statusCode = -1;

	    // MRCP/1.0 <requestid> <status code> <completion_cause>
	    StringTokenizer st = new StringTokenizer(responseLine);
	    try {
	        if (st.countTokens() > 3) {
	            st.nextToken(); // MRCP/1.0
	            st.nextToken(); // request-id
	            statusCode = Integer.parseInt(st.nextToken());
	        }
	    } catch (NumberFormatException e) {
	        // no status code presumably a notification,
	        //  but this should not happen
	    }
	    return statusCode;
	}
	/**
	 * @param mrcpHdr
	 * @return String
	 */
    final String pMap(final String mrcpHdr) {
    	// Translates an MRCP header to its VXML property and reads it with defaults:
    	// confidence-threshold maps to confidencelevel and, if unset, returns 50. A header missing
    	// from MRCP_PROP2VXML looks up the null key and yields null.
    	return getProperty((String)MRCP_PROP2VXML.get(mrcpHdr));
    }
    /**
     * @param locale
     * @return String representing locale in RFC1766 format
     */
    static String _rfc1766(final Locale locale) {
    	// Joins language and country with a hyphen, so Locale.US becomes en-US.
    	StringBuffer sb = new StringBuffer(locale.getLanguage());
    	sb.append('-').append(locale.getCountry());
    	return sb.toString();
    }
    /**
     * @param props
     * @return HashMap
     */
    static HashMap setDefaults(final HashMap props) {
		// Fills only missing keys and changes the given map in place, returning the same object; a
		// key present with a null value is kept, because containsKey is true for it. For example a
		// map without maxnbest gets 1.
		if (!props.containsKey(MAXNBEST)) {
			props.put(MAXNBEST, VXMLPROP_DEFS.get(MAXNBEST));
		}
        if (!props.containsKey(INPUTMODES)) {
        	props.put(INPUTMODES, VXMLPROP_DEFS.get(INPUTMODES));        	
        }
		if (!props.containsKey(BARGEIN)) {
			props.put(BARGEIN, VXMLPROP_DEFS.get(BARGEIN));
		}
        if (!props.containsKey(TERMCHAR)) {
        	props.put(TERMCHAR, VXMLPROP_DEFS.get(TERMCHAR));        	
        }
        if (!props.containsKey(TERMTIMEOUT)) {
        	props.put(TERMTIMEOUT, VXMLPROP_DEFS.get(TERMTIMEOUT));        	
        }
        if (!props.containsKey(CONFIDENCELEVEL)) {
        	props.put(CONFIDENCELEVEL, VXMLPROP_DEFS.get(CONFIDENCELEVEL));        	
        }
        if (!props.containsKey(SENSITIVITY)) {
        	props.put(SENSITIVITY, VXMLPROP_DEFS.get(SENSITIVITY));        	
        }
        if (!props.containsKey(SPEEDVSACCURACY)) {
        	props.put(SPEEDVSACCURACY, VXMLPROP_DEFS.get(SPEEDVSACCURACY));        	
        }
        if (!props.containsKey(UNIVERSALS)) {
        	props.put(UNIVERSALS, VXMLPROP_DEFS.get(UNIVERSALS));        	
        }
        if (!props.containsKey(RECORDUTTERANCE)) {
        	props.put(RECORDUTTERANCE, VXMLPROP_DEFS.get(RECORDUTTERANCE));        	
        }
		return props;
    }
	/**
	 * Keeps ASCII letters and digits unchanged and replaces every other
	 * character by its code in hexadecimal.
	 * @param value
	 * @return encoded string
	 */
	static final String OSIDP(final String value) {
		// Capacity assumes two output characters per input character, the hex length of ASCII
		// punctuation.
		final StringBuffer buf = new StringBuffer(value.length() * 2);
		final char[] chars = value.toCharArray();
		char c = 0;

		for (int i=0; i<chars.length; i++) {
			c = chars[i];
			// The three tests catch everything outside letters and digits: below 0 or above z, the
			// gap between 9 and A, and the gap between Z and a. For example a-b becomes a2db,
			// since the hyphen is 0x2d; codes are not zero-padded, so a tab becomes 9.
			if (c < '0' || c > 'z') {
				buf.append(Integer.toHexString(c));
				continue;
			}
			if (c > '9' && c < 'A') {
				buf.append(Integer.toHexString(c));
				continue;
			}
			if (c > 'Z' && c < 'a') {
				buf.append(Integer.toHexString(c));
				continue;
			}
			buf.append(c);
		} // end of loop
		return buf.toString();
	}

	/* ----------------------- static fields ------------------------------ */

	// Default values for VXML properties
	static final HashMap VXMLPROP_DEFS = new HashMap(24);
	// Mapping MRCP to VXML property names
	static final HashMap MRCP_PROP2VXML = new HashMap(12);

	static final String COMPONENT = "IBM WebSphere Voice VXML";
	/**
	 * Shared by all instances; every trace call passes sid and className.
	 */
	static final ITracer TRACER = LogFactory.createTracer("IBM WebSphere Voice",
			                                              COMPONENT);
	static final ILogger LOGGER = LogFactory.createLogger("IBM WebSphere Voice",
			                                              COMPONENT,
			                                              "VXML");

	/* -------------------------- static block ---------------------------- */

	static {
		// Runs at class load, so defaults read from Settings are fixed then and are null if a
		// property is unset. Percent-valued entries are the integer strings setProperty produces,
		// and null-valued entries still make containsKey treat those names as VXML properties.
		VXMLPROP_DEFS.put(MAXNBEST, "1");
		VXMLPROP_DEFS.put(INPUTMODES, "dtmf voice");
		VXMLPROP_DEFS.put(BARGEIN, Boolean.TRUE.toString());
		VXMLPROP_DEFS.put(BARGEINTYPE, Settings.get("com.ibm.voice.server.vc.vxml.bargeintype"));
		VXMLPROP_DEFS.put(TERMCHAR, "#");
		VXMLPROP_DEFS.put(TERMTIMEOUT, "0");
		VXMLPROP_DEFS.put(INTERDIGITTIMEOUT, Settings.get("com.ibm.voice.server.vc.vxml.interdigittimeout"));
		// Values specified as string floats (ie., 0.45) actual values should be integer % range
		VXMLPROP_DEFS.put(SPEEDVSACCURACY, "50");	// 0.5
		VXMLPROP_DEFS.put(SENSITIVITY, "50");		// 0.5
		VXMLPROP_DEFS.put(CONFIDENCELEVEL, "50");	// 0.5
		VXMLPROP_DEFS.put(COMPLETETIMEOUT, Settings.get("com.ibm.voice.server.vc.vxml.completetimeout"));
		VXMLPROP_DEFS.put(INCOMPLETETIMEOUT, Settings.get("com.ibm.voice.server.vc.vxml.incompletetimeout"));
		VXMLPROP_DEFS.put(MAXSPEECHTIMEOUT, Settings.get("com.ibm.voice.server.vc.vxml.maxspeechtimeout"));
		VXMLPROP_DEFS.put(TIMEOUT, Settings.get("com.ibm.voice.server.vc.vxml.timeout"));
		VXMLPROP_DEFS.put(AUDIOFETCHHINT, "prefetch");
		VXMLPROP_DEFS.put(AUDIOMAXAGE, null);
		VXMLPROP_DEFS.put(AUDIOMAXSTALE, null);
		VXMLPROP_DEFS.put(GRAMMARFETCHHINT, "prefetch");
		VXMLPROP_DEFS.put(GRAMMARMAXAGE, null);
		VXMLPROP_DEFS.put(GRAMMARMAXSTALE, null);
		VXMLPROP_DEFS.put(FETCHTIMEOUT, null);
		VXMLPROP_DEFS.put(RECORDUTTERANCE, Boolean.FALSE.toString());
		VXMLPROP_DEFS.put(RECORDUTTERANCETYPE,
				          Settings.get("com.ibm.voice.server.vc.vxml.record.mediatype"));
		VXMLPROP_DEFS.put(DTMFTERM, Boolean.FALSE.toString());

		// Keys are MRCP header names matching constants in MRCPMessages; pMap uses this table to
		// read a header's value from the VXML properties.
		MRCP_PROP2VXML.put("n-best-list-length", MAXNBEST);
		MRCP_PROP2VXML.put("dtmf-term-char", TERMCHAR);
		MRCP_PROP2VXML.put("dtmf-term-timeout", TERMTIMEOUT);
		MRCP_PROP2VXML.put("dtmf-interdigit-timeout", INTERDIGITTIMEOUT);
		MRCP_PROP2VXML.put("speed-vs-accuracy", SPEEDVSACCURACY);
		MRCP_PROP2VXML.put("sensitivity-level", SENSITIVITY);
		MRCP_PROP2VXML.put("speech-complete-timeout", COMPLETETIMEOUT);
		MRCP_PROP2VXML.put("speech-incomplete-timeout", INCOMPLETETIMEOUT);
		MRCP_PROP2VXML.put("recognition-timeout", MAXSPEECHTIMEOUT);
		MRCP_PROP2VXML.put("no-input-timeout", TIMEOUT);
		MRCP_PROP2VXML.put("save-waveform", RECORDUTTERANCE);
		MRCP_PROP2VXML.put("confidence-threshold", CONFIDENCELEVEL);
	}

	/* -------------------- private data ---------------------------------- */

	// classname for tracing
	private static final String className = "MRCPContext";

	/**
	 * Passed to every trace call and to SessionFactory.createSession.
	 */
	Object sid; // session id

	protected HashMap vxmlProps;
	protected HashMap vendorProps;
	protected HashMap sessionVars;

	/**
	 * Both are created in _allocate, emptied in _reset and nulled in _deallocate.
	 */
	private HashMap mrcpServerTable = null;
	private HashMap[] typeLocator = null;
}
// end of file
