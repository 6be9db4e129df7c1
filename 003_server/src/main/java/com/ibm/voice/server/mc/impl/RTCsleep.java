package com.ibm.voice.server.mc.impl;

/*
 * RTCsleep is a general library used for sleeping for predetermined periods
 * of time and for providing timestamps in millis. It uses a native JNI library
 * when available; if that library cannot be loaded on startup it falls back to
 * the normal JRE timer.
 */
public class RTCsleep extends Sleeper {

	private static Sleeper sleeper;

	static {
		try { // First, try to load the native sleep library
			System.loadLibrary("RTCsleepVE");
			init_sleep();

			// If that was loaded, check for OS-specific stuff
			String os = System.getProperty("os.name").toLowerCase();
			if (os.indexOf("windows") != -1) {
				sleeper = new WIN32Sleeper();
			} else if (os.indexOf("linux") != -1) {
				sleeper = new LINUXSleeper();
			} else {
				System.err.println("Defaulting to JRESleeper for unsupported os:" + os);

				sleeper = new JRESleeper();
			}
		} catch (UnsatisfiedLinkError ule) {
			System.err.println("Unable to load the RTCsleep library: Using Standard JRE library for sleep function:"
					+ ule.getMessage());

			sleeper = new JRESleeper();
		}
	}

	protected RTCsleep() {
	}

	public static final long sleep(long ms) {
		return sleeper._sleep(ms);
	}

	public static final long timeStampMillis() {
		return sleeper._timeStampMillis();
	}

	native long _sleep(long ms);

	native long _timeStampMillis();

	protected void finalize() throws Throwable {
		uninit_sleep();
	}

	private static final native void init_sleep();

	private static final native void uninit_sleep();

}
