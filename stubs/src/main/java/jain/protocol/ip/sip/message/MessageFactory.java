/*
 * Stand-in for the JAIN SIP 1.0 API: builds requests from their headers and responses to a request
 * (Via, From, To, Call-ID and CSeq copied from the request).
 */
package jain.protocol.ip.sip.message;

import java.util.List;

import jain.protocol.ip.sip.address.URI;
import jain.protocol.ip.sip.header.CSeqHeader;
import jain.protocol.ip.sip.header.CallIdHeader;
import jain.protocol.ip.sip.header.ContentTypeHeader;
import jain.protocol.ip.sip.header.FromHeader;
import jain.protocol.ip.sip.header.Header;
import jain.protocol.ip.sip.header.ToHeader;
import jain.protocol.ip.sip.header.ViaHeader;

/**
 * createRequest adds Vias, From, To, Call-ID, CSeq and Max-Forwards 70; createResponse copies the
 * first five kinds from the request, taking unlisted codes' reason as OK below 300, else Error.
 */
public class MessageFactory {

	public Request createRequest(URI requestURI, String method, CallIdHeader callId, CSeqHeader cseq,
			FromHeader from, ToHeader to, List vias, String body, ContentTypeHeader contentType) {
		Request r = createRequest(requestURI, method, callId, cseq, from, to, vias);
		if (body != null)
			r.setBody(body, contentType);
		return r;
	}

	public Request createRequest(URI requestURI, String method, CallIdHeader callId, CSeqHeader cseq,
			FromHeader from, ToHeader to, List vias) {
		Request r = new Request(method, requestURI);
		for (Object via : vias)
			r.addHeader((ViaHeader) via, false);
		r.addHeader(from, false);
		r.addHeader(to, false);
		r.addHeader(callId, false);
		r.addHeader(cseq, false);
		r.addHeader(Header.parse("Max-Forwards", "70"), false);
		return r;
	}

	public Response createResponse(int statusCode, Request request) {
		Response r = new Response(statusCode, reason(statusCode));
		for (Header h : request.getHeaders())
			if (h instanceof ViaHeader || h instanceof FromHeader || h instanceof ToHeader
					|| h instanceof CallIdHeader || h instanceof CSeqHeader)
				r.addHeader(h.copy(), false);
		return r;
	}

	private static String reason(int code) {
		switch (code) {
			case 100: return "Trying";
			case 180: return "Ringing";
			case 200: return "OK";
			case 486: return "Busy Here";
			case 487: return "Request Terminated";
			case 603: return "Decline";
			default: return code < 300 ? "OK" : "Error";
		}
	}
}
