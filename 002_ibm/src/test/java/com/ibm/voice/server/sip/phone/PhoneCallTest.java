/*
 * Runs the full call path in one test. A voice-server fixture on a free port serves a VoiceXML
 * document written to a temporary directory, and a SIPProxy forwards between the phone and that
 * server. The proxy listener pushes media, bye and ended events into a queue that the test polls
 * with timeouts. The same phone and proxy carry two calls in sequence.
 */
package com.ibm.voice.server.sip.phone;

import static org.junit.Assert.*;
import static com.ibm.voice.server.sip.proxy.VoiceServerFixture.freePort;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ibm.voice.server.sip.proxy.SIPProxy;
import com.ibm.voice.server.sip.proxy.SIPProxyListener;
import com.ibm.voice.server.sip.proxy.VoiceServerFixture;
import com.ibm.vxi.media.rtp.RTPMediaModel;

/** The phone calls the voice server through the proxy: prompt recorded, a key fills the field, Hang Up sends BYE. */
public class PhoneCallTest {

	@Test
	public void phoneCallsServerThroughProxy() throws Exception {
		File dir = Files.createTempDirectory("wvx").toFile();
		int serverPort = VoiceServerFixture.start(dir), proxyPort = freePort();
		File doc = new File(dir, "app.vxml");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			// The document accepts key 1 or 2. Key 1 disconnects from the server side, while key 2
			// falls through to Goodbye and then to a field in form w that waits for digits, so the
			// call stays up.
			out.write(("<?xml version=\"1.0\"?><vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\"><form>"
				+ "<field name=\"key\"><prompt>Press one.</prompt>"
				+ "<grammar mode=\"dtmf\" root=\"k\" version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\">"
				+ "<rule id=\"k\"><one-of><item>1</item><item>2</item></one-of></rule></grammar>"
				+ "<filled><if cond=\"key == '1'\"><disconnect/></if></filled></field>"
				+ "<block><prompt>Goodbye.</prompt><goto next=\"#w\"/></block></form>"
				+ "<form id=\"w\"><field name=\"x\" type=\"digits\"><prompt>Wait.</prompt></field></form></vxml>").getBytes());
		}
		LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		SIPProxy proxy = new SIPProxy();
		proxy.setProxy("127.0.0.1", proxyPort);
		proxy.setServer("127.0.0.1", serverPort);
		proxy.addSIPProxyListener(new SIPProxyListener() {
			// Every call id maps to the same document.
			public String getDocumentURI(String id) { return doc.toURI().toString(); }
			public String getToolkitMode(String id) { return null; }
			public void infoReceived(byte[] body, String id) {}
			public void connecting(String id) {}
			public void connected(String id) {}
			public void mediaChanged(String id) { events.add("media"); }
			public void disconnecting(String id) { events.add("bye"); }
			public void disconnected(String id) { events.add("ended"); }
		});
		proxy.start();
		SIPPhone phone = new SIPPhone();
		phone.addSIPPhoneListener(s -> System.out.println("PHONE: " + s));
		RTPMediaModel model = phone.getRTPMediaModel();
		model.setLocalPort(freePort());

		// call 1: the prompt is recorded, key 1 takes the disconnect branch: the server sends BYE
		assertTrue(phone.makeCall("wvx", "127.0.0.1", proxyPort));
		model.startRecording();
		// poll returns null when the time runs out, which makes this assertEquals fail with its
		// message.
		assertEquals("the recognizer's media address comes in a re-INVITE", "media", events.poll(20, TimeUnit.SECONDS));
		// The two seconds let the prompt play into the recording before the key is sent.
		Thread.sleep(2000);
		phone.sendDTMF(1);
		assertEquals("bye", events.poll(10, TimeUnit.SECONDS));
		assertEquals("ended", events.poll(5, TimeUnit.SECONDS));
		model.stopRecording();
		Thread.sleep(500);
		assertFalse(phone.isCallEstablished());
		// The recording is taken to be the newest rtpm_record_*.wav in the working directory, by
		// last-modified time.
		File[] wav = new File(".").listFiles((d, n) -> n.startsWith("rtpm_record_") && n.endsWith(".wav"));
		java.util.Arrays.sort(wav, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		byte[] pcm = Files.readAllBytes(wav[0].toPath());
		wav[0].delete();
		long sum = 0;
		// Skips the 44-byte header and averages the absolute value of the little-endian 16-bit
		// samples; more than 8000 data bytes means over 4000 samples.
		for (int i = 44; i + 1 < pcm.length; i += 2)
			sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
		assertTrue("the prompt's audio is recorded", pcm.length > 44 + 8000 && sum / ((pcm.length - 44) / 2) > 100);

		// call 2: key 2 goes on in the document; Hang Up ends the call with BYE
		assertTrue(phone.makeCall("wvx", "127.0.0.1", proxyPort));
		assertEquals("media", events.poll(20, TimeUnit.SECONDS));
		phone.sendDTMF(2);
		Thread.sleep(2000);
		// Key 2 leaves the call up, so this time the phone, not the server, ends the call.
		assertTrue(phone.isCallEstablished());
		assertTrue(phone.hangupCall());
		assertEquals("bye", events.poll(5, TimeUnit.SECONDS));
		assertEquals("ended", events.poll(5, TimeUnit.SECONDS));
		proxy.stop();
	}
}
