/*
 * Holds the attribute names, keyword values and integer codes the interpreter uses when reading
 * element attributes, plus static helpers that turn raw SAX attribute strings into those codes or
 * into typed values. Each helper either reads one attribute from an Attributes set or takes a
 * string the caller already read. It compares that text case-sensitively against the keyword
 * constants and returns the matching *_VALUE code. Absent or unmatched input yields a default
 * keyword code, the NO_INT_VALUE sentinel, or an IllegalArgumentException, depending on the
 * helper. The class keeps no state, so the helpers can be called in any order.
 */
package com.ibm.vxi.intp;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 *  Attribute strings, constants, and some utility methods.
 */
final class AttrType {
	/**
	 *  Attribute Strings.
	 */
	static final String NAME = "name";
	static final String EXPR = "expr";
	static final String SRC = "src";
	static final String FETCHHINT = "fetchhint";
	static final String FETCHTIMEOUT = "fetchtimeout";
	static final String MAXAGE = "maxage";
	static final String MAXSTALE = "maxstale";
	static final String COND = "cond";
	static final String EVENT = "event";
	static final String COUNT = "count";
	static final String ACCEPT = "accept";
	static final String FETCHAUDIO = "fetchaudio";
	static final String DTMF = "dtmf";
	static final String NEXT = "next";
	static final String NAMELIST = "namelist";
	static final String TYPE = "type";
	static final String SLOT = "slot";
	static final String MODAL = "modal";
	static final String MODE = "mode";
	static final String SCOPE = "scope";
	static final String ID = "id";
	static final String EXPRITEM = "expritem";
	static final String NEXTITEM = "nextitem";
	static final String VERSION = "version";
	/**
	 * Includes the xml: prefix, so lookups through Attributes.getValue(String) match only when the
	 * attribute is reported under this exact qualified name.
	 */
	static final String LANG = "xml:lang";
	static final String ROOT = "root";
	static final String WEIGHT = "weight";
	static final String LABEL = "label";
	static final String CONTENT = "content";
	static final String CLASSID = "classid";
	static final String CODEBASE = "codebase";
	static final String DATA = "data";
	static final String CODETYPE = "codetype";
	static final String ARCHIVE = "archive";
	static final String VALUE = "value";
	static final String VALUETYPE = "valuetype";
	static final String BARGEIN = "bargein";
	static final String BARGEINTYPE = "bargeintype";
	static final String TIMEOUT = "timeout";
	static final String BEEP = "beep";
	static final String DEST = "dest";
	static final String MAXTIME = "maxtime";
	static final String FINALSILENCE = "finalsilence";
	static final String DTMFTERM = "dtmfterm";
	static final String CHARSET = "charset";
	static final String METHOD = "method";
	static final String ENCTYPE = "enctype";
	static final String HTTP_EQUIV = "http-equiv";
	static final String EVENTEXPR = "eventexpr";
	static final String MESSAGE = "message";
	static final String MESSAGEEXPR = "messageexpr";
	static final String DESTEXPR = "destexpr";
	static final String BRIDGE   = "bridge";
	static final String CONNECTTIME = "connecttimeout";
	static final String TRANSFERAUDIO = "transferaudio";
	static final String APPLICATION   = "application";
	static final String BASE = "xml:base";
	
	/**
	 * LEVEL, PITCH, RANGE, RATE, VOLUME, GENDER, CATEGORY and SPECIAL from this group are the
	 * names the helper methods below read.
	 */
	static final String SIZE = "size";
	static final String TIME = "time";
	static final String LEVEL = "level";
	static final String PH = "ph";
	static final String ALPHABET = "alphabet";
	static final String PITCH = "pitch";
	static final String CONTOUR = "contour";
	static final String RANGE = "range";
	static final String RATE = "rate";
	static final String DURATION = "duration";
	static final String VOLUME = "volume";
	static final String INTERPRETAS = "interpret-as";
	static final String FORMAT = "format";
	static final String DETAIL = "detail";
	static final String GENDER = "gender";
	static final String AGE = "age";
	static final String CATEGORY = "category";
	static final String VARIANT = "variant";
	static final String URI = "uri";
	static final String REPEAT = "repeat";
	static final String REPEAT_PROB = "repeat-prob";
	static final String SPECIAL = "special";

	// Audio Related Elements
	
	static final String TAGFORMAT = "tag-format";	

	// Call Control Related Elements

