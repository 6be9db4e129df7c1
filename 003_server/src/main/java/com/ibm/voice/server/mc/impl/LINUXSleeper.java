/*
 * Sleeps through the inherited native call; timestamps come from the JRE wall clock.
 */
package com.ibm.voice.server.mc.impl;

final class LINUXSleeper extends RTCsleep {
	long _timeStampMillis() {
		return System.currentTimeMillis();
	}
}
