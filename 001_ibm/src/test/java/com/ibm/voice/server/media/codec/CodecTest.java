/*
 * Checks the G.711 codecs by compressing a 440 Hz test tone to one byte per sample, expanding it
 * back and requiring a minimum signal-to-noise ratio. snr and sine are public static so the RTP
 * tests can reuse them.
 */
package com.ibm.voice.server.media.codec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodecTest {

	/** signal-to-noise ratio in dB of 16-bit little-endian b against a */
	public static double snr(byte[] a, byte[] b, int samples) {
		double sig = 0, err = 0;
		for (int i = 0; i < samples; i++) {
			// Rebuilds each little-endian sample; the short cast restores the sign, so the bytes
			// 0x00, 0x80 give -32768.
			int x = (short) ((a[2 * i + 1] << 8) | (a[2 * i] & 0xff));
			int y = (short) ((b[2 * i + 1] << 8) | (b[2 * i] & 0xff));
			sig += (double) x * x;
			err += (double) (x - y) * (x - y);
		}
		// Clamping err to at least 1 keeps a perfect round trip from dividing by zero. For
		// example, sig 1e10 with err 1e6 gives 40 dB.
		return 10 * Math.log10(sig / Math.max(err, 1));
	}

	public static byte[] sine(int samples) {
		return sine(samples, 8000);
	}

	public static byte[] sine(int samples, int amplitude) {
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			// At 8000 samples per second a 440 Hz tone repeats about every 18.2 samples; the low
			// byte is stored first.
			short v = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	@Test
	public void g711RoundTripKeepsTheSignalOnThisMachine() {
		byte[] pcm = sine(800);
		for (int type : Codec.PAYLOAD_TYPES) {
			byte[] g711 = new byte[800];
			byte[] back = new byte[1600];
			Codec c = Codec.getCodec(type);
			c.compress16to8(pcm, 0, pcm.length, g711, 0, g711.length);
			c.decompress8to16(g711, 0, g711.length, back, 0, back.length);
			assertTrue("payload " + type, snr(pcm, back, 800) > 30);
		}
	}

	@Test
	public void quietAndFullScaleNegativeSamplesSurvive() {
		// quiet A-law audio keeps its low bits; small negatives stay near zero
		byte[] pcm = sine(800, 200);
		byte[] g711 = new byte[800], back = new byte[1600];
		Codec c = Codec.getCodec(Codec.G711ALAW);
		c.compress16to8(pcm, 0, pcm.length, g711, 0, g711.length);
		c.decompress8to16(g711, 0, g711.length, back, 0, back.length);
		assertTrue(snr(pcm, back, 800) > 20);
		// the most negative 16-bit sample stays loud in mu-law
		byte[] min = {0x00, (byte) 0x80}, g = new byte[1], out = new byte[2];
		c = Codec.getCodec(Codec.G711ULAW);
		c.compress16to8(min, 0, 2, g, 0, 1);
		c.decompress8to16(g, 0, 1, out, 0, 2);
		assertTrue((short) ((out[1] << 8) | (out[0] & 0xff)) < -30000);
	}
}