        static final String SRCEXPR = "srcexpr";
        static final String ALIAS   = "alias";
        static final String AAI     = "aai";
        static final String AAIEXPR = "aaiexpr";

	// Session Related Elements
        static final String PARMS = "parms";

	// Object related elements
        static final String TAG = "tag";
 
	// Variable related elements
        static final String ARRAY = "array";
        static final String ITEM  = "item";
        static final String NAMEEXPR = "nameexpr";


	/**
	 * Attribute values.
	 */
	static final short A_NAME = 10000;
	/**
	 * Numeric attribute codes run upward from 10000 alongside the attribute strings above; most A_
	 * constants share their suffix with a string constant.
	 */
	static final short A_EXPR = 10001;
	static final short A_SRC = 10002;
	static final short A_FETCHHINT = 10003;
	static final short A_FETCHTIMEOUT = 10004;
	static final short A_MAXAGE = 10005;
	static final short A_MAXSTALE = 10006;
	static final short A_COND = 10007;
	static final short A_EVENT = 10008;
	static final short A_COUNT = 10019;
	static final short A_ACCEPT = 10010;
	static final short A_FETCHAUDIO = 10011;
	static final short A_DTMF = 10012;
	static final short A_NEXT = 10013;
	static final short A_NAMELIST = 10014;
	static final short A_TYPE = 10015;
	static final short A_SLOT = 10016;
	static final short A_MODAL = 10017;
	static final short A_MODE = 10018;
	static final short A_SCOPE = 10019;
	static final short A_ID = 10020;
	static final short A_EXPRITEM = 10021;
	static final short A_NEXTITEM = 10022;
	static final short A_VERSION = 10023;
	static final short A_LANG = 10024;
	static final short A_ROOT = 10025;
	static final short A_WEIGHT = 10026;
	static final short A_LABEL = 10027;
	static final short A_CONTENT = 10028;
	static final short A_CLASSID = 10029;
	static final short A_CODEBASE = 10030;
	static final short A_DATA = 10031;
	static final short A_CODETYPE = 10032;
	static final short A_ARCHIVE = 10033;
	static final short A_VALUE = 10034;
	static final short A_VALUETYPE = 10035;
	static final short A_BARGEIN = 10036;
	static final short A_BARGEINTYPE = 10037;
	static final short A_TIMEOUT = 10038;
	static final short A_BEEP = 10039;
	static final short A_DEST = 10040;
	static final short A_MAXTIME = 10041;
	static final short A_FINALSILENCE = 10042;
	static final short A_DTMFTERM = 10043;
	static final short A_CHARSET = 10044;
	static final short A_METHOD = 10045;
	static final short A_ENCTYPE = 10046;
	static final short A_HTTP_EQUIV = 10047;
	static final short A_EVENTEXPR = 10048;
	static final short A_MESSAGE = 10049;
	static final short A_MESSAGEEXPR = 10050;
	static final short A_DESTEXPR = 10051;
	static final short A_BRIDGE      = 10052;
	static final short A_CONNECTTIME = 10053;
	static final short A_TRANSFERAUDIO = 10054;
	static final short A_APPLICATION = 10055;
	static final short A_BASE = 10056;
	
	static final short A_SIZE = 10057;
	static final short A_TIME = 10058;
	static final short A_LEVEL = 10059;
	static final short A_PH = 10060;
	static final short A_ALPHABET = 10061;
	static final short A_PITCH = 10062;
	static final short A_CONTOUR = 10063;
	static final short A_RANGE = 10064;
	static final short A_RATE = 10065;
	static final short A_DURATION = 10066;
	static final short A_VOLUME = 10067;
	static final short A_SUB = 10068;
	static final short A_GENDER= 10069;
	static final short A_AGE = 10070;
	static final short A_CATEGORY = 10071;
	static final short A_VARIANT = 10072;
	static final short A_URI = 10073;
	static final short A_REPEAT = 10074;
	static final short A_REPEAT_PROB = 10075;
	static final short A_SPECIAL = 10076;


        // Audio Related Elements

	static final short A_TAGFORMAT = 10077;         

        // Call Control Related Elements

	static final short A_SRCEXPR = 10078;
	static final short A_ALIAS   = 10079;
	static final short A_AAI     = 10080;
	static final short A_AAIEXPR = 10081;

        // Session Related Elements

	static final short A_PARMS = 10082;

        // Object related elements
       
	static final short A_TAG = 10083;

	// Variable related elements

