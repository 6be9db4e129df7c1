/*
 * Stand-in for the JAIN SIP 1.0 API: the To header.
 */
package jain.protocol.ip.sip.header;

import jain.protocol.ip.sip.address.NameAddress;

public class ToHeader extends NameAddressHeader {

	ToHeader(NameAddress nameAddress) {
		super("To", nameAddress);
	}
}
