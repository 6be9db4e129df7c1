/*
 * Drives VoiceBrowser end to end with in-test platform services. A static block registers five
 * manager classes, one per service type, and each creates a Fake that plays every service role.
 * Tests write small VoiceXML files to a temp directory and call run. run resets the shared static
 * state, queues the scripted input, runs one browser and returns the exit value its Session
 * captured. All state sits in static fields, so the tests rely on running one at a time.
 */
package com.ibm.vxi.intp;

import static org.junit.Assert.*;

import com.ibm.vxi.srvc.Grammar;
import com.ibm.vxi.srvc.ResourceResolver;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceMgr;
import com.ibm.vxi.srvc.asr.ASRService;
import com.ibm.vxi.srvc.aud.AudEvent;
import com.ibm.vxi.srvc.aud.AudListener;
import com.ibm.vxi.srvc.aud.AudService;
import com.ibm.vxi.srvc.aud.RecordInfo;
import com.ibm.vxi.srvc.ctrl.CtrlService;
import com.ibm.vxi.srvc.tel.DTMFEvent;
import com.ibm.vxi.srvc.tel.DTMFListener;
import com.ibm.vxi.srvc.tel.DisconnectListener;
import com.ibm.vxi.srvc.tel.TelService;
import com.ibm.vxi.srvc.tel.TransferEvent;
import com.ibm.vxi.srvc.tel.TransferListener;
import com.ibm.vxi.srvc.tts.TTSService;
import com.ibm.vxi.srvc.tts.TextEvent;
import com.ibm.vxi.srvc.tts.TextListener;
import com.ibm.vxi.vxmlev.BreakpointEv;
import com.ibm.vxi.vxmlev.BrowserEventListener;
import com.ibm.vxi.vxmlev.DocumentEv;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;

/**
 * Runs small VoiceXML documents through VoiceBrowser with in-test platform services:
 * TTS records what it is asked to speak, the control service feeds scripted DTMF input.
 */
public class VoiceBrowserTest {

    /**
     * Each entry is the markup-free text of one speak call, in call order.
     */
    static final List<String> spoken = new ArrayList<String>();
    /** input per wait: DTMF keys, "?" a nomatch, null no input, "rec"/"xfer" the end of a
     *  recording/transfer, "cancel" a cancel of the browser */
    static final LinkedList<String> keys = new LinkedList<String>();
    /**
     * Pairs of telephony grammar and its listener, in the order they were added.
     */
    static final List<Object[]> telGrammars = new ArrayList<Object[]>();
    /**
     * Listeners and the URI captured when the browser starts a recording or transfer, used later
     * when the script reaches "rec" or "xfer".
     */
    static AudListener recorder;
    static TransferListener transferer;
    static String recUri;

    static {
        // The "$" form is the binary name of a nested class, for example
        // com.ibm.vxi.intp.VoiceBrowserTest$Mgr_tts.
        String p = VoiceBrowserTest.class.getName() + "$";
        for (String t : new String[] {"tel", "asr", "tts", "aud", "ctrl"})
            VoiceBrowserRegistry.addService(new VoiceBrowserRegistry.ServiceEntry(t, p + "Mgr_" + t));
    }

    public static class Mgr implements ServiceMgr {
        /**
         * Only the telephony manager's Fake records its grammars, so scripted keys reach only
         * listeners of telephony grammars.
         */
        public Service createService(Locale l, Object data) { return new Fake(this instanceof Mgr_tel); }
        public void releaseService(Service s) {}
    }
    /**
     * The empty subclasses give each service type its own class name to register; instanceof
     * Mgr_tel picks out the telephony one.
     */
    public static class Mgr_tel extends Mgr {}
    public static class Mgr_asr extends Mgr {}
    public static class Mgr_tts extends Mgr {}
    public static class Mgr_aud extends Mgr {}
    public static class Mgr_ctrl extends Mgr {}

