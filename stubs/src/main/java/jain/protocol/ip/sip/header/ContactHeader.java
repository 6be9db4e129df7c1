/*
 * Stand-in for the JAIN SIP 1.0 API: the Contact header.
 */
package jain.protocol.ip.sip.header;

import jain.protocol.ip.sip.address.NameAddress;

public class ContactHeader extends NameAddressHeader {

	ContactHeader(NameAddress nameAddress) {
		super("Contact", nameAddress);
	}
}
