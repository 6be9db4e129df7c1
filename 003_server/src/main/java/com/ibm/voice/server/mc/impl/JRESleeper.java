package com.ibm.voice.server.mc.impl;

/*
 * Quick, generic sleeper for most OSs, using the standard JRE timer.
 */
final class JRESleeper extends RTCsleep {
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

	long _timeStampMillis() {
		return System.currentTimeMillis();
	}
}
