package com.ibm.voice.server.vc;

import com.ibm.vxi.vxmlev.BrowserEventListener;

/**
 This is a notification that is expected to be implemented by a voice application
 running in a voice container. 
 Input to a voice application from the VRU is carved into turns.
 A given turn will be active only if a recognition grammar is defined. 
 Once an output (TTS and/or audio) turn is rendered by the VCS, 
 server sends TurnOutputEvent envelope to voice application. 
 Once the recognition starts and some input is obtained from user, 
 it is packaged into a notification event TurnInputEvent and sent to application.
 */
public interface ApplicationEventListener extends BrowserEventListener {
	/**
	 Called after output for first turn in the VRU is rendered
	 and during subsequent turns in the dialog.
	 */
	public void output(TurnOutputEvent event);

	/**
	 Called after first turn in VRU gets recognized and it subsequently carries
	 on with the dialog and event notification occurs when any recognition is 
	 performed successfully.
	 */
	public void input(TurnInputEvent event);

	/**
	 Called whenever a process explicitly demands for logging something into the logging streams.
	 This can be used by application to trace/log any significant system events.
	 */
    public void log(LogEvent event);
}
