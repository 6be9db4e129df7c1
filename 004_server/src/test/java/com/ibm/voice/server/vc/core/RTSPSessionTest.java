package com.ibm.voice.server.vc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.voice.server.common.message.Message;
import com.ibm.voice.server.common.message.MessageFactory;
import com.ibm.voice.server.vc.nlsml.NLSMLInterpretation;
import com.ibm.voice.server.vc.nlsml.NLSMLProcessor;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mrcpstub.MRCPServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The MRCP client (RTSPSession) against the MRCP server stand-in on localhost. */
public class RTSPSessionTest {

	/**
	 * The key sequence "1 2" matches with the semantic value "yes" in quotes; "3" matches with no
	 * tag; any other key fails to match.
	 */
	static final String DTMF_GRAMMAR = "<?xml version=\"1.0\"?><grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\""
			+ " root=\"r\" mode=\"dtmf\"><rule id=\"r\"><one-of><item>1 2<tag>$=\"yes\"</tag></item><item>3</item></one-of></rule></grammar>";

	MRCPServer server;
	RTSPSession session;
	DatagramSocket caller;
	/**
	 * Filled by the session listener, possibly from another thread, hence a blocking queue.
	 */
	final LinkedBlockingQueue<Message> events = new LinkedBlockingQueue<Message>();
	/**
	 * Rises with each request built, so the last SPEAK can be matched against its SPEAK-COMPLETE.
	 */
	int rid;

	@Before
	public void setUp() throws Exception {
		server = new MRCPServer(0);
		new Thread(server).start();
		caller = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		session = new RTSPSession("test", new URI("rtsp://127.0.0.1:" + server.getPort() + "/media/synthesizer"));
		session.addEventListener(new SessionListener() {
			public void handleEvent(Message m) {
				events.add(m);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		session.close();
		caller.close();
		server.close();
	}

	Message mrcp(String method, String[] headers, String body) throws Exception {
		Message m = MessageFactory.createMessage();
		m.setStartLine(method + " " + (++rid) + " MRCP/1.0", false);
		// Headers come as name and value pairs, so the array has an even length.
		for (int i = 0; i < headers.length; i += 2)
			m.setHeader(headers[i], headers[i + 1]);
		if (body != null) {
			// Content-length counts UTF-8 bytes, not characters ("Hello world" gives 11).
			m.setHeader("content-length", String.valueOf(body.getBytes("UTF-8").length));
			m.setBody(body.getBytes("UTF-8"));
		}
		return m;
	}

	int status(Message response) {
		// The status code is the third space-separated word of the start line.
		return Integer.parseInt(response.getStartLine().split(" ")[2]);
	}

	@Test
	public void speakSendsAudioThenSpeakComplete() throws Exception {
		// The synthesizer sends to the caller socket with codec 0.
		Message r = session.setupSynthesizer("127.0.0.1", caller.getLocalPort(), 0);
		assertTrue(r.getStartLine(), r.getStartLine().endsWith("200 OK"));
		assertEquals(200, status(session.send(0, mrcp("SPEAK", new String[] { "content-type", "text/plain; charset=UTF-8",
				"speech-language", "en-US" }, "Hello world"))));
		caller.setSoTimeout(1000);
		DatagramPacket p = new DatagramPacket(new byte[400], 400);
		int packets = 0, loud = 0;
		try {
			while (true) {
				caller.receive(p);
				// Every packet is 172 bytes, a 12-byte header and 160 bytes of audio, with payload
				// type 0 in the low seven bits of byte 1.
				assertEquals(172, p.getLength());
				assertEquals(0, p.getData()[1] & 0x7f);
				packets++;
				// Audio bytes below the test's own threshold count as loud; more than 1000 means
				// the speech is not silence.
				for (int i = 12; i < 172; i++)
					if ((p.getData()[i] & 0x7f) < 0x60)
						loud++;
			}
		} catch (SocketTimeoutException end) {
			// the audio has ended
		}
		// The completion event may come after the audio, so it is awaited for up to 5 s.
		Message ev = events.poll(5, TimeUnit.SECONDS);
		assertEquals("SPEAK-COMPLETE " + rid + " COMPLETE MRCP/1.0", ev.getStartLine());
		assertEquals("000 normal", ev.getHeader("completion-cause"));
		assertTrue("packets " + packets, packets > 25 && packets < 150); // about a second of speech
		assertTrue("silent", loud > 1000);
		// The first nine characters of the start line are skipped before the status is compared.
		assertEquals("200 OK", session.teardownSynthesizer().getStartLine().substring(9));
	}

	void recognize(String grammar, String timeout) throws Exception {
		session.setupRecognizer("127.0.0.1", caller.getLocalPort(), 0);
		// The recognizer works on channel 1. The grammar is defined under content-id 7, which
		// RECOGNIZE references as session:7.
		assertEquals(200, status(session.send(1, mrcp("DEFINE-GRAMMAR", new String[] { "content-id", "7",
				"content-type", "application/srgs+xml; charset=UTF-8" }, grammar))));
		assertEquals(200, status(session.send(1, mrcp("RECOGNIZE", new String[] { "content-type", "text/uri-list; charset=UTF-8",
				"no-input-timeout", timeout, "dtmf-interdigit-timeout", "3000", "dtmf-term-char", "#",
				"recognizer-start-timers", "true" }, "session:7\n"))));
	}

	void press(String keys) throws Exception {
		// The recognizer's RTP sink comes from the session once setupRecognizer has run.
		URI sink = session.getRecoMediaSinkURI();
		for (int k = 0; k < keys.length(); k++) {
			byte[] b = new byte[16];
			b[0] = (byte) 0x80;
			b[1] = (byte) 101;
			b[7] = (byte) (k + 1); // one timestamp per key
			// The key's digit is its position in "0123456789*#", so "*" is 10 and "#" is 11.
			b[12] = (byte) "0123456789*#".indexOf(keys.charAt(k));
			b[13] = (byte) 0x8a;
			caller.send(new DatagramPacket(b, b.length, InetAddress.getByName(sink.getHost()), sink.getPort()));
		}
	}

	Message completion() throws Exception {
		Message ev;
		// Other events are skipped. The wait ends at the first RECOGNITION-COMPLETE or after 5 s
		// without any event, which fails the assertion.
		do
			ev = events.poll(5, TimeUnit.SECONDS);
		while (ev != null && !ev.getStartLine().startsWith("RECOGNITION-COMPLETE"));
		assertNotNull(ev);
		return ev;
	}

	@Test
	public void dtmfMatchesGrammar() throws Exception {
		recognize(DTMF_GRAMMAR, "5000");
		press("12");
		Message ev = completion();
		assertEquals("000 success", ev.getHeader("completion-cause"));
		// The NLSML body names the grammar, the matched input and the tag's value.
		NLSMLInterpretation[] r = new NLSMLProcessor().process(new ByteArrayInputStream(ev.getBody()));
		assertEquals("session:7", r[0].getGrammar());
		assertEquals("1 2", r[0].getInput().getContent());
		assertEquals("\"yes\"", r[0].getSemantic());
	}

	@Test
	public void silenceEndsInNoInput() throws Exception {
		// A 300 ms no-input timeout and no key should end in no-input.
		recognize(DTMF_GRAMMAR, "300");
		assertEquals("002 no-input-timeout", completion().getHeader("completion-cause"));
	}

	@Test
	public void otherKeysEndInNoMatch() throws Exception {
		recognize(DTMF_GRAMMAR, "5000");
		press("4");
		assertEquals("001 no-match", completion().getHeader("completion-cause"));
	}
}
