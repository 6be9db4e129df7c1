/*
 * Stand-in for the JAIN SIP 1.0 API: the From header.
 */
package jain.protocol.ip.sip.header;

import jain.protocol.ip.sip.address.NameAddress;

public class FromHeader extends NameAddressHeader {

	FromHeader(NameAddress nameAddress) {
		super("From", nameAddress);
	}
}
