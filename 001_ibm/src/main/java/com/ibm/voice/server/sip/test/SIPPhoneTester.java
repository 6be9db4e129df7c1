package com.ibm.voice.server.sip.test;

import com.ibm.voice.server.sip.phone.SIPPhone;
import com.ibm.voice.server.sip.phone.SIPPhoneGUI;

/**
 * Test the SIPPhone class by opening a GUI for it.
 */
public final class SIPPhoneTester
{
	public SIPPhoneTester()
	{
		SIPPhone phone = new SIPPhone();
		new SIPPhoneGUI(phone);
	}
	
	public static void main(String[] args)
	{
		new SIPPhoneTester();
	}
}
