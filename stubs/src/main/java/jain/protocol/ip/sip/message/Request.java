/*
 * Stand-in for the JAIN SIP 1.0 API: a SIP request, "<method> <request-uri> SIP/2.0".
 */
package jain.protocol.ip.sip.message;

import jain.protocol.ip.sip.address.URI;

public class Request extends Message {

	private final String method;
	private final URI requestURI;

	public Request(String method, URI requestURI) {
		this.method = method;
		this.requestURI = requestURI;
	}

	public String getMethod() {
		return method;
	}

	public URI getRequestURI() {
		return requestURI;
	}

	protected String getStartLine() {
		return method + " " + requestURI + " SIP/2.0";
	}
}
