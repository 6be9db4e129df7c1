/*
 * Stands in for the speech recognizer resource of the MRCP v1 speech server, for DTMF only:
 * DEFINE-GRAMMAR (inline SRGS XML, or a URI: builtin:dtmf/..., http:, file:), RECOGNIZE,
 * RECOGNITION-START-TIMERS, STOP and SET-PARAMS. It reads the RTP arriving at the connection's
 * port, takes RFC 2833 telephone events as digits, matches them against the active DTMF grammars
 * and answers RECOGNITION-COMPLETE with an NLSML result (success, no-match or no-input-timeout).
 * Speech audio without digits (energy detection only; there is no speech recogniser) ends as
 * no-match.
 */
package mrcpstub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Two threads share this state under the connection's lock. handle serves requests, while run
 * waits for RTP with a 20 ms socket timeout, so it also wakes to check the single deadline that
 * carries the no-input, inter-digit, term and speech-complete timeouts. RECOGNIZE resets the
 * per-recognition fields and records the active grammar ids. Each new telephone event goes through
 * digit, which asks match whether the keys so far are complete, can still grow, or neither, and
 * then either completes at once or sets the deadline. Grammar matches by walking the SRGS DOM with
 * continuations, trying every one-of item and every allowed repeat count. complete builds the
 * NLSML result, clears recoId and sends the event.
 */
final class Recognizer implements Runnable {

	private final MRCPServer.Conn conn;
	private final Map<String, Grammar> grammars = new HashMap<String, Grammar>();
	private boolean quoted;
	// the recognition in progress
	private String recoId;
	private List<String> active;
	private long noInput, interDigit, termTimeout, completeTimeout;
	private char termChar;
	private StringBuilder digits;
	private boolean inputStarted;
	private long deadline;
	private boolean deadlineMatches;
	private int loud;
	private long lastEventTs = -1;

	Recognizer(MRCPServer.Conn conn) {
		this.conn = conn;
	}

	/** Called with the connection lock held. */
	MRCPServer.Msg handle(MRCPServer.Msg req, String method, String id) {
		if (method.equals("DEFINE-GRAMMAR"))
			return defineGrammar(req, id);
		if (method.equals("RECOGNIZE")) {
			if (recoId != null)
				return conn.response(id, 402, "COMPLETE");
			recoId = id;
			active = new ArrayList<String>();
			for (String l : new String(req.body).split("\\s+"))
				if (l.length() > 0)
					active.add(l.startsWith("session:") ? l.substring(8) : l);
			noInput = num(req.header("no-input-timeout"), 10000);
			interDigit = num(req.header("dtmf-interdigit-timeout"), 5000);
			termTimeout = num(req.header("dtmf-term-timeout"), 0);
			completeTimeout = num(req.header("speech-complete-timeout"), 500);
			String tc = req.header("dtmf-term-char");
			termChar = tc != null && tc.length() == 1 ? tc.charAt(0) : '\0';
			digits = new StringBuilder();
			inputStarted = false;
			loud = 0;
			deadline = 0;
			MRCPServer.Msg r = conn.response(id, 200, "IN-PROGRESS");
			if (!"false".equalsIgnoreCase(req.header("recognizer-start-timers")))
				startTimers();
			return r;
		}
		if (method.equals("RECOGNITION-START-TIMERS")) {
			if (recoId != null)
				startTimers();
			return conn.response(id, 200, "COMPLETE");
		}
		if (method.equals("STOP")) {
			MRCPServer.Msg r = conn.response(id, 200, "COMPLETE");
			if (recoId != null)
				r.header("Active-Request-Id-List", recoId);
			stop();
			return r;
		}
		// Unlike an MRCP server, where SET-PARAMS sets session defaults for later requests, this
		// stub stores no parameters and keeps only the quoted-result flag. Each RECOGNIZE takes
		// its timeouts from its own headers, or from the fixed defaults above.
		if (method.equals("SET-PARAMS")) {
			String v = req.header("vendor-specific-parameters");
			if (v != null && v.contains("x-ibm-si-quoted"))
				quoted = true;
			return conn.response(id, 200, "COMPLETE");
		}
		// Other methods get 405 here, including GET-PARAMS, which an MRCP recognizer supports.
		return conn.response(id, 405, "COMPLETE");
	}

	void stop() {
		recoId = null;
	}

	private void startTimers() {
		if (!inputStarted && noInput > 0)
			setDeadline(noInput, false);
	}

	private void setDeadline(long ms, boolean matches) {
		deadline = System.currentTimeMillis() + ms;
		deadlineMatches = matches;
	}

