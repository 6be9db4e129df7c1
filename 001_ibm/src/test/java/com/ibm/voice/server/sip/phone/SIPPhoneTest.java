/*
 * Drives SIPPhone against a hand-written UDP server on loopback. The test thread calls makeCall
 * and hangupCall while a server thread reads requests and answers by copying their dialog headers.
 * One phone and one status list are shared by all tests, so tests that set up a call wait until it
 * is no longer established.
 */
package com.ibm.voice.server.sip.phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.voice.server.common.SessionDescription;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class SIPPhoneTest {

	static SIPPhone phone;
	/**
	 * Status strings from the listener, held in a thread-safe list so the test can read the last
	 * one.
	 */
	static List<String> status = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void setUp() {
		phone = new SIPPhone();
		phone.addSIPPhoneListener(status::add);
	}

	static String receive(DatagramSocket s) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
		s.receive(p);
		return new String(p.getData(), 0, p.getLength(), "UTF-8");
	}

	/**
	 * Returns the first line that starts with the name and a colon, with its CRLF put back, or an
	 * empty string, so a missing header is simply left out of the reply.
	 */
	static String header(String msg, String name) {
		for (String line : msg.split("\r\n"))
			if (line.startsWith(name + ":"))
				return line + "\r\n";
		return "";
	}

	/** answers req with the status line, the dialog headers copied, and an optional SDP body */
	static void reply(DatagramSocket s, String req, String status, String toTag, String body) throws Exception {
		String to = header(req, "To");
		if (toTag != null)
			to = to.trim() + ";tag=" + toTag + "\r\n";
		// Content-Length counts the body's characters, which equals its bytes for the ASCII SDP
		// used here.
		String msg = "SIP/2.0 " + status + "\r\n" + header(req, "Via") + header(req, "From") + to
				+ header(req, "Call-ID") + header(req, "CSeq")
				+ (body == null ? "Content-Length: 0\r\n\r\n"
						: "Content-Type: application/sdp\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
		byte[] b = msg.getBytes("UTF-8");
		s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), phone.getUAC().getPort()));
	}

	@Test(timeout = 20000)
	public void callIsAnsweredAcknowledgedAndEndedWithBye() throws Exception {
		try (DatagramSocket uas = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			Thread server = new Thread(() -> {
				try {
					String invite = receive(uas);
					assertTrue(invite.startsWith("INVITE sip:vxml@127.0.0.1:" + uas.getLocalPort()));
					assertTrue(invite.contains("m=audio"));
					reply(uas, invite, "100 Trying", null, null);
					reply(uas, invite, "180 Ringing", "uas1", null);
					// The 200 carries the same To tag as the 180 and an SDP body, so the phone's
					// ACK and later BYE must both show tag uas1.
					reply(uas, invite, "200 OK", "uas1", SessionDescription.create("127.0.0.1", 36600, "codec=0&dtmf=101").toString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			server.start();
			assertTrue(phone.makeCall("vxml", "127.0.0.1", uas.getLocalPort()));
			String ack = receive(uas);
			assertTrue(ack.startsWith("ACK ") && header(ack, "To").contains("tag=uas1"));

			assertTrue(phone.hangupCall());
			String bye = receive(uas);
			assertTrue(bye.startsWith("BYE ") && header(bye, "To").contains("tag=uas1"));
			reply(uas, bye, "200 OK", null, null);
			// Polls until the phone has handled the 200 to its BYE; the test timeout bounds the
			// wait.
			while (phone.isCallEstablished())
				Thread.sleep(50);
		}
	}

	@Test(timeout = 20000)
	public void callToSilentAddressFailsAfterTimeout() throws Exception {
		int port;
		// The socket is closed at once, so the port is free but nothing answers, and makeCall has
		// to give up within the 20 s test timeout.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		assertFalse(phone.makeCall("vxml", "127.0.0.1", port));
		assertTrue(status.get(status.size() - 1).contains("Call Failed"));
	}

	@Test(timeout = 20000)
	public void sessionProgressKeepsMakeCallWaitingAndByeCarriesTheTagOf200() throws Exception {
		try (DatagramSocket uas = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try {
					String invite = receive(uas);
					reply(uas, invite, "183 Session Progress", null, null);
					// The half-second pause after 183 checks that makeCall keeps waiting for a
					// final response rather than returning on a provisional one.
					Thread.sleep(500);
					reply(uas, invite, "200 OK", "uas2", SessionDescription.create("127.0.0.1", 36600, "codec=0&dtmf=101").toString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			assertTrue(phone.makeCall("vxml", "127.0.0.1", uas.getLocalPort()));
			receive(uas); // ACK
			assertTrue(phone.hangupCall());
			String bye = receive(uas);
			assertTrue(bye.startsWith("BYE ") && header(bye, "To").contains("tag=uas2"));
			reply(uas, bye, "200 OK", null, null);
			while (phone.isCallEstablished())
				Thread.sleep(50);
		}
	}
}
