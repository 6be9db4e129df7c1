/*
 * Tests a SIP proxy placed between two loopback UDP sockets: uac plays the phone and sends to the
 * proxy's port, and uas plays the server the proxy forwards to. setUp reserves a port for the
 * proxy, points the proxy at uas, registers a listener, then starts the proxy; tearDown stops it
 * and closes both sockets. The listener supplies the document URI and toolkit mode that the proxy
 * is expected to write into the forwarded SDP. phoneRequest and serverAnswers each send one
 * message and then block on the other socket for what the proxy relays, so each test runs as a
 * strict request and answer sequence.
 */
package com.ibm.voice.server.sip.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SIPProxyTest {

	DatagramSocket uac, uas;
	SIPProxy proxy = new SIPProxy();
	int proxyPort;

	@Before
	public void setUp() throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		// Port 0 lets the operating system pick a free port, so the sockets do not depend on fixed
		// numbers.
		uac = new DatagramSocket(0, lo);
		uas = new DatagramSocket(0, lo);
		// The 5 second timeout turns a message the proxy never relays into a
		// SocketTimeoutException instead of a hung test.
		uac.setSoTimeout(5000);
		uas.setSoTimeout(5000);
		// The probe socket is closed before the proxy binds, so its port is only known to be free
		// at that moment.
		try (DatagramSocket free = new DatagramSocket(0, lo)) {
			proxyPort = free.getLocalPort();
		}
		proxy.setProxy("127.0.0.1", proxyPort);
		proxy.setServer("127.0.0.1", uas.getLocalPort());
		// getDocumentURI and getToolkitMode give the values the first test looks for as i= lines
		// in the forwarded body; the other callbacks do nothing.
		proxy.addSIPProxyListener(new SIPProxyListener() {
			public String getDocumentURI(String id) { return "http://localhost/app.vxml"; }
			public String getToolkitMode(String id) { return "live"; }
			public void infoReceived(byte[] body, String id) {}
			public void connecting(String id) {}
			public void connected(String id) {}
			public void mediaChanged(String id) {}
			public void disconnecting(String id) {}
			public void disconnected(String id) {}
		});
		proxy.start();
	}

	@After
	public void tearDown() {
		proxy.stop();
		uac.close();
		uas.close();
	}

	/**
	 * Reads one datagram of at most 8192 bytes and decodes just the received length as UTF-8.
	 */
	static String receive(DatagramSocket s) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
		s.receive(p);
		return new String(p.getData(), 0, p.getLength(), "UTF-8");
	}

	static void send(DatagramSocket s, int port, String msg) throws Exception {
		byte[] b = msg.getBytes("UTF-8");
		s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), port));
	}

	/** a request of the phone's call, sent by the UAC to the proxy */
	String phoneRequest(String method, int cseq, String toTag, String sdp) throws Exception {
		// The branch is built from cseq and method, for example 1 and INVITE give z9hG4bK1INVITE,
		// so each request is its own transaction and its value can be found again in the proxy's
		// Via. Content-Length uses sdp.length(), which equals the byte count because the SDP text
		// is ASCII.
		int c = uac.getLocalPort();
		String msg = method + " sip:vxml@127.0.0.1:" + proxyPort + " SIP/2.0\r\n"
				+ "Via: SIP/2.0/UDP 127.0.0.1:" + c + ";branch=z9hG4bK" + cseq + method + "\r\n"
				+ "From: <sip:127.0.0.1:" + c + ">;tag=a1\r\n"
				+ "To: <sip:vxml@127.0.0.1:" + proxyPort + ">" + toTag + "\r\n"
				+ "Call-ID: call1@127.0.0.1\r\nCSeq: " + cseq + " " + method + "\r\n"
				+ "Contact: <sip:127.0.0.1:" + c + ">\r\n"
				+ (sdp == null ? "Content-Length: 0\r\n\r\n"
						: "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp);
		send(uac, proxyPort, msg);
		return receive(uas);
	}

	/** the UAS answers the forwarded request with the status line */
	String serverAnswers(String req, String status) throws Exception {
		// The answer repeats the request's Via, From, To, Call-ID and CSeq lines; a To line
		// without a tag gets ";tag=s1", the tag that the later BYE sends back.
		StringBuilder msg = new StringBuilder("SIP/2.0 " + status + "\r\n");
		for (String line : req.split("\r\n"))
			if (line.matches("(?i)(via|from|to|call-id|cseq):.*"))
				msg.append(line).append(line.toLowerCase().startsWith("to:") && !line.contains("tag=") ? ";tag=s1" : "").append("\r\n");
		send(uas, proxyPort, msg.append("Content-Length: 0\r\n\r\n").toString());
		return receive(uac);
	}

	@Test
	public void inviteFromPhoneReachesServerWithILines() throws Exception {
		String sdp = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 36500 RTP/AVP 0 101\r\n";
		String invite = phoneRequest("INVITE", 1, "", sdp);
		// The request URI must now carry the uas port, which shows the proxy retargeted the INVITE
		// at the server.
		assertTrue(invite.startsWith("INVITE sip:vxml@127.0.0.1:" + uas.getLocalPort() + " SIP/2.0"));
		String body = invite.substring(invite.indexOf("\r\n\r\n") + 4);
		assertTrue(body.contains("i=ibm-uri http://localhost/app.vxml\r\n"));
		assertTrue(body.contains("i=ibm-toolkit live\r\n"));
		// The proxy added i= lines to the body, so the forwarded Content-Length must match the new
		// body length.
		assertTrue(invite.toLowerCase().contains("content-length: " + body.length() + "\r\n"));
		// A Via with the proxy's address must carry the phone's branch value z9hG4bK1INVITE.
		assertTrue(invite.contains("127.0.0.1:" + proxyPort + ";branch=z9hG4bK1INVITE"));
		assertTrue(serverAnswers(invite, "200 OK").startsWith("SIP/2.0 200 OK"));
	}

	@Test
	public void errorAnswerToByeReachesPhone() throws Exception {
		String sdp = "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio 36500 RTP/AVP 0\r\n";
		serverAnswers(phoneRequest("INVITE", 1, "", sdp), "200 OK");
		// The To tag s1 is the one serverAnswers gave the INVITE's 200 OK, so this BYE belongs to
		// that dialog.
		String bye = phoneRequest("BYE", 2, ";tag=s1", null);
		// Only the status line is compared, so it must pass through the proxy unchanged, reason
		// phrase included.
		assertEquals("SIP/2.0 481 Call Leg/Transaction Does Not Exist", serverAnswers(bye, "481 Call Leg/Transaction Does Not Exist").split("\r\n")[0]);
	}

	@Test(expected = IllegalStateException.class)
	public void startOnATakenPortFails() {
		SIPProxy second = new SIPProxy();
		second.setProxy("127.0.0.1", proxyPort);
		second.start();
	}
}
