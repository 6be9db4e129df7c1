/*
 * Stand-in for the JAIN SIP 1.0 API (jain.protocol.ip.sip), which no registry serves: a URI held as text.
 * SipURL is the SIP form. Parsed from and formatted to its text.
 */
package jain.protocol.ip.sip.address;

public class URI {

	private String text;

	protected URI() {
	}

	URI(String text) {
		this.text = text;
	}

	/** Parses "sip:..." into a SipURL, anything else into a plain URI; a surrounding <...> is dropped. */
	public static URI parse(String s) {
		s = s.trim();
		int lt = s.indexOf('<');
		if (lt != -1)
			s = s.substring(lt + 1, s.indexOf('>', lt));
		return s.regionMatches(true, 0, "sip:", 0, 4) ? SipURL.parseSip(s) : new URI(s);
	}

	public String toString() {
		return text;
	}
}
