/*
 * Stands in for the speech synthesizer resource of the MRCP v1 speech server: SPEAK (plain text
 * or SSML, single or multipart), STOP and SET-PARAMS. The text goes to Debian's espeak-ng; its
 * 16-bit output is resampled to 8 kHz, coded as G.711 (mu-law PT 0 or A-law PT 8, as the SETUP
 * names) and sent as RTP in 20 ms packets to the caller's address from the SETUP, then
 * SPEAK-COMPLETE follows. A stopped SPEAK gets no SPEAK-COMPLETE (as in MRCP v1).
 */
package mrcpstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * handle queues each SPEAK and wakes run, the single worker thread, with notifyAll on the
 * connection lock. run takes requests in arrival order, marks the head as current and plays it
 * outside the lock. play checks stopCurrent under the lock before each 20 ms packet, so stop cuts
 * playback short within one packet. run sends SPEAK-COMPLETE only when the request was not stopped
 * and the connection is still open.
 */
final class Synthesizer implements Runnable {

	private final MRCPServer.Conn conn;
	private final LinkedList<MRCPServer.Msg> queue = new LinkedList<MRCPServer.Msg>();
	private MRCPServer.Msg current;
	private boolean stopCurrent;
	private int seq = new Random().nextInt(0xffff);
	private long ts = new Random().nextInt();
	private final int ssrc = new Random().nextInt();

	Synthesizer(MRCPServer.Conn conn) {
		this.conn = conn;
	}

	/** Called with the connection lock held. */
	MRCPServer.Msg handle(MRCPServer.Msg req, String method, String id) {
		if (method.equals("SPEAK")) {
			queue.add(req);
			conn.notifyAll();
			return conn.response(id, 200, current == null && queue.size() == 1 ? "IN-PROGRESS" : "PENDING");
		}
		if (method.equals("STOP")) {
			String ids = stop();
			MRCPServer.Msg r = conn.response(id, 200, "COMPLETE");
			return ids.length() > 0 ? r.header("Active-Request-Id-List", ids) : r;
		}
		// Unlike an MRCP server, where the values set apply to later SPEAK requests, this stub
		// accepts SET-PARAMS but stores no parameter.
		if (method.equals("SET-PARAMS"))
			return conn.response(id, 200, "COMPLETE");
		return conn.response(id, 405, "COMPLETE");
	}

	/** Drops queued SPEAKs and cuts the current one short; returns their ids. Lock held. */
	String stop() {
		StringBuilder ids = new StringBuilder();
		if (current != null) {
			stopCurrent = true;
			ids.append(current.start.split(" ")[1]);
		}
		for (MRCPServer.Msg m : queue)
			ids.append(ids.length() > 0 ? "," : "").append(m.start.split(" ")[1]);
		queue.clear();
		return ids.toString();
	}

	public void run() {
		while (true) {
			MRCPServer.Msg speak;
			synchronized (conn) {
				while (conn.open && queue.isEmpty())
					try {
						conn.wait();
					} catch (InterruptedException e) {
						return;
					}
				if (!conn.open)
					return;
				current = speak = queue.removeFirst();
				stopCurrent = false;
			}
			String cause = "000 normal";
			try {
				play(speak);
			} catch (Exception e) {
				cause = "004 error";
			}
			synchronized (conn) {
				if (!stopCurrent && conn.open)
					conn.event(false, new MRCPServer.Msg("SPEAK-COMPLETE " + speak.start.split(" ")[1] + " COMPLETE MRCP/1.0")
							.header("Completion-Cause", cause));
				current = null;
			}
		}
	}

	private void play(MRCPServer.Msg speak) throws IOException, InterruptedException {
		String lang = speak.header("speech-language");
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (String[] part : parts(speak))
			pcm.write(synthesize(part[1], part[0].contains("ssml") || part[1].trim().startsWith("<"), lang));
		byte[] g711 = encode(pcm.toByteArray(), conn.codec == 8);
		long t0 = System.nanoTime();
		for (int off = 0, i = 0; off < g711.length; off += 160, i++) {
			synchronized (conn) {
				if (stopCurrent || !conn.open)
					return;
			}
			long wait = t0 + i * 20000000L - System.nanoTime();
			if (wait > 0)
				Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
			byte[] p = new byte[172];
			p[0] = (byte) 0x80;
			p[1] = (byte) ((i == 0 ? 0x80 : 0) | (conn.codec == 8 ? 8 : 0));
			p[2] = (byte) (seq >> 8);
			p[3] = (byte) seq++;
			for (int k = 0; k < 4; k++) {
				p[4 + k] = (byte) (ts >> (24 - 8 * k));
				p[8 + k] = (byte) (ssrc >> (24 - 8 * k));
			}
			ts += 160;
			int n = Math.min(160, g711.length - off);
			System.arraycopy(g711, off, p, 12, n);
			for (int k = n; k < 160; k++)
				p[12 + k] = (byte) (conn.codec == 8 ? 0xD5 : 0xFF);
			if (conn.synthDest != null)
				conn.rtp.send(new DatagramPacket(p, p.length, conn.synthDest));
		}
	}