	private static long num(String v, long dflt) {
		try {
			return Long.parseLong(v.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private MRCPServer.Msg defineGrammar(MRCPServer.Msg req, String id) {
		String type = String.valueOf(req.header("content-type"));
		String uri = req.header("content-location");
		try {
			Grammar g;
			if (type.startsWith("text/uri-list") || req.body.length == 0) {
				if (req.body.length > 0)
					uri = new String(req.body, "UTF-8").trim().split("\\s+")[0];
				String base = req.header("content-base");
				if (base != null && !base.equals("null") && !uri.startsWith("builtin:"))
					uri = URI.create(base).resolve(uri).toString();
				g = load(uri, num(req.header("fetch-timeout"), 10000));
				if (g == null) {
					return conn.response(id, 407, "COMPLETE").header("Completion-Cause", "009 uri-failure")
							.header("Failed-Uri-Cause", "fetch error:code=-1:uri=" + uri);
				}
			} else {
				g = Grammar.parse(req.body, type, null);
			}
			if (req.header("content-id") != null)
				grammars.put(req.header("content-id"), g);
			return conn.response(id, 200, "COMPLETE").header("Completion-Cause", "000 success");
		} catch (Exception e) {
			return conn.response(id, 407, "COMPLETE").header("Completion-Cause", "005 grammar-compilation-failure");
		}
	}

	private static Grammar load(String uri, long timeout) throws Exception {
		if (uri.startsWith("builtin:"))
			return Grammar.builtin(uri);
		int hash = uri.indexOf('#');
		byte[] data;
		String type;
		try {
			URLConnection c = URI.create(hash < 0 ? uri : uri.substring(0, hash)).toURL().openConnection();
			c.setConnectTimeout((int) timeout);
			c.setReadTimeout((int) timeout);
			InputStream in = c.getInputStream();
			data = in.readAllBytes();
			in.close();
			type = String.valueOf(c.getContentType());
		} catch (Exception e) {
			return null;
		}
		return Grammar.parse(data, type, hash < 0 ? null : uri.substring(hash + 1));
	}

	/** RTP receive loop; also runs the timers. */
	public void run() {
		byte[] buf = new byte[2048];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		try {
			conn.rtp.setSoTimeout(20);
		} catch (Exception e) {
			return;
		}
		while (!conn.rtp.isClosed()) {
			try {
				p.setLength(buf.length);
				conn.rtp.receive(p);
				synchronized (conn) {
					packet(buf, p.getLength());
				}
			} catch (SocketTimeoutException e) {
				// tick
			} catch (Exception e) {
				if (conn.rtp.isClosed())
					return;
			}
			synchronized (conn) {
				if (recoId != null && deadline != 0 && System.currentTimeMillis() >= deadline) {
					if (!inputStarted)
						complete("002 no-input-timeout", null);
					else
						complete(deadlineMatches ? "000 success" : "001 no-match", digits.toString());
				}
			}
		}
	}

	private void packet(byte[] b, int len) {
		if (len < 12 || (b[0] & 0xc0) != 0x80)
			return;
		int pt = b[1] & 0x7f;
		int off = 12 + 4 * (b[0] & 0x0f);
		if (pt == conn.dtmfPT && len >= off + 4) {
			loud = 0;
			long ts = ((b[4] & 0xffL) << 24) | ((b[5] & 0xff) << 16) | ((b[6] & 0xff) << 8) | (b[7] & 0xff);
			if (ts == lastEventTs)
				return;
			lastEventTs = ts;
			int ev = b[off] & 0xff;
			if (ev < 16 && recoId != null)
				digit("0123456789*#ABCD".charAt(ev));
		} else if ((pt == 0 || pt == 8) && recoId != null && digits.length() == 0) {
			long sum = 0;
			for (int i = off; i < len; i++)
				sum += Math.abs(pt == 0 ? ulaw(b[i]) : alaw(b[i]));
			if (len > off && sum / (len - off) > 1000) {
				if (++loud >= 10) { // 200 ms of loud audio
					started();
					setDeadline(completeTimeout, false);
				}
			} else if (!inputStarted) {
				loud = 0;
			}
		}
	}

	private void started() {
		if (!inputStarted) {
			inputStarted = true;
			deadline = 0;
			conn.event(true, new MRCPServer.Msg("START-OF-SPEECH " + recoId + " IN-PROGRESS MRCP/1.0"));
		}
	}

	private void digit(char d) {
		started();
		String s = digits.toString() + d;
		boolean[] r = match(s, null);
		if (d == termChar && !r[0] && !r[1]) {
			complete(match(digits.toString(), null)[0] ? "000 success" : "001 no-match", digits.toString());
			return;
		}
		digits.append(d);
		if (r[0] && !r[1]) {
			if (termTimeout > 0)
				setDeadline(termTimeout, true);
			else
				complete("000 success", s);
		} else if (r[1]) {
			setDeadline(interDigit, r[0]);
		} else {
			complete("001 no-match", s);
		}
	}

	/** {complete, more}; value[0] gets "grammarId\nexpression" of the first complete match. */
	private boolean[] match(String s, String[] value) {
		boolean[] r = new boolean[2];
		for (String id : active) {
			Grammar g = grammars.get(id);
			if (g == null)
				continue;
			String[] v = new String[1];
			boolean[] gr = g.match(s, v);
			if (gr[0] && !r[0] && value != null)
				value[0] = id + "\n" + v[0];
			r[0] |= gr[0];
			r[1] |= gr[1];
		}
		return r;
	}

	private void complete(String cause, String keys) {
		MRCPServer.Msg ev = new MRCPServer.Msg("RECOGNITION-COMPLETE " + recoId + " COMPLETE MRCP/1.0").header("Completion-Cause", cause);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n<result");
		if (quoted)
			x.append(" x-model=\"builtin:x-ibm-si-quoted\"");
		String[] v = new String[1];
		if (cause.startsWith("000") && match(keys, v)[0]) {
			String gid = "session:" + v[0].substring(0, v[0].indexOf('\n'));
			String expr = v[0].substring(v[0].indexOf('\n') + 1);
			if (!quoted && expr.startsWith("\"") && expr.endsWith("\""))
				expr = expr.substring(1, expr.length() - 1);
			x.append(" grammar=\"").append(gid).append("\">\n <interpretation grammar=\"").append(gid).append("\" confidence=\"100\">\n");
			x.append("  <input mode=\"dtmf\" confidence=\"100\">").append(esc(keys.replaceAll("(.)(?=.)", "$1 "))).append("</input>\n");
			x.append("  <instance>").append(esc(expr)).append("</instance>\n");
		} else {
			if (cause.startsWith("000"))
				ev.header("Completion-Cause", "001 no-match");
			x.append(">\n <interpretation confidence=\"0\">\n  <input").append(keys != null && keys.length() > 0 ? " mode=\"dtmf\">" : ">").append(cause.startsWith("002") ? "<noinput/>" : "<nomatch/>")
					.append("</input>\n");
		}
		x.append(" </interpretation>\n</result>\n");
		try {
			ev.body("application/x-nlsml", x.toString().getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		recoId = null;
		conn.event(true, ev);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static int ulaw(byte b) {
		int u = ~b & 0xff;
		int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}

	private static int alaw(byte b) {
		int a = (b ^ 0x55) & 0xff;
		int t = (a & 0x0f) << 4, seg = (a & 0x70) >> 4;
		t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
		return (a & 0x80) != 0 ? t : -t;
	}

	/** A DTMF grammar: an SRGS XML document or a builtin:dtmf type; other grammars never match keys. */
	static final class Grammar {
		private Element root;
		private final Map<String, Element> rules = new HashMap<String, Element>();
		private boolean literals;
		private String builtin;
		private int min = 1, max = Integer.MAX_VALUE;
		private boolean found, more;
		private String value;

		static Grammar builtin(String uri) {
			Grammar g = new Grammar();
			if (uri.startsWith("builtin:dtmf/")) {
				int q = uri.indexOf('?');
				g.builtin = uri.substring(13, q < 0 ? uri.length() : q);
				if (q > 0)
					for (Map.Entry<String, String> e : MRCPServer.params(uri.substring(q + 1)).entrySet()) {
						int n = (int) num(e.getValue(), 0);
						if (e.getKey().equals("length"))
							g.min = g.max = n;
						else if (e.getKey().equals("minlength"))
							g.min = n;
						else if (e.getKey().equals("maxlength"))
							g.max = n;
					}
			}
			return g;
		}

		static Grammar parse(byte[] data, String type, String rule) throws Exception {
			Grammar g = new Grammar();
			String text = new String(data, "UTF-8").trim();
			if (!text.startsWith("<") && !type.contains("xml"))
				return g; // ABNF and other formats: taken as speech grammars
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setExpandEntityReferences(false);
			Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
			Element e = d.getDocumentElement();
			for (Node n : list(e, "rule"))
				g.rules.put(((Element) n).getAttribute("id"), (Element) n);
			if (!"dtmf".equals(e.getAttribute("mode")))
				return g;
			g.literals = e.getAttribute("tag-format").contains("literals");
			String r = rule != null ? rule : e.getAttribute("root");
			g.root = g.rules.get(r);
			if (g.root == null && r.length() == 0 && !g.rules.isEmpty())
				g.root = (Element) list(e, "rule").get(0);
			if (g.root == null)
				throw new IllegalArgumentException("no root rule " + r);
			return g;
		}

		private static List<Node> list(Element e, String name) {
			List<Node> l = new ArrayList<Node>();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (name == null || name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName()))
					l.add(n);
			return l;
		}

		/** {complete, more}: s matches fully / s can be extended towards a match. */
		synchronized boolean[] match(final String s, String[] v) {
			found = more = false;
			value = null;
			if (builtin != null) {
				boolean isBool = builtin.equals("boolean");
				found = isBool ? s.equals("1") || s.equals("2") : s.matches("[0-9]+") && s.length() >= min && s.length() <= max;
				more = !isBool && s.matches("[0-9]*") && s.length() < max;
				value = isBool ? String.valueOf(s.equals("1")) : '"' + s + '"';
			} else if (root != null) {
				walk(root, s, 0, null, 0, new Continuation() {
					public void matched(int pos, String tag) {
						if (pos == s.length() && !found) {
							found = true;
							value = tag != null ? tag : '"' + s + '"';
						}
					}
				});
			}
			v[0] = value;
			return new boolean[] { found, more };
		}

		interface Continuation {
			void matched(int pos, String tag);
		}

		private void walk(Node n, final String s, int pos, String tag, int depth, Continuation k) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				for (char c : n.getNodeValue().replaceAll("\\s", "").toCharArray()) {
					if (pos == s.length()) {
						more = true;
						return;
					}
					if (s.charAt(pos++) != c)
						return;
				}
				k.matched(pos, tag);
				return;
			}
			if (n.getNodeType() != Node.ELEMENT_NODE || depth > 64) {
				if (n.getNodeType() != Node.ELEMENT_NODE)
					k.matched(pos, tag);
				return;
			}
			Element e = (Element) n;
			String name = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
			if (name.equals("one-of")) {
				for (Node c : list(e, "item"))
					walk(c, s, pos, tag, depth + 1, k);
			} else if (name.equals("ruleref")) {
				String u = e.getAttribute("uri"), sp = e.getAttribute("special");
				if (sp.equals("NULL"))
					k.matched(pos, tag);
				else if (u.startsWith("#") && rules.containsKey(u.substring(1)))
					walk(rules.get(u.substring(1)), s, pos, tag, depth + 1, k);
			} else if (name.equals("tag")) {
				k.matched(pos, tagValue(e.getTextContent()) != null ? tagValue(e.getTextContent()) : tag);
			} else if (name.equals("item") && e.hasAttribute("repeat")) {
				String[] rp = e.getAttribute("repeat").split("-", -1);
				int lo = (int) num(rp[0], 1);
				int hi = rp.length == 1 ? lo : rp[1].length() == 0 ? Integer.MAX_VALUE : (int) num(rp[1], lo);
				repeat(list(e, null), s, pos, tag, depth, 0, lo, hi, k);
			} else if (name.equals("item") || name.equals("rule") || name.equals("token") || name.equals("grammar")) {
				seq(list(e, null), 0, s, pos, tag, depth, k);
			} else {
				k.matched(pos, tag); // meta, example, ...
			}
		}

		private void seq(final List<Node> l, final int i, final String s, int pos, String tag, final int depth, final Continuation k) {
			if (i == l.size()) {
				k.matched(pos, tag);
				return;
			}
			walk(l.get(i), s, pos, tag, depth + 1, new Continuation() {
				public void matched(int p, String t) {
					seq(l, i + 1, s, p, t, depth, k);
				}
			});
		}

		private void repeat(final List<Node> l, final String s, final int pos, String tag, final int depth, final int count, final int lo, final int hi,
				final Continuation k) {
			if (count >= lo)
				k.matched(pos, tag);
			if (count < hi)
				seq(l, 0, s, pos, tag, depth + 1, new Continuation() {
					public void matched(int p, String t) {
						if (p > pos || count + 1 < lo)
							repeat(l, s, p, t, depth, count + 1, lo, hi, k);
					}
				});
		}

		private static final Pattern ASSIGN = Pattern.compile("^\\s*(?:\\$|out)\\s*=\\s*(.+?)\\s*;?\\s*$", Pattern.DOTALL);

		/** The ECMAScript value of a tag: $=expr / out=expr, or a literal; null for other scripts. */
		private String tagValue(String t) {
			Matcher m = ASSIGN.matcher(t);
			if (literals || (!m.matches() && t.indexOf('=') < 0))
				return '"' + t.trim().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
			return m.matches() ? m.group(1) : null;
		}
	}
}
