/*
 * Defines the integer codes for the three transfer types and the string values that a transfer
 * outcome can take.
 */
package com.ibm.voice.server.vxp;

public interface Constants {

	/** Transfer type */
	public static final int TRANSFER_TYPE_BLIND = 52;
	public static final int TRANSFER_TYPE_BRIDGE = 53;
	public static final int TRANSFER_TYPE_CONSULTATION = 54;
	
	/**
	 * Transfer outcomes are strings, not integer codes like the transfer types above. A status
	 * string of this kind is what mkTransferCompleteEv(String) takes as its event source.
	 */
	public static final String TRANSFER_STATUS_FAR_END_DISCONNECT = "far_end_disconnect";
	public static final String TRANSFER_STATUS_MAXTIME_DISCONNECT = "maxtime_disconnect";
	public static final String TRANSFER_STATUS_BUSY = "busy";
	public static final String TRANSFER_STATUS_NOANSWER = "noanswer";
	public static final String TRANSFER_STATUS_NETWORK_BUSY = "network_busy";
	public static final String TRANSFER_STATUS_NETWORK_DISCONNECT = "network_disconnect";
	public static final String TRANSFER_STATUS_NEAR_END_DISCONNECT = "near_end_disconnect";
	public static final String TRANSFER_STATUS_SUCCESS = "success";
	public static final String TRANSFER_STATUS_UNKNOWN = "unknown";

}