    /** one class serving all service kinds */
    static class Fake implements TelService, ASRService, TTSService, CtrlService, AudService {
        final boolean tel;
        Fake(boolean tel) { this.tel = tel; }
        public void speak(String m, TextListener l, boolean b, int t) {
            // Tags are stripped and whitespace collapsed, so "<s>Two 2\n 20</s>" is recorded as
            // "Two 2 20".
            spoken.add(m.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim());
            // The end of speaking is reported inside speak itself, so no audio wait is involved.
            l.textEvent(new TextEvent(m, TextEvent.SPEAKING_ENDED));
        }
        public void waitForInput() {
            // Each wait takes one scripted entry; once the queue is empty every wait behaves like
            // a null entry.
            String k = keys.isEmpty() ? null : keys.removeFirst();
            if ("cancel".equals(k)) {
                // Cancels the running browser from the thread that is waiting inside it.
                browser.cancel(false); // from within a wait, as on a hang-up
                return;
            }
            if ("xfer".equals(k)) {
                // The "far_end_disconnect" string is what bridgeTransferResult expects as the
                // transfer field's value.
                transferer.transfer(new TransferEvent(this, 2, 3000, "far_end_disconnect"));
                return;
            }
            if ("rec".equals(k)) {
                // The 1500 and 12000 in the RecordInfo are what recordFillsDuration reads back as
                // msg$.duration and msg$.size.
                recorder.audioEvent(new AudEvent(this, 5, recUri, new RecordInfo(1500, 12000, false)));
                return;
            }
            // A null entry, or no telephony grammar added, delivers no event at all.
            if (k == null || telGrammars.isEmpty()) return;
            // The most recently added grammar gets the input. "?" is sent with 2 and no
            // interpretation; any other key is sent with 1 and quoted as a script string, so "12"
            // becomes '12'.
            Object[] g = telGrammars.get(telGrammars.size() - 1);
            ((DTMFListener) g[1]).dtmfInput(k.equals("?") ? new DTMFEvent((Grammar) g[0], 2, k, null)
                : new DTMFEvent((Grammar) g[0], 1, k, "'" + k + "'"));
        }
        public Grammar addGrammar(String uri, String type, String subtype, float w, String mode,
                Hashtable si, EventListener l, String base, long a, long b, long c) {
            // An anonymous object, matched by identity in removeGrammar.
            Grammar g = new Grammar() { public HashMap getHttpEquivDecl() { return null; } };
            if (tel) telGrammars.add(new Object[] {g, l});
            return g;
        }
        /**
         * Drops every recorded pair whose grammar is this exact object.
         */
        public void removeGrammar(Grammar g) {
            for (Iterator<Object[]> i = telGrammars.iterator(); i.hasNext();)
                if (i.next()[0] == g) i.remove();
        }
        public boolean connect(long timeout) { return true; }
        public void waitForOutput() {}
        public void setProperty(String n, String v) {}
        public String getProperty(String n) { return null; }
        public Locale getLocale() { return Locale.getDefault(); }
        public void interrupt(boolean i) {}
        public void setResourceResolver(ResourceResolver r) {}
        public void startListening() {}
        public void stopListening() {}
        public void setGlobalRejectListener(EventListener l) {}
        public void commitChanges() {}
        public void enableGrammars() {}
        public void disableGrammars() {}
        public void enableGrammar(Grammar g) {}
        public void disableGrammar(Grammar g) {}
        public void disconnect(HashMap s) {}
        public void setDisconnectListener(DisconnectListener l) {}
        /**
         * Only keeps the listener; the result arrives when the script reaches "xfer".
         */
        public void transfer(String u, int t, long to, long d, String data, TransferListener l) {
            transferer = l;
        }
        public void stopTransfer() {}
        public String getMediaInputStreamURI() { return null; }
        public String getMediaOutputStreamURI() { return null; }
        public String getSessionVar(String k) { return null; }
        public HashMap getSessionVarExt() { return null; }
        public void setMediaInputStreamURI(String u) {}
        public void setMediaOutputStreamURI(String u) {}
        public void cancel() {}
        public void asyncPlay(String u, String e, AudListener l, Hashtable r) {}
        public void stopAsyncPlay() {}
        public void resetOutputQ() {}
        public void play(String b, String u, AudListener l, boolean bi, int bt, Hashtable r) {}
        /**
         * Keeps the listener and target URI, which are reported back in the AudEvent on "rec".
         */
        public void record(String u, String f, AudListener l, long m, boolean b, long s) {
            recorder = l;
            recUri = u;
        }
        public void stopRecorder() {}
        public void stopPlayer() {}
        public void close(String u) {}
        public InputStream getRecording(String u) { return null; }
    }

