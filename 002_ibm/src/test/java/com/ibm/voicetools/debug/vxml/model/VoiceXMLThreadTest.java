/*
 * Tests the VoiceXML debug model without an Eclipse workspace. The first test creates a
 * DebugPlugin whose managers are dynamic proxies that answer array-returning methods with empty
 * arrays and every other method with null. It then builds a thread with no connection and checks
 * it is not suspended and has no stack frames. The second test writes a temporary aggregator
 * document and checks how URLStorage maps lines and breakpoints with the hide mode on and off.
 */
package com.ibm.voicetools.debug.vxml.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.Test;

public class VoiceXMLThreadTest {

	// a manager of the debug platform without a workspace: nothing registered, empty arrays
	static Object empty(Class type) {
		// A method with a primitive return type would get null back and fail on unboxing, so these
		// managers serve only methods that return objects or arrays.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) ->
				m.getReturnType().isArray() ? Array.newInstance(m.getReturnType().getComponentType(), 0) : null);
	}

	@Test
	public void runningThreadHasNoStackFrames() throws Exception {
		// The plugin instance is not kept: only its construction matters here.
		new DebugPlugin() {
			public IBreakpointManager getBreakpointManager() {
				return (IBreakpointManager)empty(IBreakpointManager.class);
			}
			public ILaunchManager getLaunchManager() {
				return (ILaunchManager)empty(ILaunchManager.class);
			}
		};
		new VoiceXMLDebugModelPlugin();
		VoiceXMLThread thread = new VoiceXMLThread(null);
		assertFalse(thread.isSuspended());
		assertEquals(0, thread.getStackFrames().length);
	}

	@Test
	public void hiddenAggregatorSourceMapsLinesAndBreakpoints() throws Exception {
		// the breakpoints header is "line,column|..."; in hide mode lines count from the first source line
		java.io.File f = java.io.File.createTempFile("agg", ".vxml");
		java.nio.file.Files.write(f.toPath(), "<!-- IBMJSVBEGIN: -->\n<vxml>\n<form/>\n<!-- IBMJSVEND: -->\n".getBytes());
		// Hide mode is static, so the finally block resets it to keep it from leaking into later
		// checks and tests.
		URLStorage.setHideAggregatorSourceMode(true);
		try {
			URLStorage s = new URLStorage(f.toURI().toURL(), f.toURI().toURL(), "2,5|3,7");
			assertEquals(1, s.getActualLineNum(2));
			org.junit.Assert.assertArrayEquals(new int[] { 1, 2 }, s.getBreakpoints());
		} finally {
			URLStorage.setHideAggregatorSourceMode(false);
		}
		// the full source shows every line where it is
		assertEquals(6, new URLStorage(f.toURI().toURL(), f.toURI().toURL(), "6,1").getActualLineNum(6));
	}
}
