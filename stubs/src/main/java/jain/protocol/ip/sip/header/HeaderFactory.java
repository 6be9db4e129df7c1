/*
 * Stand-in for the JAIN SIP 1.0 API: creates the headers the SIP phone builds its requests from.
 */
package jain.protocol.ip.sip.header;

import jain.protocol.ip.sip.address.NameAddress;

/**
 * Wraps its arguments in header objects; createContentTypeHeader joins type and subtype with '/'.
 */
public class HeaderFactory {

	public FromHeader createFromHeader(NameAddress address) {
		return new FromHeader(address);
	}

	public ToHeader createToHeader(NameAddress address) {
		return new ToHeader(address);
	}

	public ViaHeader createViaHeader(String host, int port, String transport) {
		return new ViaHeader(host, port, transport);
	}

	public ContactHeader createContactHeader(NameAddress address) {
		return new ContactHeader(address);
	}

	public ContentTypeHeader createContentTypeHeader(String type, String subType) {
		return new ContentTypeHeader(type + "/" + subType);
	}

	public CSeqHeader createCSeqHeader(long sequenceNumber, String method) {
		return new CSeqHeader(sequenceNumber, method);
	}
}
