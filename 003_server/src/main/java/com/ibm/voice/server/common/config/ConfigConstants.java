/*
 * Defines only String constants, each the full key of one configuration property, so callers use
 * one spelling for the keys they pass to get, put and getList. Every key starts with
 * com.ibm.voice.server and then a group segment (vxp, vc, vc.vxml or cc). getList matches keys
 * with a plain startsWith after dropping a trailing "*", so a filter such as
 * com.ibm.voice.server.cc returns the whole cc group, from the levels the access level allows.
 */
package com.ibm.voice.server.common.config;

/**
 * The interface to the constant property names
 */
public interface ConfigConstants
{

//
//	Valid property names for ConfigVxp. Look for a recompile
//	if renamed. Be sure grep'able:
//

public static final String VXP_CANCEL_TIMEOUT				= "com.ibm.voice.server.vxp.cancel-timeout";
public static final String VXP_DBG_SOURCE_DIR				= "com.ibm.voice.server.vxp.vxml-source-dir";
public static final String VXP_DBG_SOURCE_SERVLET			= "com.ibm.voice.server.vxp.vxml-source-servlet";

/**
 * Because of that plain prefix match, a getList filter of com.ibm.voice.server.vc also returns
 * every com.ibm.voice.server.vc.vxml key below, not just the entries in this block.
 */
public static final String MRCPSRVR_URI_TTS					= "com.ibm.voice.server.vc.mrcpuri.tts";
public static final String MRCPSRVR_URI_ASR					= "com.ibm.voice.server.vc.mrcpuri.asr";
public static final String RSP_COMPLETE_TO					= "com.ibm.voice.server.vc.rspcomp";
public static final String CHARSET							= "com.ibm.voice.server.vc.charset";
public static final String DEF_CODEC						= "com.ibm.voice.server.vc.codec";
public static final String AUDIO_PLUGIN						= "com.ibm.voice.server.vc.audioplugin";
public static final String RECORDING_DIR					= "com.ibm.voice.server.vc.recordcache";

public static final String VXML_BARGEINTYPE					= "com.ibm.voice.server.vc.vxml.bargeintype";
public static final String VXML_INTERDIGTO					= "com.ibm.voice.server.vc.vxml.interdigittimeout";
public static final String VXML_COMPLETETO					= "com.ibm.voice.server.vc.vxml.completetimeout";
public static final String VXML_INCOMPLETETO				= "com.ibm.voice.server.vc.vxml.incompletetimeout";
public static final String VXML_MAXSPEECHTO					= "com.ibm.voice.server.vc.vxml.maxspeechtimeout";
public static final String VXML_TIMEOUT						= "com.ibm.voice.server.vc.vxml.timeout";
public static final String VXML_RECORD_MAXTIME				= "com.ibm.voice.server.vc.vxml.record.maxtime";
public static final String VXML_RECORD_FINALSILENCE			= "com.ibm.voice.server.vc.vxml.record.finalsilence";
public static final String VXML_RECORD_MEDIAFORMAT			= "com.ibm.voice.server.vc.vxml.record.mediatype";

/**
 * These keys share the com.ibm.voice.server.cc prefix, so one getList call on it returns all five.
 */
public static final String CC_CACHING						= "com.ibm.voice.server.cc.caching";
public static final String CC_BASEURI						= "com.ibm.voice.server.cc.baseuri";
public static final String CC_DEFAULTAPPLICATION			= "com.ibm.voice.server.cc.defaultapplication";
public static final String CC_REQUESTTIMER					= "com.ibm.voice.server.cc.requesttimer"; 
public static final String CC_SESSIONEXTENSION				= "com.ibm.voice.server.cc.sessionextension"; 

/**
 * This key sits under the vc.vxml prefix, so a getList filter on that prefix returns it along with
 * the other VXML keys above.
 */
public static final String VXML_TRANSFER_CONNECTTIMEOUT = "com.ibm.voice.server.vc.vxml.transfer.connecttimeout";  

} // class def
