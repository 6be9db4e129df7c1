package com.ibm.voice.server.common.log;

/**
 * logging constants - mostly RAS-specific right now.
 * 
 */

public interface LogConstants
{
	/* group names - also known as groupid, celltype, path, prefix */
	/* group names identify ONE server or ONE domain, NOT a family of servers */


	/** organization name: IBM */
	public static final String ORGANIZATION="IBM";

	/** RAS WVS group name: IBM WVS */
	public static final String WVS_GROUP_NAME="IBM WVS";

	/** RAS WVS group name: IBM WVS ASR */
	public static final String ASR_WVS_GROUP_NAME="IBM WVS ASR";

	/** RAS WVS group name: IBM WVS TTS */
	public static final String TTS_WVS_GROUP_NAME="IBM WVS TTS";

	/* component lists */

	/** (ASR) component list */
	public static final String[] ASRcomplist={"ASRENG","ASRWSI","ASRAUD","ASRSIG","ASRFM","ASRDM","ASRLM","ASRAW","ASRTRN","ASRNBST","ASRCONF","ASRSRCH","ASRVOC","ASRAPI","ASRSEQ","ASRLAT","ASRCTRL"};

	/** (TTS) component list */
	public static final String[] TTScomplist={"CMM","MLD","DIC","ECI","ETI","MCL","MOR","NOR","PAR","PHO","PRE","PRO","SYL","SEM","SSM","SOU","TOR"};

	/** (WVS) component list */
	public static final String[] WVScomplist={"GramComp"};



	/** group type WebSphere Voice/VoiceXML */
	public static final String GROUP_WVX	= "IBM WebSphere Voice";

	/** component VXML constant */
	public static final String COMP_VXML	= "VXML";

	/** component SIP constant */
	public static final String COMP_SIP		= "SIP";

	/** component CCXML constant */
	public static final String COMP_CCXML	= "CCM";

	/** component Admin console Bean */
	public static final String COMP_ADMIN	= "wvxAdmin";
}
