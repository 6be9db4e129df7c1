/*
 * Stand-in for the listener interface of the voice toolkit's audio plug-in (com.ibm.voicetools.audio),
 * which is not part of this project.
 */
package com.ibm.voicetools.audio;

public interface AudioEventListener {

	/** Playback ended: 0 when played through, -1 on an error. */
	public void onComplete(int returnCode);

	/** The length of the file being played, in seconds. */
	public void updateDuration(double duration);
}