	static final short A_ARRAY = 10084;
	static final short A_ITEM = 10085;
	static final short A_NAMEEXPR = 10086;

        /**
	 * Constants
	 */
	static final String EXACT = "exact";
	/**
	 * Keyword values that attributes may carry; the helpers compare raw attribute text against
	 * these with case-sensitive equals, so "GET" does not match GET.
	 */
	static final String APPROXIMATE = "approximate";
	static final String PREFETCH = "prefetch";
	static final String SAFE = "safe";
	static final String ALL = "all";
	static final String ANY = "any";
	static final String DIALOG = "dialog";
	static final String DOCUMENT = "document";
	static final String VOICE = "voice";
	static final String REF = "ref";
	static final String SPEECH = "speech";
	static final String HOTWORD = "hotword";
	static final String GET = "get";
	static final String POST = "post";
	
	static final String XLARGE = "x-large";
	static final String LARGE = "large";
	static final String MEDIUM = "medium";
	static final String SMALL = "small";
	static final String XSMALL = "x-small";
	static final String NONE = "none";
	static final String STRONG = "strong";
	static final String MODERATE = "moderate";
	static final String REDUCED = "reduced";
	static final String HIGH = "high";
	static final String LOW = "low";
	static final String FAST = "fast";
	static final String SLOW = "slow";
	static final String SILENT = "silent";
	static final String SOFT = "soft";
	static final String LOUD = "loud";
	static final String XSOFT = "x-soft";
	static final String XLOUD = "x-loud";
	static final String XLOW = "x-low";
	static final String XHIGH = "x-high";
	static final String XSLOW = "x-slow";
	static final String XFAST = "x-fast";
	static final String MALE = "male";
	static final String FEMALE = "female";
	static final String NEUTRAL = "neutral";	
	static final String CHILD = "child";
	static final String TEENAGER = "teenager";
	static final String ADULT = "adult";
	static final String ELDER = "elder";
	
	static final String BLIND = "blind";
	static final String CONSULTATION = "consultation";

	/**
	 * Upper-case keywords matched exactly by getSpecialValue.
	 */
	static final String NULL = "NULL";
	static final String VOID = "VOID";
	static final String GARBAGE = "GARBAGE";

	static final String PUBLIC = "public";
	static final String PRIVATE = "private";
	
	/**
	 * The only two enctype texts getEnctypeValue accepts; anything else makes it throw.
	 */
	static final String APPURLENC = "application/x-www-form-urlencoded";
	static final String APPMULTIP = "multipart/form-data";
	
	/**
	 * Unit suffixes for getDurationValue; MILLISEC is tested first because every value ending in
	 * "ms" also ends in "s".
	 */
	static final String MILLISEC = "ms";
	static final String SEC = "s";
	
	/**
	 * Numeric values
	 */
	static final int NO_INT_VALUE = -999;
	/**
	 * Sentinels for an absent or unrecognised value; getInt and getLong reject negative input, so
	 * a parsed result can never collide with these negative numbers.
	 */
	static final long NO_LONG_VALUE = -99999;
	static final float NO_FLOAT_VALUE = -9.99F;
	/**
	 * Keyword codes returned by the get*Value helpers below; each helper returns only a small
	 * subset of them.
	 */
	static final int EXACT_VALUE = 1;
	static final int APPROXIMATE_VALUE = 2;
	static final int PREFETCH_VALUE = 3;
	static final int SAFE_VALUE = 4;
	static final int ALL_VALUE = 5;
	static final int ANY_VALUE = 6;
	static final int DOCUMENT_VALUE = 7;
	static final int DIALOG_VALUE = 8;
	static final int VOICE_VALUE = 9;
	static final int DTMF_VALUE = 10;
	static final int DATA_VALUE = 11;
	static final int REF_VALUE = 12;
	static final int SPEECH_VALUE = 13;
	static final int HOTWORD_VALUE = 14;
	static final int POST_VALUE = 16;
	static final int GET_VALUE = 17;
	
