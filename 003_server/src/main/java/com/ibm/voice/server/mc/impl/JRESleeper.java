package com.ibm.voice.server.mc.impl;

/*
 * Quick, generic sleeper for most OSs, using the standard JRE timer.
 */
final class JRESleeper extends RTCsleep {
	long _sleep(long t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException ie) {
			// Do nothing
		}
		return t;
	}

	long _timeStampMillis() {
		return System.currentTimeMillis();
	}
}
