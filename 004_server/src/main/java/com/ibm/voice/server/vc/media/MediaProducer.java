package com.ibm.voice.server.vc.media;

/**
 * Extend this interface and implement this in the appropriate media objects for
 * sending to the output streams.
 *
 */
public interface MediaProducer {
	int send();
}
