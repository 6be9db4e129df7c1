/*
 * Stand-in for the JAIN SIP 1.0 API: the Content-Type header, "type/subtype".
 */
package jain.protocol.ip.sip.header;

public class ContentTypeHeader extends Header {

	ContentTypeHeader(String value) {
		super("Content-Type", value);
	}
}