	/** The SPEAK body as {content-type, text} parts; multipart bodies as MRCPPlatform builds them. */
	private static List<String[]> parts(MRCPServer.Msg speak) throws IOException {
		List<String[]> l = new ArrayList<String[]>();
		String type = String.valueOf(speak.header("content-type"));
		String body = new String(speak.body, "UTF-8");
		if (!type.startsWith("multipart")) {
			l.add(new String[] { type, body });
			return l;
		}
		String boundary = MRCPServer.params(type).get("boundary").replace("\"", "");
		for (String p : body.split(java.util.regex.Pattern.quote(boundary))) {
			int e = p.indexOf("\n\r\n"), e2 = p.indexOf("\n\n");
			if (e < 0 || (e2 >= 0 && e2 < e))
				e = e2;
			if (p.trim().length() == 0 || e < 0)
				continue;
			MRCPServer.Msg h = MRCPServer.Msg.read(new java.io.ByteArrayInputStream(("X\n" + p.substring(0, e).trim()).getBytes("UTF-8")), false);
			String text = p.substring(p.indexOf('\n', e + 1) + 1);
			byte[] tb = text.getBytes("UTF-8");
			if (h.header("content-length") != null && Integer.parseInt(h.header("content-length")) < tb.length)
				text = new String(tb, 0, Integer.parseInt(h.header("content-length")), "UTF-8");
			l.add(new String[] { String.valueOf(h.header("content-type")), text });
		}
		return l;
	}

	/** Runs espeak-ng; returns 16-bit signed little-endian PCM at 8 kHz. */
	private static byte[] synthesize(String text, boolean ssml, String lang) throws IOException, InterruptedException {
		byte[] wav = espeak(text, ssml, lang == null ? null : lang.toLowerCase());
		if (wav.length <= 44 && lang != null)
			wav = espeak(text, ssml, null);
		if (wav.length <= 44)
			throw new IOException("espeak-ng gave no audio");
		int rate = (wav[24] & 0xff) | (wav[25] & 0xff) << 8 | (wav[26] & 0xff) << 16;
		int n = (wav.length - 44) / 2;
		double step = rate / 8000.0;
		int out = (int) (n / step);
		byte[] r = new byte[out * 2];
		for (int i = 0; i < out; i++) {
			// average over one output sample period: a crude low-pass before decimation
			int a = (int) (i * step), b = Math.max(a + 1, (int) ((i + 1) * step));
			long sum = 0;
			for (int k = a; k < b && k < n; k++)
				sum += (short) ((wav[44 + 2 * k] & 0xff) | wav[45 + 2 * k] << 8);
			int s = (int) (sum / (b - a));
			r[2 * i] = (byte) s;
			r[2 * i + 1] = (byte) (s >> 8);
		}
		return r;
	}

	private static byte[] espeak(String text, boolean ssml, String voice) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add("espeak-ng");
		cmd.add("--stdout");
		cmd.add("--stdin");
		if (ssml)
			cmd.add("-m");
		if (voice != null) {
			cmd.add("-v");
			cmd.add(voice);
		}
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		OutputStream os = p.getOutputStream();
		os.write(text.getBytes("UTF-8"));
		os.close();
		InputStream is = p.getInputStream();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int r; (r = is.read(buf)) > 0;)
			bo.write(buf, 0, r);
		p.waitFor();
		return bo.toByteArray();
	}

	/** G.711 coding of 16-bit little-endian PCM. */
	static byte[] encode(byte[] pcm, boolean alaw) {
		byte[] r = new byte[pcm.length / 2];
		for (int i = 0; i < r.length; i++) {
			int s = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8);
			r[i] = alaw ? alaw(s) : ulaw(s);
		}
		return r;
	}

	private static byte ulaw(int s) {
		int sign = 0;
		if (s < 0) {
			s = -s;
			sign = 0x80;
		}
		s = Math.min(s, 32635) + 0x84;
		int exp = 7;
		for (int m = 0x4000; (s & m) == 0 && exp > 0; exp--, m >>= 1)
			;
		return (byte) ~(sign | exp << 4 | (s >> (exp + 3)) & 0x0f);
	}

	private static byte alaw(int s) {
		int mask = 0xD5;
		if (s < 0) {
			mask = 0x55;
			s = -s - 1;
		}
		int seg = 0;
		for (int e = 0xFF; s > e && seg < 8; seg++, e = e << 1 | 1)
			;
		int a = seg >= 8 ? 0x7F : seg << 4 | (s >> (seg < 2 ? 4 : seg + 3)) & 0x0f;
		return (byte) (a ^ mask);
	}
}
