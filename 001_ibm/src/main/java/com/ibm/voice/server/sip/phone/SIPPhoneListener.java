package com.ibm.voice.server.sip.phone;

import java.util.EventListener;

/**
 * interface for receiving events from a SIPPhone
 * 
 */

public interface SIPPhoneListener extends EventListener {

	/**
	 * Notifies of status change events
	 * @param status text describing the new status
	 */
	public void statusReceived(String status);
}
