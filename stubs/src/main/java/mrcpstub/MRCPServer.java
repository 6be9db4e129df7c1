/*
 * Stands in for the MRCP v1 speech server (RTSP control, RFC 4463) that the voice server's MRCP
 * client (RTSPSession / MRCPPlatform) reaches at the settings com.ibm.voice.server.vc.mrcpuri.tts
 * and .asr. It answers RTSP SETUP / ANNOUNCE / TEARDOWN for .../synthesizer and .../recognizer on
 * one TCP connection per client session, carries the MRCP requests, responses and events in
 * ANNOUNCE bodies, and owns one RTP socket per connection (TTS audio goes out of it, the caller's
 * audio and RFC 2833 digits come into it). Speech: Synthesizer (espeak-ng); DTMF: Recognizer.
 *
 * Start: java -cp stubs/target/classes mrcpstub.MRCPServer [port]
 * (port default: that of -Dcom.ibm.voice.server.vc.mrcpuri.tts, else 554)
 */
package mrcpstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

public class MRCPServer implements Runnable {

	private final ServerSocket server;
	private final String recoPath;
	private int sessions;

	public MRCPServer(int port) throws IOException {
		server = new ServerSocket(port);
		String asr = System.getProperty("com.ibm.voice.server.vc.mrcpuri.asr");
		recoPath = asr == null ? "/media/recognizer" : URI.create(asr).getPath();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		try {
			while (true) {
				Socket s = server.accept();
				new Thread(new Conn(s, "S" + (++sessions) + Long.toHexString(System.nanoTime() & 0xffffff)), "mrcpstub-" + sessions).start();
			}
		} catch (IOException e) {
			// server closed
		}
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		int port = 554;
		String tts = System.getProperty("com.ibm.voice.server.vc.mrcpuri.tts");
		if (args.length > 0)
			port = Integer.parseInt(args[0]);
		else if (tts != null && URI.create(tts).getPort() != -1)
			port = URI.create(tts).getPort();
		MRCPServer s = new MRCPServer(port);
		System.out.println("MRCP v1 stand-in listening on RTSP port " + s.getPort());
		s.run();
	}

	/** A text message: start line, headers (lower-case names) and body. */
	static final class Msg {
		String start;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body;

		Msg(String start) {
			this.start = start;
		}

		String header(String name) {
			return headers.get(name);
		}

		Msg header(String name, Object value) {
			headers.put(name.toLowerCase(), String.valueOf(value));
			return this;
		}

		Msg body(String type, byte[] b) {
			header("Content-Type", type).header("Content-Length", b.length);
			body = b;
			return this;
		}

		byte[] bytes() {
			StringBuilder sb = new StringBuilder(start).append("\r\n");
			for (Map.Entry<String, String> e : headers.entrySet())
				sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			sb.append("\r\n");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				bo.write(sb.toString().getBytes("UTF-8"));
				if (body != null)
					bo.write(body);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return bo.toByteArray();
		}

