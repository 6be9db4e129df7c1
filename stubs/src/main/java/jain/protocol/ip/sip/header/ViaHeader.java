/*
 * Stand-in for the JAIN SIP 1.0 API: the Via header, "SIP/2.0/<transport> host[:port][;params]".
 * The stack gives each outgoing request's Via a branch.
 */
package jain.protocol.ip.sip.header;

/**
 * parse takes transport after the last '/', host and optional port from sent-by, and the branch
 * apart from other parameters; getValue rebuilds it, dropping non-positive ports.
 */
public class ViaHeader extends Header {

	private final String transport;
	private final String host;
	private final int port;
	private String branch;
	private String params = "";

	ViaHeader(String host, int port, String transport) {
		super("Via", null);
		this.host = host;
		this.port = port;
		this.transport = transport;
	}

	static ViaHeader parse(String value) {
		int sp = value.indexOf(' ');
		String protocol = value.substring(0, sp);
		String rest = value.substring(sp + 1).trim();
		int semi = rest.indexOf(';');
		String sentBy = semi == -1 ? rest : rest.substring(0, semi);
		int colon = sentBy.lastIndexOf(':');
		ViaHeader via = new ViaHeader(colon == -1 ? sentBy.trim() : sentBy.substring(0, colon).trim(),
				colon == -1 ? -1 : Integer.parseInt(sentBy.substring(colon + 1).trim()),
				protocol.substring(protocol.lastIndexOf('/') + 1));
		if (semi != -1) {
			for (String p : rest.substring(semi).split(";")) {
				if (p.trim().toLowerCase().startsWith("branch="))
					via.branch = p.trim().substring(7);
				else if (p.trim().length() > 0)
					via.params += ";" + p.trim();
			}
		}
		return via;
	}

	public String getHost() {
		return host;
	}

	/** The sent-by port, or -1 if none is given. */
	public int getPort() {
		return port;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getValue() {
		return "SIP/2.0/" + transport + " " + host + (port > 0 ? ":" + port : "")
				+ (branch != null ? ";branch=" + branch : "") + params;
	}
}