    /**
     * Captures the exit value the browser sets; run returns it, and it stays null if setExitValue
     * is never called.
     */
    static final class Session implements SessionInfo {
        Object exit;
        public String getName() { return "test"; }
        public void setExitValue(Object v) { exit = v; }
        public HashMap getPlatformObjectMethods(String c) { return null; }
    }

    static File dir;
    static VoiceBrowser browser;

    /**
     * Wraps the body in an XML declaration and a vxml root and writes it as UTF-8. All files go
     * into one temp directory created on the first call. Because the URI points into that
     * directory, relative references such as src="s.vxml" in another file find their target there.
     */
    static String write(String name, String body) throws Exception {
        if (dir == null) dir = Files.createTempDirectory("vxi").toFile();
        File f = new File(dir, name);
        Files.write(f.toPath(), ("<?xml version=\"1.0\"?><vxml version=\"2.0\" "
            + "xmlns=\"http://www.w3.org/2001/vxml\">" + body + "</vxml>").getBytes("UTF-8"));
        return f.toURI().toString();
    }

    /** runs a document and returns the exit value */
    static Object run(String uri, String... input) throws Exception {
        return run(uri, null, null, input);
    }

    static Object run(String uri, BrowserStateListener sl, BrowserEventListener el, String... input)
            throws Exception {
        // Clears what a previous run left in the shared static state.
        spoken.clear();
        telGrammars.clear();
        keys.clear();
        keys.addAll(Arrays.asList(input));
        Properties p = new Properties();
        // Caching is off; debug mode is on only when a browser event listener is given, as in
        // debugModeReportsBreakpointsWithPositions.
        p.setProperty("com.ibm.vxi.intp.caching", "false");
        p.setProperty("com.ibm.vxi.intp.debugmode", String.valueOf(el != null));
        // Stored in the static field so Fake.waitForInput can cancel the browser that is running.
        VoiceBrowser vb = browser = new VoiceBrowser(FeatureDescriptor.make(p), PropertyDescriptor.make(p));
        Session s = new Session();
        vb.setBrowserStateListener(sl);
        vb.allocate();
        try {
            // The event listener, session and document are set only after allocate.
            if (el != null) vb.setBrowserEventsListener(el);
            vb.setSessionInfo(s);
            vb.setDocument(uri);
            vb.run();
        } finally {
            // Runs even when run throws, as in the cancel and badfetch tests, so every browser is
            // deallocated.
            vb.deallocate();
        }
        return s.exit;
    }

    @Test
    public void promptsVarIfGotoAndExit() throws Exception {
        // n is 2, so the elseif branch runs the goto to #two and "never" is not spoken; the value
        // expressions give "Two 2 20".
        String u = write("a.vxml", "<var name=\"n\" expr=\"2\"/>"
            + "<form><block><prompt>Hello</prompt>"
            + "<if cond=\"n == 1\"><prompt>One</prompt><elseif cond=\"n == 2\"/><goto next=\"#two\"/></if>"
            + "<prompt>never</prompt></block></form>"
            + "<form id=\"two\"><block><prompt>Two <value expr=\"n\"/> <value expr=\"n * 10\"/></prompt>"
            + "<exit expr=\"'bye'\"/></block></form>");
        assertEquals("bye", run(u));
        assertEquals(Arrays.asList("Hello", "Two 2 20"), spoken);
    }

    @Test
    public void dtmfFieldFillsAndBranches() throws Exception {
        String u = write("b.vxml", "<form><field name=\"num\" type=\"digits\"><prompt>Number?</prompt>"
            + "<filled><if cond=\"num == '12'\"><prompt>twelve</prompt><else/><prompt>other</prompt></if>"
            + "</filled></field></form>");
        // The key "12" fills num and matches the string comparison '12', so "twelve" is spoken.
        run(u, "12");
        assertEquals(Arrays.asList("Number?", "twelve"), spoken);
    }

