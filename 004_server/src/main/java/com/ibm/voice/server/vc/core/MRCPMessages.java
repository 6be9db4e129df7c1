/*
 * Shared string and character constants for building and reading MRCP/1.0 messages: method and
 * event names, header names, MIME types and separators. Several header names here are keys of
 * MRCPContext.MRCP_PROP2VXML, for example confidence-threshold, which pMap maps to the VXML
 * property confidencelevel, so changing one of these strings needs the same change in that table.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.common.message.MessageConstants;

/**
 * Constants for MRCP methods, events and headers
 */
public interface MRCPMessages extends MessageConstants {

	// ---------------------------
	// MRCP METHOD METHODS
	// ---------------------------
	String SPEAK = "SPEAK";
	String STOP = "STOP";
	String DEFGRAM = "DEFINE-GRAMMAR";
	String RECOGNIZE = "RECOGNIZE";

	// ---------------------------
	// MRCP INDICATIONS / EVENTS
	// ---------------------------
	String SPEECH_MARKER = "SPEECH-MARKER";
	String SPEAK_COMPLETE = "SPEAK-COMPLETE";
	String RECOGNITION_COMP = "RECOGNITION-COMPLETE";
    String START_OF_SPEECH = "START-OF-SPEECH";

	String RECO_START_TIMERS = "RECOGNITION-START-TIMERS";

	String SET_PARMS = "SET-PARAMS";

	// -----------------------------------
	// STRING CONSTANTS SPECIFIC TO PROTOCOL
	// -----------------------------------
	String MRCP_MIME_TYPE = "application/mrcp";
	/**
	 * Taken from the inherited MessageConstants.MIME_TYPES table, as is the type in MULTIPART
	 * below.
	 */
	String URILIST_MIME_TYPE = MessageConstants.MIME_TYPES[2];
	/**
	 * The version token that MRCPContext.getStatusCode skips as the first field of a response
	 * line.
	 */
	String MRCP_VERSION = "MRCP/1.0";
	String KOB = "kill-on-barge-in";
	String HDR_SPEECH_MARKER = "speech-marker";

	String BOUNDARY = "&&&&EYECATCHER";

	/**
	 * Built once as a constant: the multipart type from MIME_TYPES[3], then ; boundary= and
	 * BOUNDARY in double quotes.
	 */
	String MULTIPART =	MessageConstants.MIME_TYPES[3] +
						"; boundary=\"" + BOUNDARY + "\"";

	// ---------------------------
	// HEADERS
	// ---------------------------
	String CONTENT_LENGTH = "content-length";
	String CONTENT_ID = "content-id";
	String CONTENT_LOCATION = "content-location";
	String CONTENT_BASE = "content-base";
	String SPEECH_LANGUAGE = "speech-language";
	String CHARSETEQ = "charset=";
	String CONFIDENCE_THRESHOLD = "confidence-threshold";
	String SENSITIVITY_LEVEL = "sensitivity-level";
	String SPEED_VS_ACCURACY = "speed-vs-accuracy";
	String N_BEST_LIST_LENGTH = "n-best-list-length";
	String NO_INPUT_TIMEOUT = "no-input-timeout";
	String RECOGNITION_TIMEOUT = "recognition-timeout";
	String SAVE_WAVEFORM = "save-waveform";
	String RECOGNIZER_START_TIMERS = "recognizer-start-timers";
	String SPEECH_COMPLETE_TO = "speech-complete-timeout";
	String SPEECH_INCOMPLETE_TO = "speech-incomplete-timeout";
	String DTMF_INTERDIGIT_TO = "dtmf-interdigit-timeout";
	String DTMF_TERM_TIMEOUT = "dtmf-term-timeout";
	String DTMF_TERM_CHAR = "dtmf-term-char";
	String COMPLETION_CAUSE = "completion-cause";
	String WAVEFORM_URL = "waveform-url";
	String VENDOR_SPECIFIC = "vendor-specific-parameters";
	String ACCEPT_CHARSET = "accept-charset";
	/**
	 * Same value as RECOGNIZER_START_TIMERS; either name gives recognizer-start-timers.
	 */
	String START_TIMERS = "recognizer-start-timers";
	String LOGGING_TAG = "logging-tag";
 	String RECOGNITION_MODE = "recognition-mode";
	String FETCH_TIMEOUT = "fetch-timeout";
	String CACHE_CONTROL = "cache-control";
	String MAX_AGE = "max-age";
    String MAX_STALE = "max-stale";
    String FAILED_CAUSE = "failed-uri-cause";

	// ------------------
	// CHARACTER CONSTANTS
	// ------------------
	char QT = '"';
	char SP = ' ';
	char EQ = '=';
	char NL = '\n';
	String SS = "; ";
	String CS = ": ";
	String CRLF = "\r\n";
}
// end of file
