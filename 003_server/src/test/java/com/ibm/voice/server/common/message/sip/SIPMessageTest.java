/*
 * Checks that SIP requests and responses parse, reserialise and parse again to the same text, and
 * that a start line with an unknown SIP version is rejected with InvalidValueException and its
 * exact message. Tests set wvs.runtime.mode to j2se once before any message is built.
 */
package com.ibm.voice.server.common.message.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.voice.server.common.message.InvalidValueException;

import org.junit.BeforeClass;
import org.junit.Test;

public class SIPMessageTest {

    static final String INVITE = "INVITE sip:wvs@127.0.0.1:5070 SIP/2.0\r\n"
        + "Via: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bK1\r\n"
        + "From: <sip:caller@127.0.0.1>;tag=1\r\n"
        + "To: <sip:wvs@127.0.0.1:5070>\r\n"
        + "Call-ID: 42@127.0.0.1\r\n"
        + "CSeq: 1 INVITE\r\n"
        + "Content-Type: application/sdp\r\n"
        + "Content-Length: 9\r\n\r\n"
        + "v=0\r\ns=-\r\n";

    @BeforeClass
    public static void plainJava() {
        System.setProperty("wvs.runtime.mode", "j2se");
    }

    @Test
    public void requestAndResponseRoundTrip() throws Exception {
        SIPRequest req = new SIPRequest(-1);
        req.parse(INVITE.getBytes("UTF-8"));
        // getMethod returns a number, and INVITE is expected as 0.
        assertEquals(0, req.getMethod());
        assertEquals("sip:wvs@127.0.0.1:5070", req.getRequestURI());
        assertEquals("42@127.0.0.1", req.getHeader("Call-ID"));
        assertEquals("v=0\r\ns=-\r\n", new String(req.getBody(), "UTF-8"));
        // getHostPort reads port 5070 from the request URI.
        assertEquals(5070, SIPMessage.getHostPort(req.getRequestURI()).getPort());

        SIPRequest again = new SIPRequest(-1);
        again.parse(req.getBytes());
        // Reparsing the serialised request must give the same text as the original.
        assertEquals(req.toString(), again.toString());

        SIPResponse resp = new SIPResponse(-1);
        resp.parse("SIP/2.0 180 Ringing\r\nCSeq: 1 INVITE\r\n\r\n".getBytes("UTF-8"));
        assertEquals(180, resp.getStatusCode());
        assertEquals("INVITE", resp.getMethod());
        // Header names are written back in lower case, so CSeq comes out as cseq with its value
        // unchanged.
        assertEquals("SIP/2.0 180 Ringing\r\ncseq: 1 INVITE\r\n\r\n", new String(resp.getBytes(), "UTF-8"));
    }

    @Test
    public void wrongVersionIsRejected() throws Exception {
        try {
            new SIPRequest(-1).parse(INVITE.replaceFirst("SIP/2.0", "SIP/3.0").getBytes("UTF-8"));
            fail("SIP/3.0 accepted");
        } catch (InvalidValueException expected) {
            // The message must name the rejected version exactly.
            assertEquals("Invalid SIP version: SIP/3.0", expected.getMessage());
        }
    }
}