    @Test
    public void nomatchRepromptsNoinputDoesNot() throws Exception {
        String u = write("c.vxml", "<form><field name=\"d\" type=\"digits\"><prompt>Say</prompt>"
            + "<nomatch><prompt>No match</prompt><reprompt/></nomatch><noinput><prompt>Nothing</prompt></noinput>"
            + "<filled><exit expr=\"d\"/></filled></field></form>");
        // "?" brings "No match" and a reprompt of "Say"; the null entry brings "Nothing" without
        // reprompting; "7" fills d and exits with it.
        assertEquals("7", run(u, "?", null, "7"));
        // prompts are queued again after a handler only when it reprompts
        assertEquals(Arrays.asList("Say", "No match", "Say", "Nothing"), spoken);
    }

    @Test
    public void menuChoiceByDtmf() throws Exception {
        // menu and choice without scope/accept: their DTD defaults must apply
        String u = write("m.vxml", "<menu><prompt>Pick</prompt><choice dtmf=\"1\" next=\"#a\">one</choice>"
            + "<choice dtmf=\"2\" next=\"#b\">two</choice></menu>"
            + "<form id=\"a\"><block><prompt>A</prompt></block></form>"
            + "<form id=\"b\"><block><prompt>B</prompt></block></form>");
        // Key 2 selects the second choice, whose next is #b.
        run(u, "2");
        assertEquals(Arrays.asList("Pick", "B"), spoken);
    }

    @Test
    public void subdialogParamAndReturn() throws Exception {
        write("s.vxml", "<form><var name=\"p\"/><block><var name=\"r\" expr=\"p + 1\"/>"
            + "<return namelist=\"r\"/></block></form>");
        String u = write("t.vxml", "<form><subdialog name=\"s\" src=\"s.vxml\"><param name=\"p\" expr=\"41\"/>"
            + "<filled><exit expr=\"s.r\"/></filled></subdialog></form>");
        // The parameter 41 reaches p, so r is 42 and comes back to the caller as s.r.
        assertEquals("42", run(u));
    }

    @Test
    public void scriptAssignAndGotoOtherDocument() throws Exception {
        write("e.vxml", "<form><block><prompt>Second</prompt><exit expr=\"'end'\"/></block></form>");
        String u = write("d.vxml", "<script>function sq(x) { return x * x; }</script>"
            + "<var name=\"r\"/><form><block><assign name=\"r\" expr=\"sq(3) + 1\"/>"
            + "<prompt>R is <value expr=\"r\"/></prompt><goto next=\"e.vxml\"/></block></form>");
        // sq(3) + 1 is 9 + 1 = 10, and the goto then loads e.vxml, which speaks "Second".
        assertEquals("end", run(u));
        assertEquals(Arrays.asList("R is 10", "Second"), spoken);
    }

    @Test
    public void recordFillsDuration() throws Exception {
        String u = write("r.vxml", "<form><record name=\"msg\" beep=\"true\"><prompt>Speak</prompt>"
            + "<filled><exit expr=\"msg$.duration + ' ' + msg$.size\"/></filled></record></form>");
        assertEquals("1500 12000", run(u, "rec"));
    }

    @Test
    public void bridgeTransferResult() throws Exception {
        String u = write("x.vxml", "<form><transfer name=\"t\" dest=\"tel:+123\" bridge=\"true\">"
            + "<filled><exit expr=\"t\"/></filled></transfer></form>");
        // The listener captured by transfer() receives the scripted result, which becomes the
        // value of t.
        assertEquals("far_end_disconnect", run(u, "xfer"));
    }

    @Test
    public void cancelWhileCollectingEndsRun() throws Exception {
        String u = write("k.vxml", "<form><field name=\"d\" type=\"digits\"><prompt>Say</prompt>"
            + "<catch event=\"noinput error\"><prompt>handled</prompt></catch></field></form>");
        try {
            // The cancel comes on the first wait, so only "Say" is spoken and the catch for
            // noinput and error never runs.
            run(u, "cancel");
            fail();
        } catch (BrowserProcException e) {
            assertEquals(Arrays.asList("Say"), spoken);
        }
    }

