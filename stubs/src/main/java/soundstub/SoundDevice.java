/*
 * Stands in for the machine's sound device (microphone and speaker) behind javax.sound.sampled, where the machine
 * has none: a mixer offered through the API's service provider mechanism
 * (META-INF/services/javax.sound.sampled.spi.MixerProvider) with a capture line and a playback line (SilentLine)
 * for the format the phones use, 8 kHz, 16 bit, mono, little-endian. It offers a line only where no other mixer
 * of the machine has one for that request. In the Eclipse host it is on the boot class path (eclipse/run.sh),
 * as the JDK does not see a bundle's service files.
 */
package soundstub;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider {

	static final AudioFormat FORMAT = new AudioFormat(8000f, 16, 1, true, false);
	static final Mixer.Info INFO = new Mixer.Info("Sound device stand-in", "voice platform stubs",
			"silence in, audio out dropped, at the pace of real time", "1.0") {};
	static final DataLine.Info CAPTURE = new DataLine.Info(TargetDataLine.class, FORMAT);
	static final DataLine.Info PLAYBACK = new DataLine.Info(SourceDataLine.class, FORMAT);

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException("not a mixer of the sound device stand-in: " + info);
		return new Device();
	}

	static class Device implements Mixer {

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { PLAYBACK };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[] { CAPTURE };
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return info.matches(PLAYBACK) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return info.matches(CAPTURE) ? getTargetLineInfo() : new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			if (!info.matches(PLAYBACK) && !info.matches(CAPTURE))
				return false;
			// a line of the machine's own goes first
			for (Mixer.Info m : AudioSystem.getMixerInfo())
				if (!m.getName().equals(INFO.getName()) && AudioSystem.getMixer(m).isLineSupported(info))
					return false;
			return true;
		}

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info))
				throw new IllegalArgumentException("no line of the sound device stand-in for " + info);
			return new SilentLine(info.matches(CAPTURE) ? CAPTURE : PLAYBACK);
		}

		public int getMaxLines(Line.Info info) {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("no synchronization");
		}

		public void unsynchronize(Line[] lines) {
			throw new IllegalArgumentException("no synchronization");
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public void open() {
		}

		public void close() {
		}

		public boolean isOpen() {
			return true;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("no control " + control);
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}
}
