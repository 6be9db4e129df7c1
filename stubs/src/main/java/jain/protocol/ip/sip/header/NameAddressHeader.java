/*
 * Stand-in for the JAIN SIP 1.0 API: a header holding a name address and parameters (From, To, Contact).
 */
package jain.protocol.ip.sip.header;

import jain.protocol.ip.sip.address.NameAddress;

/**
 * parse cuts at the first ';' past any '>' and keeps the tag apart; getValue re-appends tag and
 * other parameters.
 */
public class NameAddressHeader extends Header {

	private NameAddress nameAddress;
	private String tag;
	private String params = "";

	NameAddressHeader(String name, NameAddress nameAddress) {
		super(name, null);
		this.nameAddress = nameAddress;
	}

	static NameAddressHeader parse(NameAddressHeader h, String value) {
		int gt = value.indexOf('>');
		int semi = value.indexOf(';', gt == -1 ? 0 : gt);
		String params = semi == -1 ? "" : value.substring(semi);
		h.nameAddress = NameAddress.parse(semi == -1 ? value : value.substring(0, semi));
		for (String p : params.split(";")) {
			if (p.trim().toLowerCase().startsWith("tag="))
				h.tag = p.trim().substring(4);
			else if (p.trim().length() > 0)
				h.params += ";" + p.trim();
		}
		return h;
	}

	public NameAddress getNameAddress() {
		return nameAddress;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getValue() {
		return nameAddress + (tag != null ? ";tag=" + tag : "") + params;
	}
}
