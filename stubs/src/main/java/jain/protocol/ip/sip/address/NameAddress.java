/*
 * Stand-in for the JAIN SIP 1.0 API: an address with an optional display name, "name" <uri>.
 */
package jain.protocol.ip.sip.address;

public class NameAddress {

	private final String displayName;
	private final URI address;

	NameAddress(String displayName, URI address) {
		this.displayName = displayName;
		this.address = address;
	}

	/** Parses [display-name] <uri> or a bare uri. */
	public static NameAddress parse(String s) {
		s = s.trim();
		int lt = s.indexOf('<');
		String name = lt > 0 ? s.substring(0, lt).trim().replace("\"", "") : null;
		return new NameAddress(name == null || name.length() == 0 ? null : name, URI.parse(s));
	}

	public URI getAddress() {
		return address;
	}

	public String toString() {
		return (displayName != null ? "\"" + displayName + "\" " : "") + "<" + address + ">";
	}
}
