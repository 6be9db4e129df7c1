/*
 * Stand-in for the JAIN SIP 1.0 API: a SIP response, "SIP/2.0 <code> <reason>".
 */
package jain.protocol.ip.sip.message;

public class Response extends Message {

	private final int statusCode;
	private final String reasonPhrase;

	Response(int statusCode, String reasonPhrase) {
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}

	public int getStatusCode() {
		return statusCode;
	}

	protected String getStartLine() {
		return "SIP/2.0 " + statusCode + " " + reasonPhrase;
	}
}
