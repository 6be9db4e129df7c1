/*
 * Adds per-call SIP state to Session: a request template, the last INFO request sent with its
 * sequence counter, the BYE CSeq and an address, all read and written by package code.
 */
package com.ibm.voice.server.sip.proxy;

public class ToolkitSession extends Session
{
	private String address = null;
	private SIPRequest requestTemplate = null;
	private SIPRequest lastInfoRequestSent = null;		
	private int lastInfoSequence = 0;
	private String byeCSeq = null;

	ToolkitSession()
	{
		super();
		// The counter starts at 5000, so the first incrementLastInfoSequence call returns 5001.
		lastInfoSequence = 5000;
	}

	SIPRequest getRequestTemplate()
	{
		return requestTemplate;
	}
	
	void setRequestTemplate(SIPRequest requestTemplate)
	{
		this.requestTemplate = requestTemplate;
	}
	
	SIPRequest getLastInfoRequestSent()
	{
		return lastInfoRequestSent;
	}

	void setLastInfoRequestSent(SIPRequest lastInfoRequestSent)
	{
		this.lastInfoRequestSent = lastInfoRequestSent;
	}

	void setLastInfoSequence(int newLastInfoSequence)
	{}

	int incrementLastInfoSequence()
	{
		// Pre-increment stores and returns the new value, so each call yields a number one higher
		// than the last.
		return ++(lastInfoSequence);
	}

	String getByeCSeq()
	{
		return byeCSeq;
	}
	
	void setByeCSeq(String byeCSeq)
	{
		this.byeCSeq = byeCSeq;
	}

	String getAddress()
	{
		return address;
	}
	
	void setAddress(String address)
	{
		this.address = address;
	}
}
