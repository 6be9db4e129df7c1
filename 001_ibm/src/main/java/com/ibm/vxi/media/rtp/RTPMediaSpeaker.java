/*
 * Decodes received RTP audio to 16-bit PCM and plays it on a Java Sound speaker line. processAudio
 * decodes each payload with the codec chosen by its RTP codec number and puts the PCM buffer on a
 * queue. A background RTPSpeakerThread takes buffers from the queue and writes them to the line.
 * start creates a new thread only if none exists or the current one is terminating, and stop only
 * signals the thread to end.
 */
package com.ibm.vxi.media.rtp;

import com.ibm.voice.server.media.codec.Codec;
import com.ibm.vxi.utils.BlockingQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class RTPMediaSpeaker
{
	private BlockingQueue queue = new BlockingQueue();

	/**
	 * Format of the decoded audio played on the speaker.
	 */
	private AudioFormat speakerFormat = new AudioFormat(
			AudioFormat.Encoding.PCM_SIGNED,
			8000f,
			16,
			1,
			2,
			8000f,
			false);

	/**
	 * Opened once and then kept open; it stays null if opening fails, so the thread tries again
	 * before each write.
	 */
	private SourceDataLine speakerLine = null;

	private RTPSpeakerThread thread = null;


	/**
	 * Constructor for MediaSpeaker
	 */
	public RTPMediaSpeaker()
	{		
		// preopen line
		try
		{
			initSpeakerLine();
		}
		catch (Exception e)
		{
			System.out.println(
					new StringBuffer(
						"Fatal error! RTPSpeaker encountered error opening data line, reason = ").
						append(e.getMessage()).toString());
			e.printStackTrace();			
		}
	}

	/**
	 * Method start.
	 */
	public void start()
	{
		boolean isAlive = false;
		// A terminating thread cannot be restarted, so a fresh one replaces it; a thread still
		// running is left as it is.
		if (thread != null && thread.isTerminating())
		{
			thread.terminate();
			isAlive = true; // this will force a thread recreate
		}

		if (thread == null || isAlive)
		{
			thread = new RTPSpeakerThread(this, "rtpSpeakerThread");
			thread.start();
		}
	}

	/**
	 * Method stop.
	 */
	public void stop()
	{
		if (thread != null)
		{
			// The line stays open, so a later start can reuse it.
			thread.terminate();
		}
	}

	/**
	 * Method isActive.
	 */
	public boolean isActive()
	{
		boolean active = false;

		if (thread != null && !thread.isTerminating())
		{
			active = true;
		}

		return active;
	}

	/**
	 * Decodes the audio data and queues it for playback.
	 * 
	 * @return the value returned by the codec's decompression
	 */
	public int processAudio(byte[] data, int startIndex, int noOfBytes, int rtpCodec)
	{
		int dataSize = noOfBytes;

		// notice that the audio data is decoded as 16bit/1sample. So
		// the size of the output buffer has to be twice
		// the number of input audio bytes
		byte[] pcmData = new byte[dataSize * 2];			
		
		Codec codec = Codec.getCodec(rtpCodec);
		// Each 8-bit sample becomes two bytes, so 160 payload bytes fill a 320-byte buffer. The
		// whole buffer is queued whatever size the codec returns.
		int size = codec.decompress8to16(data, startIndex, dataSize, pcmData, 0, pcmData.length);

		queue.addElement(pcmData);
		
		return size;
	}

	/**
	 * Shared by all speakers, so Class.forName runs at most once.
	 */
	static Class speakerLineClass;
	
	private void initSpeakerLine() throws LineUnavailableException
	{
		if (speakerLine != null)
			return;

		Class lineClass = speakerLineClass;
		if (lineClass == null) {
		    try {
			lineClass = Class.forName("javax.sound.sampled.SourceDataLine");
		    } catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		    }
		    speakerLineClass = lineClass;
		}
		
		speakerLine =
			(SourceDataLine) AudioSystem.getLine(new DataLine.Info(lineClass, speakerFormat));

		// The line is opened with its own default buffer size, and its gain is set to the maximum
		// before it starts.
		speakerLine.open(speakerFormat, speakerLine.getBufferSize());
		FloatControl gainControl =
			(FloatControl) speakerLine.getControl(FloatControl.Type.MASTER_GAIN);
		gainControl.setValue(gainControl.getMaximum());
		speakerLine.start();
	}

	/**
	 * The Speaker Thread
	 */
	static class RTPSpeakerThread extends Thread
	{
		private volatile boolean doTerminate;
		private boolean terminated;
		final RTPMediaSpeaker speaker;

		public RTPSpeakerThread(RTPMediaSpeaker speaker, String threadName)
		{
			super(threadName);
			this.speaker = speaker;
			doTerminate = false;
			terminated = false;
		}

		public void run()
		{
			byte[] rtpData = (byte[]) null;
			while (!doTerminate)
			{
				try
				{
					// Opening the line here retries an open that failed in the constructor. Any
					// exception is logged and the loop goes on.
					rtpData = (byte[]) speaker.queue.firstElement();
					speaker.initSpeakerLine();

					speaker.speakerLine.write(rtpData, 0, rtpData.length);
				}
				catch (Exception e)
				{
					System.out.println(
						new StringBuffer(
							"Warning! RTPSpeaker encountered error processing audio data, reason = ").
							append(e.getMessage()).toString());
					e.printStackTrace();
				}
			}
			// Buffers still queued when the loop ends are discarded.
			speaker.queue.clear();
			terminated = true;
		}

		public synchronized void terminate()
		{
			// doTerminate is volatile, so the loop sees it without locking, but it is only checked
			// between buffers.
			doTerminate = true;
			notifyAll();
		}

		/**
		 * Method isTerminating.
		 */
		public synchronized boolean isTerminating()
		{
			return doTerminate || terminated ? true : false;
		}

		public synchronized void waitFor()
		{
			// Joins only if run has not yet set terminated.
			if (!terminated)
			{
				try
				{
					join();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
