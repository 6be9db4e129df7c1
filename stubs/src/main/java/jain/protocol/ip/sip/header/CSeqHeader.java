/*
 * Stand-in for the JAIN SIP 1.0 API: the CSeq header, "<number> <method>".
 */
package jain.protocol.ip.sip.header;

/**
 * Number and method, joined by one space in getValue.
 */
public class CSeqHeader extends Header {

	private final long sequenceNumber;
	private String method;

	CSeqHeader(long sequenceNumber, String method) {
		super("CSeq", null);
		this.sequenceNumber = sequenceNumber;
		this.method = method;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getValue() {
		return sequenceNumber + " " + method;
	}
}
