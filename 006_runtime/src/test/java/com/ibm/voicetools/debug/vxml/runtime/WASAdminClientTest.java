/*
 * Drives WASAdminClient through real start and stop scripts, polling its status until the expected
 * value is reached. Whether the loopback UDP port 5070 is bound serves as outside evidence that
 * the server runs. Each test first constructs an anonymous RuntimePlugin whose getRationalBasePath
 * names the install to use, then calls WASAdminClient.getInstance. It disposes the client in a
 * finally block.
 */
package com.ibm.voicetools.debug.vxml.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.junit.Assume;
import org.junit.Test;

/**
 * Start and stop of the voice server through the install laid out by eclipse/assemble.py (its base given by
 * -Dvoice.install, else ../eclipse/target); runs when that install and its cmd.exe on PATH are there.
 */
public class WASAdminClientTest {

	@Test
	public void startAndStopThroughTheInstall() throws Exception {
		final String base = new File(System.getProperty("voice.install", "../eclipse/target")).getAbsolutePath();
		boolean cmd = false;
		// The install's scripts are batch files, so the test needs cmd.exe executable in some PATH
		// entry.
		for (String d : System.getenv("PATH").split(File.pathSeparator))
			cmd |= new File(d, "cmd.exe").canExecute();
		Assume.assumeTrue(cmd && new File(base, "runtimes/base_v51/bin/startserver.bat").isFile());
		Assume.assumeTrue(!sipPortBound()); // a voice server of its own on 5070 would hide the result
		// The plug-in with this base path is constructed before getInstance, so it is in place
		// when the client is obtained.
		new RuntimePlugin() {
			public String getRationalBasePath() {
				return base;
			}
		};
		WASAdminClient wac = WASAdminClient.getInstance();
		try {
			wac.startVoiceServer();
			assertEquals(WASAdminClient.STARTED, waitFor(wac, WASAdminClient.STARTED));
			assertTrue(sipPortBound());
			wac.stopVoiceServer();
			assertEquals(WASAdminClient.STOPPED, waitFor(wac, WASAdminClient.STOPPED));
			assertFalse(sipPortBound());
		} finally {
			wac.dispose();
		}
	}

	@Test
	public void failedStartScriptLeavesTheServerStopped() throws Exception {
		boolean cmd = false;
		for (String d : System.getenv("PATH").split(File.pathSeparator))
			cmd |= new File(d, "cmd.exe").canExecute();
		Assume.assumeTrue(cmd);
		// A temporary install whose start script only exits with code 1, so the start fails and
		// the status must settle at STOPPED.
		final File base = java.nio.file.Files.createTempDirectory("was").toFile();
		File bin = new File(base, "runtimes/base_v51/bin");
		bin.mkdirs();
		java.nio.file.Files.write(new File(bin, "startserver.bat").toPath(), "exit 1\n".getBytes());
		new RuntimePlugin() {
			public String getRationalBasePath() {
				return base.getAbsolutePath();
			}
		};
		WASAdminClient wac = WASAdminClient.getInstance();
		try {
			wac.startVoiceServer();
			assertEquals(WASAdminClient.STOPPED, waitFor(wac, WASAdminClient.STOPPED));
		} finally {
			wac.dispose();
		}
	}

	private static int waitFor(WASAdminClient wac, int status) throws InterruptedException {
		// Polls every 250 ms for up to 240 tries, about 60 seconds. It returns the last status
		// whether or not it matched, so the caller's assertEquals shows what was reached.
		for (int i = 0; i < 240 && wac.getServerStatus() != status; i++)
			Thread.sleep(250);
		return wac.getServerStatus();
	}

	private static boolean sipPortBound() {
		// Binding succeeds only when nothing holds the port, and try-with-resources closes the
		// socket at once; a SocketException is taken to mean the port is bound.
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", 5070))) {
			return false;
		} catch (SocketException e) {
			return true;
		}
	}
}