	/**
	 * Break-strength codes are all negative, so none equals a valid result of getDurationValue,
	 * which rejects negatives. MEDIUM_VALUE and NONE_VALUE are also returned by the prosody and
	 * emphasis helpers, so a code alone does not show which attribute produced it.
	 */
	static final int XLARGE_VALUE = -46;
	static final int LARGE_VALUE = -18;
	static final int MEDIUM_VALUE = -19;
	static final int SMALL_VALUE = -20;
	static final int XSMALL_VALUE = -47;
	static final int NONE_VALUE = -21;
	static final int STRONG_VALUE = 22;
	static final int MODERATE_VALUE = 23;
	static final int REDUCED_VALUE = 24;
	static final int HIGH_VALUE = 25;
	static final int LOW_VALUE = 26;
	static final int FAST_VALUE = 27;
	static final int SLOW_VALUE = 28;
	static final int SILENT_VALUE = 29;
	static final int SOFT_VALUE = 30;
	static final int LOUD_VALUE = 31;
	static final int MALE_VALUE = 32;
	static final int FEMALE_VALUE = 33;
	static final int NEUTRAL_VALUE = 34;
	static final int CHILD_VALUE = 35;
	static final int TEENAGER_VALUE = 36;
	static final int ADULT_VALUE = 37;
	static final int ELDER_VALUE = 38;
	static final int NULL_VALUE = 39;
	static final int VOID_VALUE = 40;
	static final int GARBAGE_VALUE = 41;
	static final int PUBLIC_VALUE = 42;
	static final int PRIVATE_VALUE = 43;
	
	static final int APPURLENC_VALUE = 44;
	static final int APPMULTIP_VALUE = 45;
	
	/**
	 * Extreme prosody levels and transfer-type codes continue the numbering after the content-type
	 * codes.
	 */
	static final int XSOFT_VALUE = 46;
	static final int XLOUD_VALUE = 47;
	static final int XLOW_VALUE = 48;
	static final int XHIGH_VALUE = 49;
	static final int XSLOW_VALUE = 50;
	static final int XFAST_VALUE = 51;
	static final int BLIND_VALUE = 52;
	static final int BRIDGE_VALUE = 53;
	static final int CONSULTATION_VALUE = 54;
	
	
	// Utility methods

	static Locale getXMLLangValue(Attributes atts) {
		// Returns null when xml:lang is absent, so callers must treat null as no language given.
		String lang = atts.getValue(AttrType.LANG);
		Locale locale = null;

		if (lang != null) {
			// Keeps only the first two hyphen-separated tokens: "en-US" yields Locale("en", "US")
			// and the "x" of "en-US-x" is dropped, while "fr" with no hyphen yields a
			// language-only Locale.
			if (lang.indexOf('-') > -1) {
				// separate language and country
				StringTokenizer st = new StringTokenizer(lang, "-");
				String language = st.nextToken();
				String country = st.nextToken();
				locale = new Locale(language, country);
			} else {
				locale = new Locale(lang);
			}
		}

		return locale;
	}

	/**
	 * Only the exact text "exact" yields EXACT_VALUE; any other value present, such as "Exact",
	 * maps to APPROXIMATE_VALUE.
	 */
	static int getAcceptValue(Attributes atts) {
		if (atts.getValue(AttrType.ACCEPT).equals(AttrType.EXACT)) {
			return EXACT_VALUE;
		} else {
			// "approximate" is the default
			return APPROXIMATE_VALUE;
		}

	}

	/**
	 * Only "data" yields DATA_VALUE; any other valuetype text present falls back to REF_VALUE.
	 */
	static int getValueTypeValue(Attributes atts) {
		if (atts.getValue(AttrType.VALUETYPE).equals(AttrType.DATA)) {
			return DATA_VALUE;
		} else {
			// "ref" is the default
			return REF_VALUE;
		}

	}

	/**
	 * Three outcomes: "all" gives ALL_VALUE, any other present text gives ANY_VALUE, and a missing
	 * mode gives NO_INT_VALUE, so absence stays distinguishable from an explicit choice.
	 */
	static int getModeValue(Attributes atts) {
		if (atts.getValue(AttrType.MODE) != null) {
			if (atts.getValue(AttrType.MODE).equals(AttrType.ALL)) {
				return ALL_VALUE;
			} else {
				return ANY_VALUE;
			}
		}

		return NO_INT_VALUE;

	}

	/**
	 * Reads the same mode attribute as getModeValue but never returns a sentinel: absent or
	 * "voice" gives VOICE_VALUE, and any other text, not only "dtmf", gives DTMF_VALUE.
	 */
	static int getGrammarModeValue(Attributes atts) {
		String modeStr = atts.getValue(AttrType.MODE);
		if (modeStr != null) {
			if (modeStr.equals(AttrType.VOICE)) {
				return VOICE_VALUE;
			} else {
				return DTMF_VALUE;
			}
		}
		// "voice" is default
		return VOICE_VALUE;

	}

