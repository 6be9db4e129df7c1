/*
 * Exercises RTPMediaModel over loopback UDP. One model plays a generated WAV file to a second
 * model whose processAudio collects what arrives, and raw sockets act as the peer to inspect a
 * DTMF packet and RTP timestamps. A recorder is also checked for its finished WAV header, and each
 * test uses its own fixed port.
 */
package com.ibm.vxi.media.rtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.voice.server.media.codec.Codec;
import com.ibm.voice.server.media.codec.CodecTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class RTPMediaModelTest {

	/**
	 * Writes pcm as a temporary 8 kHz, 16-bit, signed, little-endian mono WAV file whose frame
	 * count is pcm.length / 2.
	 */
	static File wav(byte[] pcm) throws Exception {
		File wav = File.createTempFile("rtpm", ".wav");
		wav.deleteOnExit();
		AudioFormat fmt = new AudioFormat(8000f, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, pcm.length / 2), AudioFileFormat.Type.WAVE, wav);
		return wav;
	}

	@Test(timeout = 10000)
	public void playedWavReachesSecondModelAsG711() throws Exception {
		byte[] pcm = CodecTest.sine(8000);
		File wav = wav(pcm);

		final ByteArrayOutputStream got = new ByteArrayOutputStream();
		final int[] codec = {-1};
		// The overridden processAudio appends each payload and records its codec number while
		// holding got's lock.
		RTPMediaModel receiver = new RTPMediaModel("rtpm.properties") {
			public void processAudio(byte[] data, int offset, int length, int c) {
				synchronized (got) {
					got.write(data, offset, length);
					codec[0] = c;
				}
			}
		};
		receiver.setLocalPort(36502);
		receiver.startReceiving();
		RTPMediaModel sender = new RTPMediaModel("rtpm.properties");
		sender.reInvite("127.0.0.1", 36502);
		sender.startSending();
		sender.startPlayback(wav.getPath());
		// 4000 G.711 bytes are 4000 samples, half of the one-second tone.
		while (got.size() < 4000)
			Thread.sleep(20);
		sender.stopSending();
		receiver.stopReceiving();

		assertEquals(Codec.G711ULAW, codec[0]);
		byte[] back = new byte[8000];
		// Expands the 4000 received bytes to 8000 PCM bytes and compares them sample by sample
		// with the start of the sent tone.
		Codec.getCodec(codec[0]).decompress8to16(got.toByteArray(), 0, 4000, back, 0, back.length);
		assertTrue(CodecTest.snr(pcm, back, 4000) > 30);
	}

	@Test(timeout = 10000)
	public void dtmfKeyIsSentAsRfc2833Event() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(36504)) {
			RTPMediaModel model = new RTPMediaModel("rtpm.properties");
			model.reInvite("127.0.0.1", 36504);
			// The threads that exist before startSending are recorded so the loop below waits only
			// on the sender thread this model creates.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			model.startSending();
			// a key pressed while the sender fetches its first audio is only sent with the next audio: wait until it waits for audio
			for (Thread t : Thread.getAllStackTraces().keySet())
				while (!before.contains(t) && "rtpSenderThread".equals(t.getName()) && t.getState() != Thread.State.WAITING)
					Thread.sleep(20);
			model.sendDTMF(5);
			DatagramPacket p = new DatagramPacket(new byte[200], 200);
			peer.receive(p);
			model.stopSending();
			byte[] b = p.getData();
			// The 16 bytes are the 12-byte RTP header plus the 4-byte telephone-event payload;
			// payload type is the low 7 bits of byte 1.
			assertEquals(16, p.getLength());
			assertEquals(101, b[1] & 0x7f);
			assertEquals(5, b[12]);
			assertTrue((b[13] & 0x80) != 0);
		}
	}

	@Test(timeout = 10000)
	public void audioTimestampsCountSamples() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(36506)) {
			RTPMediaModel model = new RTPMediaModel("rtpm.properties");
			model.reInvite("127.0.0.1", 36506);
			model.startSending();
			model.startPlayback(wav(CodecTest.sine(8000)).getPath());
			DatagramPacket first = new DatagramPacket(new byte[400], 400), second = new DatagramPacket(new byte[400], 400);
			peer.receive(first);
			peer.receive(second);
			model.stopSending();
			// The RTP timestamp sits in bytes 4 through 7, big-endian. With one G.711 byte per
			// sample, the step equals the first packet's payload size: a 160-byte payload gives
			// +160.
			assertEquals(first.getLength() - 12, ByteBuffer.wrap(second.getData(), 4, 4).getInt() - ByteBuffer.wrap(first.getData(), 4, 4).getInt());
		}
	}

	@Test(timeout = 10000)
	public void stoppingTheRecorderAfterTheLastPacketWritesTheWavHeader() throws Exception {
		File wav = File.createTempFile("rtpm", ".wav");
		wav.deleteOnExit();
		RTPMediaRecorder recorder = new RTPMediaRecorder();
		recorder.start(wav.getPath());
		recorder.processAudio(new byte[160], 0, 160, Codec.G711ULAW);
		Thread.sleep(200);
		recorder.stop();
		// One 160-byte mu-law packet decodes to 160 16-bit samples, which is 320 data bytes after
		// a 44-byte header; the loop waits until the header reports them.
		while (wav.length() != 44 + 320 || AudioSystem.getAudioFileFormat(wav).getFrameLength() != 160)
			Thread.sleep(50);
	}
}
