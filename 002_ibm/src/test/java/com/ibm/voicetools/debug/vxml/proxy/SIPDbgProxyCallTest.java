/*
 * Runs a whole debug call on loopback. It writes a debug-mode configuration and a one-form
 * VoiceXML document under WVX_ROOT, starts the MRCP stub and the voice server through
 * VoiceServerFixture, and puts a Debugger, a SIPDbgProxy subclass, between a UserAgent acting as
 * the phone and the server. Debugger's fireBrowserEvent resumes or disconnects as needed and
 * queues the rest, and the test thread takes them with next in arrival order. The call must load
 * the document, stop at the breakpoint line, evaluate x as 42, and end after resume.
 */
package com.ibm.voicetools.debug.vxml.proxy;

import static org.junit.Assert.*;
import static com.ibm.voice.server.sip.proxy.VoiceServerFixture.freePort;

import com.ibm.voice.server.cc.sip.SIPSession;
import com.ibm.voice.server.cc.sip.UserAgent;
import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voice.server.sip.proxy.VoiceServerFixture;
import com.ibm.voicetools.debug.vxml.model.IDebugEventConstants;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A debug call: phone, debug proxy and the voice server started by its main, on localhost. */
public class SIPDbgProxyCallTest {

	static final int LINE = 6;

	/** The debugger's side: stops at the breakpoint line, resumes at any other trace point, disconnects when stopped. */
	static class Debugger extends SIPDbgProxy {
		/**
		 * Filled by fireBrowserEvent and drained by next on the test thread; the blocking queue
		 * carries events safely between the two.
		 */
		LinkedBlockingQueue events = new LinkedBlockingQueue();
		public void fireBrowserEvent(Object source, int event, Object info) {
			// STOPPED disconnects and is then still queued, since it is not a BREAKPOINT; a
			// breakpoint at any other line is resumed and not queued.
			if (event == IDebugEventConstants.STOPPED)
				disconnect();
			if (event == IDebugEventConstants.BREAKPOINT && ((VoiceXMLLocation[]) info)[0].getLine() != LINE)
				try { resume(); } catch (Exception e) { throw new RuntimeException(e); }
			else
				events.add(new Object[] { Integer.valueOf(event), info });
		}
		Object next(int event) throws Exception {
			// Events of other kinds are dropped until the wanted one arrives, so the test must
			// wait for events in the order they come. Each poll waits up to 20 seconds; null ends
			// the loop and the method returns null.
			for (Object[] e; (e = (Object[]) events.poll(20, TimeUnit.SECONDS)) != null; )
				if (((Integer) e[0]).intValue() == event)
					return e[1];
			return null;
		}
	}

	@Test
	public void debugCallStopsAtBreakpointAndEnds() throws Exception {
		// the configuration is read from the first WVX_ROOT of this JVM: another test may have set it
		String root = System.getProperty("WVX_ROOT");
		// The configuration is read from the first WVX_ROOT of this JVM, so a directory set by an
		// earlier test is reused and gets this configuration too.
		File dir = root != null ? new File(root) : Files.createTempDirectory("wvx").toFile();
		new File(dir, "config").mkdir();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "config/wvx.properties"))) {
			out.write("com.ibm.vxi.intp.debugmode=true\n".getBytes());
		}
		File doc = new File(dir, "app.vxml");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			out.write(("<?xml version=\"1.0\"?>\n<vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">\n"
				+ "<form>\n<block>\n<var name=\"x\" expr=\"6*7\"/>\n<exit/>\n</block>\n</form>\n</vxml>\n").getBytes());
		}
		// proxyPort is only probed, not held, until debugger.start binds it.
		int serverPort = VoiceServerFixture.start(dir), proxyPort = freePort();

		Debugger debugger = new Debugger();
		debugger.setProxy("127.0.0.1", proxyPort);
		debugger.setServer("127.0.0.1", serverPort);
		// Toolkit mode, base document URI, proxy and server addresses are all set before start.
		debugger.setToolkitMode("debug");
		debugger.setBaseDocumentURI(doc.toURI().toString());
		debugger.start();

		UserAgent phone = new UserAgent("127.0.0.1", freePort(), UserAgent.UDP_TRANSPORT);
		SIPSession call = (SIPSession) phone.createSession();
		try (DatagramSocket rtp = new DatagramSocket(0)) {
			// The SDP offers the local RTP socket's port with codec 0 and DTMF payload 101; the
			// socket stays open for the whole call.
			byte[] sdp = SessionDescription.create("127.0.0.1", rtp.getLocalPort(), "codec=0&dtmf=101").toString().getBytes();
			// The phone calls the debug proxy's port, not the server's, so all signalling passes
			// through the Debugger.
			call.connect("sip:phone@127.0.0.1:" + phone.getHostPort()[1], "sip:vxml@127.0.0.1:" + proxyPort,
			             String.valueOf(call.hashCode()), sdp, SessionDescription.MIME_TYPE);

			Map loaded = (Map) debugger.next(IDebugEventConstants.DOCUMENT_LOADED);
			assertNotNull("the document loaded message", loaded);
			// SOURCE_URI must name a local file whose text holds the document's 6*7.
			assertTrue(new String(Files.readAllBytes(new File(new java.net.URI((String) loaded.get(IDebugEventConstants.SOURCE_URI))).toPath())).contains("6*7"));
			VoiceXMLLocation[] stack = (VoiceXMLLocation[]) debugger.next(IDebugEventConstants.BREAKPOINT);
			assertNotNull("stops at the breakpoint", stack);
			// At the stop, eval returns the value of 6*7 as the string "42".
			assertEquals("42", debugger.eval("x"));
			assertTrue(java.util.Arrays.asList(debugger.getPropertyNames(null)).contains("anonymous.x"));
			// After resume the document's exit ends the call, which must give a DISCONNECTED
			// event.
			debugger.resume();
			assertNotNull("the call ends", debugger.next(IDebugEventConstants.DISCONNECTED));
		}
		debugger.stop();
	}
}