	/**
	 * A scope of "dialog" gives DIALOG_VALUE, every other present value gives DOCUMENT_VALUE, and
	 * absence gives NO_INT_VALUE; getRuleScopeValue reads the same attribute against different
	 * keywords.
	 */
	static int getScopeValue(Attributes atts) {
		String scopeStr = atts.getValue(AttrType.SCOPE);
		if (scopeStr != null) {
			if (scopeStr.equals(AttrType.DIALOG)) {
				return DIALOG_VALUE;
			} else {
				return DOCUMENT_VALUE;
			}
		}
		return NO_INT_VALUE;
	}
    
	/**
	 * Defaults to GET_VALUE when method is missing; any present value other than lower-case "get"
	 * maps to POST_VALUE.
	 */
	static int getMethodValue(Attributes atts) {
			
		String name = atts.getValue(AttrType.METHOD);
		if (name != null) {
			if (name.equals(AttrType.GET))
				return GET_VALUE;
			else {
				return POST_VALUE;
			}
		} else {
			return GET_VALUE;
		}
	}
	
	/**
	 * An absent enctype defaults to the URL-encoded code; a present value must equal one of the
	 * two media types exactly, otherwise IllegalArgumentException is thrown.
	 */
	static int getEnctypeValue(Attributes atts) throws IllegalArgumentException {
		String enctypevalue = atts.getValue(AttrType.ENCTYPE);
		if (enctypevalue != null) {
			if (enctypevalue.equals(AttrType.APPURLENC)){
				return APPURLENC_VALUE;
			} else {	
				if (enctypevalue.equals(AttrType.APPMULTIP)){
					return APPMULTIP_VALUE;
				}else {
					throw new IllegalArgumentException(
					"Invalid enctype value");
				}
			}	
		}
		return APPURLENC_VALUE;
	}
	
	/**
	 * Blind, bridge and consultation map to their codes, absence gives NO_INT_VALUE, and any other
	 * text throws with the offending value in the message.
	 */
	static int getTransferTypeValue(Attributes attrs) throws IllegalArgumentException {
		String transferType = attrs
			.getValue(AttrType.TYPE);
		if (transferType != null) {
			if (transferType.equals(AttrType.BLIND))
				return BLIND_VALUE;
			else if (transferType.equals(AttrType.BRIDGE))
				return BRIDGE_VALUE;
			else if (transferType.equals(AttrType.CONSULTATION))
				return CONSULTATION_VALUE;
			else	
				throw new IllegalArgumentException("Invalid transfer type value:" + 
					transferType);
		} 
		return NO_INT_VALUE;
		
	}

	
	/**
	 * A fetchhint of "prefetch" gives PREFETCH_VALUE and any other present value gives SAFE_VALUE;
	 * absence gives NO_INT_VALUE rather than SAFE_VALUE, so a missing hint stays visible.
	 */
	static int getFetchHintValue(Attributes atts) {
		String fetch = atts.getValue(AttrType.FETCHHINT);
		if (fetch != null) {
			//safe is the default

			if (fetch.equals(AttrType.PREFETCH))
				return PREFETCH_VALUE;
			else {
				return SAFE_VALUE;
			}
		}

		return NO_INT_VALUE;

	}
	
	/**
	 * Takes an already-read string rather than Attributes; only "hotword" and "speech" are
	 * recognised, and both null and unknown text give NO_INT_VALUE.
	 */
	static	int getBargeintypeValue(String bargeinType) {
		if(bargeinType != null) {
			if(bargeinType.equals(AttrType.HOTWORD)) {
				return HOTWORD_VALUE;
			} else if(bargeinType.equals(AttrType.SPEECH)) {
				return SPEECH_VALUE;
			} else {
				return NO_INT_VALUE;
			}
		} else { // Value not specified
			return NO_INT_VALUE;
		}	
	}
	
