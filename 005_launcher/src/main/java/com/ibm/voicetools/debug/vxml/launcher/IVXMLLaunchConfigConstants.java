package com.ibm.voicetools.debug.vxml.launcher;

public interface IVXMLLaunchConfigConstants {

	public static final String ID_VOICEXML_LAUNCHER = "com.ibm.voicetools.debug.vxml.launcher";
	public static final String ID_VOICEXML_CONFIG =
		ID_VOICEXML_LAUNCHER + ".voiceXMLConfig";
	
	public static final String ID_VOICEXML_JAVASERVER_PAGE_CONFIG =
		ID_VOICEXML_LAUNCHER + ".voiceXMLJavaServerPageConfig";



	// voicexml element
	//to indicate the starting file to launch
	public static final String ATTR_VXML_SOURCE = ID_VOICEXML_LAUNCHER +".VXML_SOURCE";
	/**
	 * to indicate that a launch configuration will run alone
	 * without web server
	 */	
	public static final String ATTR_MODE_LOCAL = ID_VOICEXML_LAUNCHER +".MODE_LOCAL";
	/**
	 * to indicate that audio data streams is to be read from file	 
	 * for simulating telephony mode
	 */		
	public static final String ATTR_MODE_AUDIO = ID_VOICEXML_LAUNCHER +".MODE_AUDIO";
	/**
	 * to indicate if debugger will break on when new VXML file is loaded
	 */
	public static final String ATTR_BREAK_ON_NEW_FILE = ID_VOICEXML_LAUNCHER +".BREAK_ON_NEW_FILE";
	/**
	 *  to exclude aggregated source
	 */
	
	public static final String ATTR_HIDE_AGGREGATOR_SOURCE = ID_VOICEXML_LAUNCHER +".ATTR_HIDE_AGGREGATOR_SOURCE";

	
	/**
	 * Workspace dir of debug session to be deleted during configuration termination
	 */	
	public static final String ATTR_TEMP_WORKSPACE_DIR = ID_VOICEXML_LAUNCHER +".ATTR_TEMP_WORKSPACE_DIR";
	
	
	
	public static final String ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE = ID_VOICEXML_LAUNCHER +".ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE";
	
	/**
	 * to indicate if shall use local simulator or remote one in a telephony mode 
	 * to send and receive telephony audio data
	 */
	public static final String ATTR_USE_LOCAL_WVS = ID_VOICEXML_LAUNCHER +".ATTR_USE_LOCAL_WVS";
	public static final String ATTR_WVS_IP_ADDRESS = ID_VOICEXML_LAUNCHER +".ATTR_WVS_IP_ADDRESS";
	public static final String ATTR_WVS_PORT = ID_VOICEXML_LAUNCHER +".ATTR_WVS_PORT";

	// proxy info
	public static final String ATTR_CALL_SIP_PROXY = ID_VOICEXML_LAUNCHER +".ATTR_CALL_SIP_PROXY";
	public static final String ATTR_PROXY_IP_ADDRESS = ID_VOICEXML_LAUNCHER +".ATTR_PROXY_IP_ADDRESS";
	public static final String ATTR_PROXY_PORT = ID_VOICEXML_LAUNCHER +".ATTR_PROXY_PORT";

	/**
	 * to indicate if debugger will make call to remote platform in a telephony mode upon launching VXML 
	 */	
	public static final String ATTR_MAKECALL_ON_LAUNCH = ID_VOICEXML_LAUNCHER +".ATTR_MAKECALL_ON_LAUNCH";
	
	/**
	 *  use to indicate if debugger will terminate session when call disconnects
	 */
	public static final String ATTR_TERMINATE_ON_HANGUP = ID_VOICEXML_LAUNCHER +".ATTR_TERMINATE_ON_HANGUP";
	
	
	/**
	 *  speech recognition engine input mode to be used by speech recognition
	 *  audio_stream or text input which will bypass speech recognition
	 */
	public static final String ATTR_SPEECH_INPUT_MODE =
		ID_VOICEXML_LAUNCHER +".MODE_SPEECH_INPUT";

	public static final int VXML_AUDIO_MODE = 0;
	public static final int VXML_TEXT_MODE = 1;
	public static final int VXML_SCRIPT_MODE = 2;
	
	
	public static final String ATTR_SPEECH_INPUT_FILE =
		ID_VOICEXML_LAUNCHER +".ATTR_SPEECH_INPUT_FILE";


	public static final int ERR_UNSPECIFIED_SOURCE_FILE = 101;
	public static final int ERR_INVALID_VXML_FILE = 103;
	public static final int ERR_CONNECTION_FAILED = 120;
	public static final int ERR_INTERNAL_ERROR = 150;

}
