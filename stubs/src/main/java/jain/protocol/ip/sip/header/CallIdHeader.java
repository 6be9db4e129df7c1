/*
 * Stand-in for the JAIN SIP 1.0 API: the Call-ID header.
 */
package jain.protocol.ip.sip.header;

public class CallIdHeader extends Header {

	public CallIdHeader(String callId) {
		super("Call-ID", callId);
	}
}