    @Test
    public void xmlErrorEndsInBadfetch() throws Exception {
        // The prompt element is never closed, so the document is not well-formed XML.
        String u = write("f.vxml", "<form><block><prompt>x</block></form>");
        try {
            run(u);
            fail();
        } catch (BrowserProcException e) {
            assertEquals("error.badfetch", ((CatchEvent) e.getCause()).getThrown());
        }
    }

    @Test
    public void stateListenerGetsStatesInOrder() throws Exception {
        final List<Integer> ids = new ArrayList<Integer>();
        // The test waits up to 5 seconds for browserDeallocated, the last expected callback,
        // before comparing.
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        BrowserStateListener l = new BrowserStateListener() {
            public void browserAllocating(BrowserStateEvent e) { ids.add(e.getId()); }
            public void browserAllocated(BrowserStateEvent e) { ids.add(e.getId()); }
            public void browserDeallocating(BrowserStateEvent e) { ids.add(e.getId()); }
            public void browserDeallocated(BrowserStateEvent e) { ids.add(e.getId()); done.countDown(); }
            public void browserProcessing(BrowserStateEvent e) { ids.add(e.getId()); }
            public void browserStopping(BrowserStateEvent e) { ids.add(e.getId()); }
            public void browserStopped(BrowserStateEvent e) { ids.add(e.getId()); }
            public void browserError(BrowserErrorEvent e) { ids.add(e.getId()); }
        };
        run(write("g.vxml", "<form><block/></form>"), l, null);
        assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(Arrays.asList(502, 501, 507, 506, 504, 503), ids);
    }

    @Test
    public void debugModeReportsBreakpointsWithPositions() throws Exception {
        final List<String> seen = new ArrayList<String>();
        BrowserEventListener l = new BrowserEventListener() {
            public void browserStarted() { seen.add("started"); }
            public void browserStopped() { seen.add("stopped"); }
            public void documentLoaded(DocumentEv e) { seen.add("loaded " + e.getDocumentURI().endsWith("h.vxml")); }
            public void documentUnloaded(DocumentEv e) { seen.add("unloaded"); }
            public void breakpoint(BreakpointEv e) {
                // read as the voice server's debugger messages read it
                String info = ((VXIEventSupportImplDebug) e.getSource()).getInformation();
                seen.add(info.substring(18, info.indexOf(':', 18)) + "@" + e.getExecutionStack()[0].getLine());
            }
        };
        run(write("h.vxml", "\n<form>\n<block>\n<prompt>Hi</prompt>\n</block>\n</form>"), null, l);
        assertEquals(Arrays.asList("started", "loaded true", "form@2", "block@3", "prompt@4", "unloaded", "stopped"), seen);
    }

    @Test
    public void promptCountAndCatchNamesSelectByTheirRules() throws Exception {
        // a prompt whose cond is false does not raise the count that hides the lower ones
        String u = write("pc.vxml", "<form><field name=\"d\" type=\"digits\">"
            + "<prompt count=\"1\">First</prompt><prompt count=\"2\" cond=\"false\">Second</prompt>"
            + "<nomatch><reprompt/></nomatch><filled><exit expr=\"d\"/></filled></field></form>");
        // "?" raises nomatch, which reprompts; "Second" is skipped because its cond is false, so
        // "First" is spoken again before "5" fills d.
        assertEquals("5", run(u, "?", "5"));
        assertEquals(Arrays.asList("First", "First"), spoken);
        // a catch matches whole parts of an event name: "match" does not catch nomatch
        u = write("cm.vxml", "<form><field name=\"d\" type=\"digits\"><prompt>Say</prompt>"
            + "<catch event=\"match help\"><exit expr=\"'wrong'\"/></catch>"
            + "<nomatch><exit expr=\"'right'\"/></nomatch></field></form>");
        // "?" raises nomatch, which must reach the nomatch handler and not the catch listing
        // "match".
        assertEquals("right", run(u, "?"));
    }

    @Test
    public void breakWithoutTimeAndEmptyIfRun() throws Exception {
        String u = write("br.vxml", "<form><block><prompt>Hello<break/>world</prompt>"
            + "<if cond=\"false\"/><exit expr=\"'ok'\"/></block></form>");
        // An empty break and an empty if must run without error through to the exit.
        assertEquals("ok", run(u));
    }
}