	/**
	 * Unlike most helpers, both null and unrecognised text throw, so a missing attribute must be
	 * checked before calling. For example, "x-small" returns XSMALL_VALUE, while a duration such
	 * as "2s" throws here.
	 */
	static int getBreakTimeValue(String strValue) throws IllegalArgumentException {
		if(strValue != null) {
			if(strValue.equals(AttrType.XLARGE)) {
				return XLARGE_VALUE;
			} else if (strValue.equals(AttrType.LARGE)) {
				return LARGE_VALUE;
			} else if (strValue.equals(AttrType.MEDIUM)) {
				return MEDIUM_VALUE;
			} else if (strValue.equals(AttrType.SMALL)) {
				return SMALL_VALUE;
			} else if (strValue.equals(AttrType.XSMALL)) {
				return XSMALL_VALUE;
			} else if (strValue.equals(AttrType.NONE)) {
				return NONE_VALUE;
			} else {
				throw(new IllegalArgumentException("Invalid time value " + strValue));
			}
		} else {
			throw(new IllegalArgumentException("Invalid time value " + strValue));
		}
	}
	
	
	/**
	 * Never yields a sentinel: an absent or unrecognised level falls back to MODERATE_VALUE, and
	 * "none" shares NONE_VALUE with the break strengths.
	 */
	static int getEmphasisLevelValue(Attributes attrs)
	{
		String strValue = attrs.getValue(AttrType.LEVEL);
		if(strValue != null) {
			if(strValue.equals(AttrType.STRONG)) {
				return STRONG_VALUE;
			} else if (strValue.equals(AttrType.MODERATE)) {
				return MODERATE_VALUE;
			} else if (strValue.equals(AttrType.REDUCED)) {
				return REDUCED_VALUE;
			} else if (strValue.equals(AttrType.NONE)) {
				return NONE_VALUE;
			} else {
				return MODERATE_VALUE;
				
			}
		} else {
			return MODERATE_VALUE;
			
		}
	}
	
	
	/*
	  <element name="prosody">
    	<optional><attribute name="pitch">
		  <choice>
	  	    <value type="string">x-low</value>
	  	    <value type="string">low</value>
	  	    <value type="string">medium</value>
	  	    <value type="string">high</value>
	  	    <value type="string">x-high</value>
		  </choice>
   	    </attribute></optional>  	    
	*/
	static int getProsodyPitchValue(Attributes attrs)
	{
		// Pitch keywords map to shared level codes, so "medium" returns the same MEDIUM_VALUE as a
		// medium break. Other text, including numeric or relative pitches such as "+10%", is not
		// parsed and gives NO_INT_VALUE, as does absence.
		String strValue = attrs.getValue(AttrType.PITCH);
		if(strValue != null) {
			if (strValue.equals(AttrType.HIGH)) {
				return HIGH_VALUE;
			} else if (strValue.equals(AttrType.MEDIUM)) {
				return MEDIUM_VALUE;
			} else if (strValue.equals(AttrType.LOW)) {
				return LOW_VALUE;
			} else if (strValue.equals(AttrType.XLOW)) {
				return XLOW_VALUE;
			} else if (strValue.equals(AttrType.XHIGH)) {
				return XHIGH_VALUE;
			} else {
				return NO_INT_VALUE;
				
			}
		} else {
			return NO_INT_VALUE;
		}
	}
	
	
	static int getProsodyRangeValue(Attributes attrs)
	{
		// Applies the same keyword table as getProsodyPitchValue to the range attribute; anything
		// else, or absence, gives NO_INT_VALUE.
		String strValue = attrs.getValue(AttrType.RANGE);
		if(strValue != null) {
			if (strValue.equals(AttrType.HIGH)) {
				return HIGH_VALUE;
			} else if (strValue.equals(AttrType.MEDIUM)) {
				return MEDIUM_VALUE;
			} else if (strValue.equals(AttrType.LOW)) {
				return LOW_VALUE;
			} else if (strValue.equals(AttrType.XLOW)) {
				return XLOW_VALUE;
			} else if (strValue.equals(AttrType.XHIGH)) {
				return XHIGH_VALUE;
			} else {
				return NO_INT_VALUE;
				
			}
		} else {
			return NO_INT_VALUE;
			
		}
	}
	
	
	static int getProsodyRateValue(Attributes attrs)
	{
		// Recognises x-slow, slow, medium, fast and x-fast; other text, including numeric rates,
		// and absence give NO_INT_VALUE.
		String strValue = attrs.getValue(AttrType.RATE);
		if(strValue != null) {
			if (strValue.equals(AttrType.FAST)) {
				return FAST_VALUE;
			} else if (strValue.equals(AttrType.MEDIUM)) {
				return MEDIUM_VALUE;
			} else if (strValue.equals(AttrType.SLOW)) {
				return SLOW_VALUE;
			} else if (strValue.equals(AttrType.XSLOW)) {
				return XSLOW_VALUE;
			} else if (strValue.equals(AttrType.XFAST)) {
				return XFAST_VALUE;
			} else {
				return NO_INT_VALUE;
				
			}
		} else {
			return NO_INT_VALUE;
		}
	}
	
	
	static int getProsodyVolumeValue(Attributes attrs)
	{
		// Recognises silent through x-loud, with "medium" again reusing MEDIUM_VALUE; unknown or
		// missing volume gives NO_INT_VALUE.
		String strValue = attrs.getValue(AttrType.VOLUME);
		if(strValue != null) {
			if (strValue.equals(AttrType.SILENT)) {
				return SILENT_VALUE;
			} else if (strValue.equals(AttrType.MEDIUM)) {
				return MEDIUM_VALUE;
			} else if (strValue.equals(AttrType.SOFT)) {
				return SOFT_VALUE;
			} else if (strValue.equals(AttrType.LOUD)) {
				return LOUD_VALUE;
			} else if (strValue.equals(AttrType.XSOFT)) {
				return XSOFT_VALUE;
			} else if (strValue.equals(AttrType.XLOUD)) {
				return XLOUD_VALUE;
			} else {
				return NO_INT_VALUE;
				
			}
		} else {
			return NO_INT_VALUE;
		}
	}

