/*
 * Stand-in for the JAIN SIP 1.0 API (jain.protocol.ip.sip), which no registry serves: one header line.
 * Subclasses keep the parts the SIP phone reads; parse builds the right subclass from a header line.
 */
package jain.protocol.ip.sip.header;

import java.util.Locale;

public class Header {

	private final String name;
	private String value;

	protected Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return name + ": " + getValue();
	}

	/** Builds a header from its name (long or compact form) and value. */
	public static Header parse(String name, String value) {
		value = value.trim();
		switch (name.trim().toLowerCase(Locale.ROOT)) {
			case "via": case "v":
				return ViaHeader.parse(value);
			case "from": case "f":
				return NameAddressHeader.parse(new FromHeader(null), value);
			case "to": case "t":
				return NameAddressHeader.parse(new ToHeader(null), value);
			case "contact": case "m":
				return NameAddressHeader.parse(new ContactHeader(null), value);
			case "call-id": case "i":
				return new CallIdHeader(value);
			case "cseq":
				int sp = value.indexOf(' ');
				return new CSeqHeader(Long.parseLong(value.substring(0, sp)), value.substring(sp + 1).trim());
			case "content-type": case "c":
				return new ContentTypeHeader(value);
			case "content-length": case "l":
				return new ContentLengthHeader(Integer.parseInt(value));
			default:
				return new Header(name.trim(), value);
		}
	}

	/** A copy that can be changed without changing this header. */
	public Header copy() {
		return parse(name, getValue());
	}
}
