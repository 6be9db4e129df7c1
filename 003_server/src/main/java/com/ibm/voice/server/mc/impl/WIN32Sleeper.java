package com.ibm.voice.server.mc.impl;

/*
 * The Microsoft Windows sleeper. Sleeps using the JRE timer; timestamps come
 * from the native library.
 */
final class WIN32Sleeper extends RTCsleep {
	long _sleep(long t) {
		long start = System.currentTimeMillis();
		try {
			Thread.sleep(t);
		} catch (InterruptedException ie) {
			// Keep the interrupt status and report the time actually slept
			Thread.currentThread().interrupt();
			return System.currentTimeMillis() - start;
		}
		return t;
	}
}
