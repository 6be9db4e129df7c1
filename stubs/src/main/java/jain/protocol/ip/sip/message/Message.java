/*
 * Stand-in for the JAIN SIP 1.0 API (jain.protocol.ip.sip), which no registry serves: a SIP message as
 * a list of headers and a body. toBytes formats it (Content-Length always last, computed from the body);
 * parse reads one from a datagram.
 */
package jain.protocol.ip.sip.message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jain.protocol.ip.sip.address.URI;
import jain.protocol.ip.sip.header.CSeqHeader;
import jain.protocol.ip.sip.header.CallIdHeader;
import jain.protocol.ip.sip.header.ContactHeader;
import jain.protocol.ip.sip.header.ContentLengthHeader;
import jain.protocol.ip.sip.header.ContentTypeHeader;
import jain.protocol.ip.sip.header.FromHeader;
import jain.protocol.ip.sip.header.Header;
import jain.protocol.ip.sip.header.ToHeader;
import jain.protocol.ip.sip.header.ViaHeader;

/**
 * Keeps a message as an ordered header list plus optional body bytes. Typed getters return the
 * first header of that type, and setHeader replaces headers of the same class and name. toBytes
 * writes the start line, every header but Content-Length, then a Content-Length computed from the
 * body, a blank line and the body. parse reads text as ISO-8859-1, unfolds continuation lines,
 * splits comma-separated Via values, and cuts the body at the smaller of Content-Length and the
 * bytes left.
 */
public abstract class Message {

	private final List<Header> headers = new ArrayList<>();
	private byte[] body;

	public void addHeader(Header header, boolean top) {
		if (top)
			headers.add(0, header);
		else
			headers.add(header);
	}

	/** Replaces all headers of the same type (or name) by this one. */
	public void setHeader(Header header) {
		headers.removeIf(h -> h.getClass() == header.getClass() && h.getName().equalsIgnoreCase(header.getName()));
		headers.add(header);
	}

	private <T extends Header> T first(Class<T> type) {
		for (Header h : headers)
			if (type.isInstance(h))
				return type.cast(h);
		return null;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public CSeqHeader getCSeqHeader() {
		return first(CSeqHeader.class);
	}

	public ToHeader getToHeader() {
		return first(ToHeader.class);
	}

	public FromHeader getFromHeader() {
		return first(FromHeader.class);
	}

	public CallIdHeader getCallIdHeader() {
		return first(CallIdHeader.class);
	}

	public ContentLengthHeader getContentLengthHeader() {
		return first(ContentLengthHeader.class);
	}

	public ContentTypeHeader getContentTypeHeader() {
		return first(ContentTypeHeader.class);
	}

	/** The top Via header, or null. */
	public ViaHeader getViaHeader() {
		return first(ViaHeader.class);
	}

	/** The Contact headers, or null if there are none. */
	public Iterator<Header> getContactHeaders() {
		List<Header> contacts = new ArrayList<>();
		for (Header h : headers)
			if (h instanceof ContactHeader)
				contacts.add(h);
		return contacts.isEmpty() ? null : contacts.iterator();
	}

	public byte[] getBodyAsBytes() {
		return body;
	}

	public void setBody(String text, ContentTypeHeader type) {
		setBody(text.getBytes(StandardCharsets.UTF_8));
		setHeader(type);
	}

	void setBody(byte[] bytes) {
		body = bytes;
		setHeader(new ContentLengthHeader(bytes == null ? 0 : bytes.length));
	}

	protected abstract String getStartLine();

	public byte[] toBytes() {
		StringBuilder sb = new StringBuilder(getStartLine()).append("\r\n");
		for (Header h : headers)
			if (!(h instanceof ContentLengthHeader))
				sb.append(h).append("\r\n");
		sb.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n\r\n");
		byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
		if (body == null)
			return head;
		byte[] all = new byte[head.length + body.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(body, 0, all, head.length, body.length);
		return all;
	}

	public String toString() {
		return new String(toBytes(), StandardCharsets.UTF_8);
	}

	/** Parses a request or response; header lines may be folded, the body ends at Content-Length. */
	public static Message parse(byte[] data, int length) {
		String text = new String(data, 0, length, StandardCharsets.ISO_8859_1);
		int end = text.indexOf("\r\n\r\n");
		int bodyStart = end + 4;
		if (end == -1) {
			end = text.indexOf("\n\n");
			bodyStart = end == -1 ? length : end + 2;
			if (end == -1)
				end = length;
		}
		String[] lines = text.substring(0, end).replace("\r\n", "\n").replaceAll("\n[ \t]+", " ").split("\n");
		String start = lines[0].trim();
		Message m;
		if (start.startsWith("SIP/")) {
			String[] parts = start.split(" ", 3);
			m = new Response(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
		} else {
			int sp = start.indexOf(' ');
			int last = start.lastIndexOf(' ');
			m = new Request(start.substring(0, sp), URI.parse(start.substring(sp + 1, last)));
		}
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon <= 0)
				continue;
			String name = lines[i].substring(0, colon).trim();
			String value = lines[i].substring(colon + 1);
			// Via and Contact may carry several values separated by commas
			if (name.equalsIgnoreCase("via") || name.equalsIgnoreCase("v")) {
				for (String v : value.split(","))
					m.addHeader(Header.parse(name, v), false);
			} else {
				m.addHeader(Header.parse(name, value), false);
			}
		}
		ContentLengthHeader cl = m.getContentLengthHeader();
		int bodyLength = cl != null ? Math.min(Integer.parseInt(cl.getValue()), length - bodyStart) : length - bodyStart;
		if (bodyLength > 0) {
			byte[] body = new byte[bodyLength];
			System.arraycopy(data, bodyStart, body, 0, bodyLength);
			m.body = body;
		}
		return m;
	}
}
