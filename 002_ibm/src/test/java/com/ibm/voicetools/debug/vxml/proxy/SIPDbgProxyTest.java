/*
 * Feeds VXMLEV messages straight to SIPDbgProxy.infoReceived, with no network, and checks the
 * browser events that Recorder logs in order: event numbers in events, their info objects at the
 * same index in data. msg builds each message from a method, a sequence number, alternating header
 * names and values and an optional body. The second test checks that SIPResponseBlocker returns a
 * reply given to it before the wait starts.
 */
package com.ibm.voicetools.debug.vxml.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;
import com.ibm.voicetools.debug.vxml.model.IDebugEventConstants;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SIPDbgProxyTest {

	static class Recorder extends SIPDbgProxy {
		List events = new ArrayList();
		List data = new ArrayList();
		public void fireBrowserEvent(Object source, int event, Object info) {
			events.add(Integer.valueOf(event));
			data.add(info);
		}
	}

	static byte[] msg(String method, int seq, String[] headers, String body) throws Exception {
		VXMLEVMessage m = new VXMLEVMessage(method, seq);
		for (int i = 0; i < headers.length; i += 2)
			m.setHeader(headers[i], headers[i + 1]);
		if (body != null)
			m.setBody(body);
		return m.getBytes();
	}

	@Test
	public void breakpointAtLoadedDocumentBecomesStackOfLocations() throws Exception {
		Recorder p = new Recorder();
		p.setToolkitMode("debug");
		p.infoReceived(msg("VXML-DOC-LOADED", 1, new String[] { "uri", "http://h/app",
				"content-location", "file:/w/app.vxml", "breakpoints", "1,4" }, null), null);
		p.infoReceived(msg("VXML-DBG-BREAKPOINT", 2, new String[0], "7,2,http://h/app"), null);

		assertEquals(Integer.valueOf(IDebugEventConstants.DOCUMENT_LOADED), p.events.get(0));
		assertEquals("http://h/app.vxml", ((Map)p.data.get(0)).get(IDebugEventConstants.URI));
		assertEquals(Integer.valueOf(IDebugEventConstants.BREAKPOINT), p.events.get(1));
		VoiceXMLLocation[] stack = (VoiceXMLLocation[])p.data.get(1);
		assertEquals(1, stack.length);
		assertEquals("http://h/app.vxml", stack[0].getURI());
		assertEquals(7, stack[0].getLine());
	}

	@Test
	public void replyBeforeTheWaitIsTakenAtOnce() throws Exception {
		SIPResponseBlocker blocker = new SIPResponseBlocker();
		VXMLEVMessage reply = new VXMLEVMessage();
		reply.parse(msg("VXMLEV/1.0", 5, new String[0], "Number 3"));
		// The reply is handed over before waitOnResponse is called, so it must be kept and
		// returned at once.
		blocker.resume(reply);
		long start = System.currentTimeMillis();
		assertSame(reply, blocker.waitOnResponse(5));
		// Under 4000 ms shows the wait did not run out its timeout.
		assertTrue(System.currentTimeMillis() - start < 4000);
	}
}
