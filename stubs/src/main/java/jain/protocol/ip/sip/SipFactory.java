/*
 * Stand-in for the JAIN SIP 1.0 API: the entry point. The path name that selects a vendor's
 * implementation is kept but there is only this one.
 */
package jain.protocol.ip.sip;

import jain.protocol.ip.sip.address.AddressFactory;
import jain.protocol.ip.sip.header.HeaderFactory;
import jain.protocol.ip.sip.message.MessageFactory;

public class SipFactory {

	private static SipFactory instance;
	private String pathName;

	public static synchronized SipFactory getInstance() {
		if (instance == null)
			instance = new SipFactory();
		return instance;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public AddressFactory createAddressFactory() {
		return new AddressFactory();
	}

	public HeaderFactory createHeaderFactory() {
		return new HeaderFactory();
	}

	public MessageFactory createMessageFactory() {
		return new MessageFactory();
	}

	public SipStack createSipStack() {
		return new SipStack();
	}
}
