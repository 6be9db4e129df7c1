/*
 * Contract for every sleeper: sleep some milliseconds, and return millisecond timestamps.
 */
package com.ibm.voice.server.mc.impl;

abstract class Sleeper {
	abstract long _sleep(long ms);

	abstract long _timeStampMillis();
}
