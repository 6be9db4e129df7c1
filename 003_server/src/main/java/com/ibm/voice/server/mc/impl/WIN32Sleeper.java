package com.ibm.voice.server.mc.impl;

/*
 * The Microsoft Windows sleeper. Sleeps using the JRE timer; timestamps come
 * from the native library.
 */
final class WIN32Sleeper extends RTCsleep {
	long _sleep(long t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException ie) {
			// Do nothing
		}
		return t;
	}
}