	static int getVoiceGenderValue(Attributes atts) {
		// Male, female or neutral maps to its code; any other present value and absence both give
		// NO_INT_VALUE.
		String value = atts.getValue(AttrType.GENDER);
		if (value != null) {
			if (value.equals(AttrType.MALE))
				return MALE_VALUE;
			else if(value.equals(AttrType.FEMALE))
				return FEMALE_VALUE;
			else if(value.equals(AttrType.NEUTRAL))
				return NEUTRAL_VALUE;
			else {
				return NO_INT_VALUE;
			}
		}
		return NO_INT_VALUE;
	}
	
	static int getVoiceCategoryValue(Attributes atts) {
		// Recognises child, teenager and adult only; every other category value and absence give
		// NO_INT_VALUE.
		String value = atts.getValue(AttrType.CATEGORY);
		if (value != null) {
			if(value.equals(AttrType.CHILD))
				return CHILD_VALUE;
			else 
				if(value.equals(AttrType.TEENAGER))
					return TEENAGER_VALUE;
				else
					if(value.equals(AttrType.ADULT))
						return ADULT_VALUE;
					else {
						return NO_INT_VALUE;
					}	
		}
		return NO_INT_VALUE;
	}
	
	static int getSpecialValue(Attributes atts) {
		// Matches the upper-case keywords NULL, VOID and GARBAGE exactly; lower-case forms and
		// absence give NO_INT_VALUE.
		String value = atts.getValue(AttrType.SPECIAL);
		if (value != null) {
			if(value.equals(AttrType.NULL))
				return NULL_VALUE;
			else 
				if(value.equals(AttrType.VOID))
					return VOID_VALUE;
				else
					if(value.equals(AttrType.GARBAGE))
						return GARBAGE_VALUE;
					else {
						return NO_INT_VALUE;
					}	
		}
		return NO_INT_VALUE;
	}
	
	static int getRuleScopeValue(Attributes atts) {
		// Reads the same scope attribute as getScopeValue but for rule visibility: absence and
		// "private" give PRIVATE_VALUE, and any other text gives PUBLIC_VALUE.
		String value = atts.getValue(AttrType.SCOPE);
		if (value != null) {
			if(value.equals(AttrType.PRIVATE))
				return PRIVATE_VALUE;
			else
				return PUBLIC_VALUE;
		}
		return PRIVATE_VALUE;

	}
	
	/**
	 * Convenience overload: a null duration returns NO_INT_VALUE instead of throwing.
	 */
	static int getDurationValue(String duration) {
		return getDurationValue(duration, NO_INT_VALUE);
	}
	
