/*
 * Records the events of one RTP recording: the start time, a no-input flag, the last DTMF digit
 * and, when recording stops, the elapsed time and size, then wakes any thread waiting on this
 * object.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.vc.media.RTPRecorderListener;

final class RecorderListener implements RTPRecorderListener {
	
	
	private static final String className = "RecorderListener";
	
	/**
	 * Value 128 stands for no digit received.
	 */
	static final char NO_DTMF_CHAR = 128;
	/**
	 * Holds the start time in milliseconds until recorderStopped replaces it with the elapsed
	 * time, e.g. start 1000 and stop 4500 give 3500.
	 */
	long duration = -1;
	char dtmfterm;
	int size;
	boolean noinput = false;
	
	
	Object sid;
	
	public RecorderListener(Object sid) {
		this.dtmfterm = NO_DTMF_CHAR;
		this.size = 0;
		this.sid = sid;
	}
	@Override
	public void recorderStarted() {
		final String methodName = "recorderStarted";
		MRCPContext.TRACER.entry(sid, className, methodName);
		// Resets all fields so the listener can be reused for the next recording.
		duration = System.currentTimeMillis();
		noinput = false;
		dtmfterm = NO_DTMF_CHAR;
		size = 0;
		MRCPContext.TRACER.exit(sid, className, methodName);
		
	}
	@Override
	public void noinput(long timeout) {
		final String methodName = "noinput";
		MRCPContext.TRACER.entry(sid, className, methodName);
		noinput = true;
		size = 0;
		MRCPContext.TRACER.exit(sid, className, methodName);
		
	}
	@Override
	public void dtmfReceived(char dtmfDigit) {
		final String methodName = "dtmfReceived";
		MRCPContext.TRACER.entry(sid, className, methodName);
		dtmfterm = dtmfDigit;
		MRCPContext.TRACER.exit(sid, className, methodName);
	}
	@Override
	public void recorderStopped(long size) {
		final String methodName = "recorderStopped";
		MRCPContext.TRACER.entry(sid, className, methodName); 	
		// Updating under the monitor and then calling notify lets a thread waiting on this
		// listener see the final duration and size.
		synchronized (this) {
			duration = System.currentTimeMillis() - duration;
			this.size = (int) size;
			notify();
		}
		MRCPContext.TRACER.exit(sid, className, methodName);
	}

}
