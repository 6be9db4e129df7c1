/*
 * Stand-in for the JAIN SIP 1.0 API: sip:[user@]host[:port][;params].
 */
package jain.protocol.ip.sip.address;

/**
 * Splits a sip: URL into user, host, port, transport and other parameters, dropping any '?' part;
 * toString rebuilds it, leaving out a port that is not positive.
 */
public class SipURL extends URI {

	private String user;
	private String host;
	private int port = -1;
	private String transport;
	private String params = "";

	SipURL(String user, String host) {
		this.user = user;
		this.host = host;
	}

	static SipURL parseSip(String s) {
		s = s.substring(4);
		int q = s.indexOf('?');
		if (q != -1)
			s = s.substring(0, q);
		String params = "";
		int semi = s.indexOf(';');
		if (semi != -1) {
			params = s.substring(semi);
			s = s.substring(0, semi);
		}
		String user = null;
		int at = s.lastIndexOf('@');
		if (at != -1) {
			user = s.substring(0, at);
			s = s.substring(at + 1);
		}
		SipURL url = new SipURL(user, s);
		int colon = s.lastIndexOf(':');
		if (colon != -1 && s.indexOf(']', colon) == -1) {
			url.host = s.substring(0, colon);
			url.port = Integer.parseInt(s.substring(colon + 1).trim());
		}
		for (String p : params.split(";")) {
			if (p.toLowerCase().startsWith("transport="))
				url.transport = p.substring(10);
			else if (p.length() > 0)
				url.params += ";" + p;
		}
		return url;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** The port, or -1 if the URL names none. */
	public int getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public String getUserName() {
		return user;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("sip:");
		if (user != null)
			sb.append(user).append('@');
		sb.append(host);
		if (port > 0)
			sb.append(':').append(port);
		if (transport != null)
			sb.append(";transport=").append(transport);
		return sb.append(params).toString();
	}
}
