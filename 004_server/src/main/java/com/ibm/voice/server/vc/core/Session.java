/*
 * Declares the contract for a speech session. It covers setting up a recognizer and a synthesizer
 * with a codec and timeout, sending a Message to a service code, registering SessionListener
 * callbacks per component, and tearing down or closing. SessionFactory creates the instances.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.common.message.Message;

import java.net.URI;

public interface Session {

	int SYNTH = 0;
	int RECOG = 1;

	String getId();

	URI getRecoMediaSinkURI();

	Message setupRecognizer(String audioinuri, int codec, int timeout)
		throws SessionException;

	Message setupSynthesizer(String audiooutputuri, int codec, int timeout)
		throws SessionException;

	void close();

	Message teardown(int timeout)
		throws SessionException;

	Message send(int srvc, Message message)
		throws SessionException;

	void addEventListener(int component, SessionListener listener);

	void removeEventListener(int component, SessionListener listener);

} // interface Session
