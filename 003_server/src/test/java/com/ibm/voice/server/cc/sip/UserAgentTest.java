/*
 * Tests a SIP UserAgent on a loopback UDP port against a DatagramSocket that acts as the phone,
 * writing raw SIP text and reading the agent's replies. The class setup sets wvs.runtime.mode to
 * j2se before any agent exists; each test then gets a new agent and phone socket, both closed
 * after it. Inbound calls are sent with invite and found with session, which polls getSession
 * because sessions appear asynchronously. Outbound calls use createSession and connect, and answer
 * builds the phone's final replies from the received requests.
 */
package com.ibm.voice.server.cc.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserAgentTest {

    @BeforeClass
    public static void plainJava() {
        // This system property is set once for the class, before the first UserAgent is built.
        System.setProperty("wvs.runtime.mode", "j2se");
    }

    UserAgent ua;
    DatagramSocket phone;

    @Before
    public void open() throws Exception {
        // Port 0 lets the operating system choose; tests read the bound port from
        // ua.server.dgSock.
        ua = new UserAgent("127.0.0.1", 0, SIPConstants.UDP_TRANSPORT);
        phone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // With a 5 second timeout, a reply the agent never sends fails the test with
        // SocketTimeoutException.
        phone.setSoTimeout(5000);
    }

    @After
    public void close() {
        phone.close();
        ua.shutdown();
    }

    static void send(DatagramSocket phone, String msg, int port) throws Exception {
        byte[] b = msg.getBytes("UTF-8");
        phone.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
    }

    static String receive(DatagramSocket phone) throws Exception {
        // Reads one datagram of at most 1500 bytes; larger datagrams would be truncated by
        // DatagramPacket.
        DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
        phone.receive(p);
        return new String(p.getData(), 0, p.getLength(), "UTF-8");
    }

    static String startLine(DatagramSocket phone) throws Exception {
        String msg = receive(phone);
        // Returns the text before the first CRLF, which is the status or request line.
        return msg.substring(0, msg.indexOf("\r\n"));
    }

    /** the phone's final answer to a request, with the request's dialog headers */
    static String answer(String request, String status) {
        // Copies only Via, From, To, Call-ID and CSeq from the request and adds no To tag, so the
        // dialog keeps the tags the agent sent.
        StringBuilder msg = new StringBuilder("SIP/2.0 " + status + "\r\n");
        for (String line : request.split("\r\n"))
            if (line.matches("(?i)(via|from|to|call-id|cseq):.*")) msg.append(line).append("\r\n");
        return msg.append("Content-Length: 0\r\n\r\n").toString();
    }

    @Test
    public void inboundCallRingsAndEndsWithBye() throws Exception {
        int port = ua.server.dgSock.getLocalPort();
        // The INVITE and the BYE share this head, so both carry the same Call-ID, branch and tags
        // and the BYE falls in the INVITE's dialog.
        String head = " sip:wvs@127.0.0.1:" + port + " SIP/2.0\r\n"
            + "Via: SIP/2.0/UDP 127.0.0.1:" + phone.getLocalPort() + ";branch=z9hG4bK7\r\n"
            + "From: \"Phone\" <sip:phone@127.0.0.1>;tag=9\r\n"
            + "To: <sip:wvs@127.0.0.1>\r\nCall-ID: 77@127.0.0.1\r\n";
        String sdp = "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio 4000 RTP/AVP 0\r\n";
        send(phone, "INVITE" + head + "CSeq: 1 INVITE\r\nContent-Type: application/sdp\r\n"
            + "Content-Length: " + sdp.length() + "\r\n\r\n" + sdp, port);
        // The first two datagrams must be 100 TRYING then 180 RINGING, in this order and with
        // these exact upper-case phrases.
        assertEquals("SIP/2.0 100 TRYING", startLine(phone));
        assertEquals("SIP/2.0 180 RINGING", startLine(phone));
        SIPSession call = null;
        // Polls up to 100 times with 10 ms pauses, about one second, because the agent creates the
        // session on its own thread.
        for (int i = 0; call == null && i < 100; i++, Thread.sleep(10)) call = (SIPSession) ua.getSession("77@127.0.0.1");
        assertEquals("rtp://127.0.0.1:4000?codec=0", call.getRemoteMediaURI(null));

        send(phone, "BYE" + head + "CSeq: 2 BYE\r\nContent-Length: 0\r\n\r\n", port);
        assertEquals("SIP/2.0 200 OK", startLine(phone));
        // The session is removed asynchronously after the BYE, so its absence is polled the same
        // way.
        for (int i = 0; ua.getSession("77@127.0.0.1") != null && i < 100; i++) Thread.sleep(10);
        assertNull(ua.getSession("77@127.0.0.1"));
    }

    @Test
    public void transferRefersToTheDestination() throws Exception {
        // The session is built directly, not from an INVITE, with only local and remote URIs set
        // before transfer.
        SIPSession call = new SIPSession(ua, "78@127.0.0.1", true);
        call.setLocalURI("sip:wvs@127.0.0.1");
        call.setRemoteURI("sip:phone@127.0.0.1:" + phone.getLocalPort());
        // transfer must send a REFER to the remote URI, the phone's socket.
        call.transfer("1", "sip:agent@127.0.0.1", null, null, null);
        String refer = receive(phone);
        assertTrue(refer, refer.startsWith("REFER sip:phone@127.0.0.1:" + phone.getLocalPort() + " SIP/2.0\r\n"));
        // The header is expected in lower case as refer-to, followed by the destination.
        assertTrue(refer, refer.contains("\r\nrefer-to: sip:agent@127.0.0.1\r\n"));
    }

    @Test
    public void ackRepeatsTheNumberOfTheInvite() throws Exception {
        SIPSession call = (SIPSession) ua.createSession();
        // connect with null body and content type sends an INVITE to the phone.
        call.connect("sip:wvs@127.0.0.1", "sip:phone@127.0.0.1:" + phone.getLocalPort(), "1", null, null);
        String invite = receive(phone);
        send(phone, answer(invite, "200 OK"), ua.server.dgSock.getLocalPort());
        String ack = receive(phone);
        // The regex keeps just the INVITE's CSeq number, for example "CSeq: 314 INVITE" gives 314;
        // the ACK must reuse that number with method ACK.
        String number = invite.replaceAll("(?is).*\r\ncseq: *(\\d+) INVITE\r\n.*", "$1");
        assertTrue(ack, ack.startsWith("ACK ") && ack.toLowerCase().contains("\r\ncseq: " + number + " ack\r\n"));
    }

    @Test
    public void failedInviteIsAcknowledgedAndEndsTheSession() throws Exception {
        SIPSession call = (SIPSession) ua.createSession();
        call.connect("sip:wvs@127.0.0.1", "sip:phone@127.0.0.1:" + phone.getLocalPort(), "1", null, null);
        // A 486 final answer must still be acknowledged, and the failed session then removed.
        send(phone, answer(receive(phone), "486 Busy Here"), ua.server.dgSock.getLocalPort());
        assertTrue(receive(phone).startsWith("ACK "));
        for (int i = 0; ua.getSession(call.getId()) != null && i < 100; i++) Thread.sleep(10);
        assertNull(ua.getSession(call.getId()));
    }

    /** the phone's INVITE with SDP on the dialog of an inbound call; a first one rings it (100, 180) */
    void invite(String callId, int cseq) throws Exception {
        // The branch is z9hG4bK8 followed by cseq, for example cseq 2 gives z9hG4bK82, so a
        // re-INVITE is a new transaction on the same Call-ID.
        int port = ua.server.dgSock.getLocalPort();
        String sdp = "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio 4000 RTP/AVP 0\r\n";
        send(phone, "INVITE sip:wvs@127.0.0.1:" + port + " SIP/2.0\r\n"
            + "Via: SIP/2.0/UDP 127.0.0.1:" + phone.getLocalPort() + ";branch=z9hG4bK8" + cseq + "\r\n"
            + "From: <sip:phone@127.0.0.1:" + phone.getLocalPort() + ">;tag=9\r\n"
            + "To: <sip:wvs@127.0.0.1>\r\nCall-ID: " + callId + "\r\nCSeq: " + cseq + " INVITE\r\n"
            + "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp, port);
    }

    SIPSession session(String callId) throws Exception {
        SIPSession call = null;
        for (int i = 0; call == null && i < 100; i++, Thread.sleep(10)) call = (SIPSession) ua.getSession(callId);
        return call;
    }

    @Test
    public void okCarriesTheTagThatTheLaterByeSendsAsFromTag() throws Exception {
        invite("79@127.0.0.1", 1);
        // The two provisional replies are read and dropped.
        startLine(phone); startLine(phone); // 100, 180
        SIPSession call = session("79@127.0.0.1");
        call.answer("1", null, null);
        // The To value of the agent's 200 OK holds the tag the agent chose for its side of the
        // dialog.
        String to = receive(phone).replaceAll("(?is).*\r\nto: *([^\r]*)\r\n.*", "$1");
        call.disconnect("1", null);
        String from = receive(phone).replaceAll("(?is).*\r\nfrom: *([^\r]*)\r\n.*", "$1");
        // If the 200 OK To ends with ;tag=X, the later BYE must send From with ;tag=X as well.
        assertTrue(to + " / " + from, to.endsWith(from.substring(from.indexOf(";tag="))));
    }

    @Test(expected = IllegalStateException.class)
    public void agentOnATakenPortFails() throws Exception {
        // The fixture agent already holds this port, so a second agent on it must throw
        // IllegalStateException.
        new UserAgent("127.0.0.1", ua.server.dgSock.getLocalPort(), SIPConstants.UDP_TRANSPORT);
    }

    @Test
    public void infoOfAnotherTypeKeepsTheRemoteSdp() throws Exception {
        SIPSession call = (SIPSession) ua.createSession();
        call.connect("sip:wvs@127.0.0.1", "sip:phone@127.0.0.1:" + phone.getLocalPort(), "1", null, null);
        // The 200 OK built from the INVITE is sent with an SDP body, so the session gets a remote
        // media description.
        String ok = answer(receive(phone), "200 OK"), sdp = "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio 4000 RTP/AVP 0\r\n";
        send(phone, ok.replace("Content-Length: 0", "Content-Type: application/sdp\r\nContent-Length: " + sdp.length()) + sdp, ua.server.dgSock.getLocalPort());
        receive(phone); // ACK
        // The INFO reuses the OK's dialog headers, replaces Via with one without parameters and
        // carries the two-byte text/plain body "hi".
        String info = ok.replace("SIP/2.0 200 OK", "INFO sip:wvs@127.0.0.1 SIP/2.0").replace("Content-Length: 0", "Content-Type: text/plain\r\nContent-Length: 2")
            .replaceAll("(?i)via: [^\r]*", "Via: SIP/2.0/UDP 127.0.0.1:" + phone.getLocalPort()) + "hi";
        send(phone, info, ua.server.dgSock.getLocalPort());
        assertEquals("SIP/2.0 200 OK", startLine(phone));
        // A text/plain INFO must leave the remote SDP, and so the media URI, unchanged.
        assertEquals("rtp://127.0.0.1:4000?codec=0", call.getRemoteMediaURI(null));
    }

    @Test
    public void reInviteIsAnsweredWithTheSessionsSdp() throws Exception {
        invite("80@127.0.0.1", 1);
        startLine(phone); startLine(phone); // 100, 180
        String answer = "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio 5000 RTP/AVP 0\r\n";
        // The call is answered with its own SDP on port 5000, which the re-INVITE's answer must
        // repeat.
        session("80@127.0.0.1").answer("1", answer.getBytes("UTF-8"), "application/sdp");
        receive(phone);
        invite("80@127.0.0.1", 2);
        String ok = receive(phone);
        // The 200 OK to the re-INVITE must end with exactly the SDP given to answer.
        assertTrue(ok, ok.startsWith("SIP/2.0 200 OK\r\n") && ok.endsWith("\r\n\r\n" + answer));
    }

    @Test
    public void viaWithoutParametersStillGivesReplyAddress() throws Exception {
        assertEquals(new InetSocketAddress("127.0.0.1", 5062), ua.getDestinationAddress("SIP/2.0/UDP 127.0.0.1:5062"));
    }
}
