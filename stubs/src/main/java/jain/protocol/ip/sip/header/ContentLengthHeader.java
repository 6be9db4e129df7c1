/*
 * Stand-in for the JAIN SIP 1.0 API: the Content-Length header.
 */
package jain.protocol.ip.sip.header;

public class ContentLengthHeader extends Header {

	public ContentLengthHeader(int length) {
		super("Content-Length", String.valueOf(length));
	}
}
