/*
 * Receives a play request's id once its stream ends or a read fails.
 */
package com.ibm.voice.server.vc.media;

public interface RTPPlayerListener {
	public void audioOutputComplete(long id);
}
