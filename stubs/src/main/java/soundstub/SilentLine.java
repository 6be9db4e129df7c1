/*
 * Stands in for a line of the machine's sound device (see SoundDevice). As the microphone's capture line
 * (TargetDataLine) a read gives silence and blocks until that much audio would have been captured since the line
 * started (a buffer's worth at most is ready at once); as the speaker's playback line (SourceDataLine) a write
 * blocks while the line's buffer is full, which empties at the pace of real time, and the audio is dropped.
 */
package soundstub;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class SilentLine implements TargetDataLine, SourceDataLine {

	private final DataLine.Info info;
	private final boolean capture;
	private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.5f, -1, 0f, "dB") {};
	private AudioFormat format = SoundDevice.FORMAT;
	private int bufferSize = 8000;
	private boolean open, running;
	private long bytes; // read or written
	private long due; // System.nanoTime() when the audio read or written so far is captured or played

	SilentLine(DataLine.Info info) {
		this.info = info;
		capture = info.getLineClass() == TargetDataLine.class;
	}

	public int read(byte[] b, int off, int len) {
		Arrays.fill(b, off, off + len, (byte) 0);
		return pace(len);
	}

	public int write(byte[] b, int off, int len) {
		return pace(len);
	}

	private int pace(int len) {
		len -= len % format.getFrameSize();
		long now = System.nanoTime(), buffer = nanos(bufferSize), wait;
		synchronized (this) {
			due = Math.max(due, capture ? now - buffer : now) + nanos(len);
			bytes += len;
			wait = (capture ? due : due - buffer) - now;
		}
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return len;
	}

	private long nanos(long n) {
		return (long) (n * 1e9 / format.getFrameSize() / format.getFrameRate());
	}

	public synchronized int available() {
		long ready = (long) ((System.nanoTime() - due) * 1e-9 * format.getFrameRate()) * format.getFrameSize();
		return (int) Math.max(0, Math.min(bufferSize, capture ? ready : bufferSize + ready));
	}

	public void drain() {
	}

	public synchronized void flush() {
		due = System.nanoTime();
	}

	public synchronized void start() {
		running = true;
		due = Math.max(due, System.nanoTime());
	}

	public synchronized void stop() {
		running = false;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isActive() {
		return running;
	}

	public AudioFormat getFormat() {
		return format;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public synchronized int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition() {
		return bytes / format.getFrameSize();
	}

	public synchronized long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public synchronized void open(AudioFormat format, int bufferSize) {
		if (open)
			return;
		this.format = format;
		if (bufferSize > 0)
			this.bufferSize = bufferSize;
		open = true;
	}

	public void open(AudioFormat format) {
		open(format, bufferSize);
	}

	public void open() {
		open(format, bufferSize);
	}

	public synchronized void close() {
		open = false;
		running = false;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public Line.Info getLineInfo() {
		return info;
	}

	public Control[] getControls() {
		return new Control[] { gain };
	}

	public boolean isControlSupported(Control.Type control) {
		return control == gain.getType();
	}

	public Control getControl(Control.Type control) {
		if (!isControlSupported(control))
			throw new IllegalArgumentException("no control " + control);
		return gain;
	}

	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