		/** Reads one message; null at end of stream. Without content-length the body is the rest. */
		static Msg read(InputStream in, boolean restIsBody) throws IOException {
			String line;
			do {
				line = readLine(in);
				if (line == null)
					return null;
			} while (line.length() == 0);
			Msg m = new Msg(line);
			while ((line = readLine(in)) != null && line.length() > 0) {
				int c = line.indexOf(':');
				if (c > 0)
					m.headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
			}
			String cl = m.header("content-length");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int n = cl != null ? Integer.parseInt(cl.trim()) : restIsBody ? Integer.MAX_VALUE : 0;
			byte[] buf = new byte[4096];
			for (int r; n > 0 && (r = in.read(buf, 0, Math.min(n, buf.length))) > 0; n -= r)
				bo.write(buf, 0, r);
			m.body = bo.toByteArray();
			return m;
		}

		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1 && b != '\n')
				if (b != '\r')
					bo.write(b);
			if (b == -1 && bo.size() == 0)
				return null;
			return bo.toString("UTF-8");
		}
	}

	/** One client connection = one RTSP session. All state changes and writes hold this object's lock. */
	final class Conn implements Runnable {
		final Socket sock;
		final OutputStream out;
		final DatagramSocket rtp;
		final String session;
		final Synthesizer synth;
		final Recognizer reco;
		InetSocketAddress synthDest;
		int codec = 0;
		int dtmfPT = 101;
		boolean open = true;
		private int cseq;
		private String synthURI = "rtsp://localhost/media/synthesizer", recoURI = "rtsp://localhost/media/recognizer";

		Conn(Socket s, String session) throws IOException {
			sock = s;
			out = s.getOutputStream();
			rtp = new DatagramSocket();
			this.session = session;
			synth = new Synthesizer(this);
			reco = new Recognizer(this);
		}

		public void run() {
			new Thread(reco, "mrcpstub-rtp-" + session).start();
			new Thread(synth, "mrcpstub-tts-" + session).start();
			try {
				InputStream in = sock.getInputStream();
				Msg req;
				while ((req = Msg.read(in, false)) != null)
					handle(req);
			} catch (IOException e) {
				// connection dropped
			} finally {
				synchronized (this) {
					open = false;
					notifyAll();
				}
				rtp.close();
				try {
					sock.close();
				} catch (IOException e) {
				}
			}
		}

		private synchronized void handle(Msg req) throws IOException {
			String[] sl = req.start.split(" ");
			String uri = sl.length > 1 ? sl[1] : "";
			boolean isReco = uri.endsWith(recoPath) || uri.contains(recoPath + "/");
			Msg rsp = new Msg("RTSP/1.0 200 OK").header("CSeq", req.header("cseq")).header("Session", session);
			if (sl[0].equals("SETUP")) {
				Map<String, String> t = params(req.header("transport"));
				if (isReco)
					recoURI = uri;
				else {
					synthURI = uri;
					String dest = t.get("destination");
					if (req.body.length > 0)
						readSDP(new String(req.body, "UTF-8"));
					if (dest != null && !dest.equals("null") && t.get("client_port") != null)
						synthDest = new InetSocketAddress(InetAddress.getByName(dest), Integer.parseInt(t.get("client_port").split("-")[0]));
				}
				rsp.header("Transport", "rtp/avp;unicast;client_port=" + t.get("client_port") + ";server_port=" + rtp.getLocalPort()
						+ ";destination=" + sock.getLocalAddress().getHostAddress());
			} else if (sl[0].equals("ANNOUNCE")) {
				Msg mrcp = Msg.read(new ByteArrayInputStream(req.body), true);
				String[] ml = mrcp.start.split(" ");
				Msg r = isReco ? reco.handle(mrcp, ml[0], ml[1]) : synth.handle(mrcp, ml[0], ml[1]);
				rsp.body("application/mrcp", r.bytes());
			} else if (sl[0].equals("TEARDOWN")) {
				if (isReco)
					reco.stop();
				else
					synth.stop();
			} else {
				rsp.start = "RTSP/1.0 405 Method Not Allowed";
			}
			out.write(rsp.bytes());
			out.flush();
		}

		private void readSDP(String sdp) {
			for (String l : sdp.split("\r?\n")) {
				if (l.startsWith("m=audio")) {
					String[] f = l.split(" +");
					if (f.length > 3)
						codec = Integer.parseInt(f[3]);
				} else if (l.startsWith("a=rtpmap:") && l.contains("telephone-event")) {
					dtmfPT = Integer.parseInt(l.substring(9, l.indexOf(' ')));
				}
			}
		}

		/** MRCP response: MRCP/1.0 id status state. */
		Msg response(String id, int status, String state) {
			return new Msg("MRCP/1.0 " + id + " " + status + " " + state);
		}

		/** Sends an MRCP event to the client inside an RTSP ANNOUNCE. Caller holds the lock. */
		void event(boolean fromReco, Msg ev) {
			Msg a = new Msg("ANNOUNCE " + (fromReco ? recoURI : synthURI) + " RTSP/1.0").header("CSeq", ++cseq).header("Session", session);
			a.body("application/mrcp", ev.bytes());
			try {
				out.write(a.bytes());
				out.flush();
			} catch (IOException e) {
				open = false;
			}
		}
	}

	static Map<String, String> params(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s != null)
			for (String p : s.split(";")) {
				int e = p.indexOf('=');
				m.put((e < 0 ? p : p.substring(0, e)).trim(), e < 0 ? "" : p.substring(e + 1).trim());
			}
		return m;
	}
}
