/*
 * Stand-in for the audio player of the voice toolkit's audio plug-in (com.ibm.voicetools.audio), which is
 * not part of this project: plays a WAV file through javax.sound.sampled on a thread of its own.
 */
package com.ibm.voicetools.audio;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class AudioPlayback {

	private AudioEventListener listener;
	private String targetFile;
	private Clip clip;

	public AudioPlayback(AudioEventListener listener) {
		this.listener = listener;
	}

	public void setTargetFile(String path) {
		targetFile = path;
	}

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				play();
			}
		}, "AudioPlayback").start();
	}

	public synchronized void stop() {
		if (clip != null) {
			clip.stop();
			clip.close();
			clip = null;
		}
	}

	private void play() {
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(new File(targetFile));
			final Clip c = AudioSystem.getClip();
			c.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP) {
					c.close();
					listener.onComplete(0);
				}
			});
			c.open(in);
			synchronized (this) {
				clip = c;
			}
			listener.updateDuration(c.getMicrosecondLength() / 1000000.0);
			c.start();
		} catch (Exception e) {
			listener.onComplete(-1);
		}
	}
}
