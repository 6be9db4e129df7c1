package com.ibm.voice.server.sip.proxy;

import java.io.File;
import java.net.DatagramSocket;

import com.ibm.voice.server.cc.sip.CallControlSIPlet;

import mrcpstub.MRCPServer;

/** The MRCP stand-in and the voice server (started by its main) on free ports of this machine, for the tests of this part. */
public final class VoiceServerFixture {

	public static int freePort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
	}

	/** Starts both with WVX_ROOT at dir (its vxicache made here); returns the server's SIP port. */
	public static int start(File dir) throws Exception {
		new File(dir, "vxicache").mkdir();
		MRCPServer mrcp = new MRCPServer(0);
		new Thread(mrcp).start();
		String rtsp = "rtsp://127.0.0.1:" + mrcp.getPort() + "/media/";
		System.setProperty("com.ibm.voice.server.vc.mrcpuri.tts", rtsp + "synthesizer");
		System.setProperty("com.ibm.voice.server.vc.mrcpuri.asr", rtsp + "recognizer");
		System.setProperty("WVX_ROOT", dir.getPath());
		int serverPort = freePort();
		System.setProperty(CallControlSIPlet.SIP_PORT, String.valueOf(serverPort));
		CallControlSIPlet.main(new String[0]);
		return serverPort;
	}
}
