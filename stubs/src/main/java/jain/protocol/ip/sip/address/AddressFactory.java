/*
 * Stand-in for the JAIN SIP 1.0 API: creates SIP URLs and name addresses.
 */
package jain.protocol.ip.sip.address;

public class AddressFactory {

	public SipURL createSipURL(String host) {
		return new SipURL(null, host);
	}

	public SipURL createSipURL(String user, String host) {
		return new SipURL(user, host);
	}

	public NameAddress createNameAddress(URI address) {
		return new NameAddress(null, address);
	}

	public NameAddress createNameAddress(String displayName, URI address) {
		return new NameAddress(displayName, address);
	}
}