	/*
	 * Parses a duration given in seconds ("s") or milliseconds ("ms")
	 * and returns it in milliseconds.
	 */
	static int getDurationValue(String duration, int defaultVal) throws IllegalArgumentException {
		
		// Starts from the caller's default, which is returned unchanged when duration is null and
		// is never checked for sign.
		int val = defaultVal;
		if(null != duration) {
			
			float seconds = 0;
			float milliSeconds = 0;
			float finalVal = 0;
			
			try {
				// The "ms" test must come first: otherwise "500ms" would match the "s" branch, be
				// cut to "500m", fail parseFloat and be rejected.
				if(duration.endsWith(AttrType.MILLISEC)) {
					milliSeconds = Float.parseFloat(duration.substring(0, duration.length() - 2));
					finalVal = milliSeconds;
				
					// Requires the character just before the suffix to be a digit, rejecting forms
					// Float.parseFloat accepts such as "5.ms" or "5fms"; for "250ms" the checked
					// character is the final 0.
					if(!Character.isDigit(duration.substring(0,duration.length()-2).charAt(duration.length()-3))) {
						throw(new IllegalArgumentException("invalid time value:" + duration));
					}
				} else if (duration.endsWith(AttrType.SEC)) {
					seconds = Float.parseFloat(duration.substring(0, duration.length()-1));
					// Seconds are scaled to milliseconds: "1.5s" parses to 1.5 and becomes 1500.
					finalVal = seconds*1000;
					
					// Applies the same last-digit check to the seconds form, so "2.s" passes
					// parseFloat but is rejected here.
					if(!Character.isDigit(duration.substring(0,duration.length()-1).charAt(duration.length()-2))) {
						throw(new IllegalArgumentException("invalid time value:" + duration));
					}
				} else {
					throw(new IllegalArgumentException("invalid time value, value must end with 's'"
							+ " or 'ms':" + duration));
				}
			} catch(NumberFormatException nfe) {
				// An empty number, as in a bare "s" or "ms", fails parseFloat and is reported as
				// IllegalArgumentException like any other malformed value.
				throw(new IllegalArgumentException("invalid time value:" + duration));
			}
			
			// The cast truncates toward zero, so "1.7ms" becomes 1 and "0.0009s" becomes 0; the
			// sign check then rejects results such as "-5ms", which gives -5.
			val = (int) finalVal;
			if (val < 0) {
				throw new IllegalArgumentException(
					"invalid time value, value must be non-negative:" + 
					duration);
			}
		} 
		
		return val;
	}
	
	/**
	 * A null src returns null rather than throwing; a malformed string has its URISyntaxException
	 * message rewrapped as IllegalArgumentException, so callers catch a single exception type.
	 */
	static URI getURIValue(String src) throws IllegalArgumentException {
		URI uri = null;
		try {
			if (null != src) {
				uri = new URI(src);
			}
		} catch (URISyntaxException ex) {
			throw(new IllegalArgumentException(ex.getMessage()) );
		}
		return uri;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException, itself an IllegalArgumentException, for
	 * non-numeric text. Negative numbers are rejected explicitly, but the default is returned
	 * unchecked, which is how the negative NO_INT_VALUE passes through.
	 */
	static int getInt(String intValue, int defaultValue) throws IllegalArgumentException
	{
		int value = defaultValue;
		if (null != intValue) {
			value = Integer.parseInt(intValue);
			if (value < 0) {
                throw new IllegalArgumentException("value must be non-negative");
			}
		} 
		return value;
	}
	
	static int getInt(String intValue) throws IllegalArgumentException {
		// With no default given, a null string yields NO_INT_VALUE.
		return getInt(intValue, NO_INT_VALUE);
	}
	
	/**
	 * Mirrors getInt for long values: parse failures and negatives throw, and null returns the
	 * default unchecked.
	 */
	static long getLong(String longValue, long defaultValue) throws IllegalArgumentException {
		long value = defaultValue;
		if (null != longValue) {
			value = Long.parseLong(longValue);
			if (value < 0) {
                throw new IllegalArgumentException("value must be non-negative");
			}
		} 
		return value;
	}
	
	static long getLong(String longValue) throws IllegalArgumentException {
		// With no default given, a null string yields NO_LONG_VALUE.
		return getLong(longValue, NO_LONG_VALUE);
	}
	
	/**
	 * Unlike getInt and getLong, there is no sign check, so negative floats are returned;
	 * non-numeric text throws NumberFormatException.
	 */
	static float getFloat(String floatValue, float defaultValue) throws IllegalArgumentException {
		float value = defaultValue;
		if (null != floatValue) {
			value = Float.parseFloat(floatValue);
		}
		return value;
	}
	
	/**
	 * Boolean.valueOf treats "true" in any letter case as true; every other non-null text,
	 * including "yes" or "1", gives false, and null keeps the default.
	 */
	static boolean getBoolean(String boolValue, boolean defaultValue) {
		boolean value = defaultValue;
		if (null != boolValue) {
			value = Boolean.valueOf(boolValue).booleanValue();
		}
		return value;
	}

}
