package com.ibm.voice.server.cc.sip;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.voice.server.cc.CallControlException;
import com.ibm.voice.server.cc.SessionFactory;
import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voice.server.common.message.sip.SIPRequest;

import com.ibm.voice.server.vxp.VSession;
import com.ibm.voice.server.vxp.VXPEventFactory;
import com.ibm.voice.server.vxp.VXPManager;
import com.ibm.voice.server.vxp.VXPStateException;

import mrcpstub.MRCPServer;

/** Calls the voice server started by its main over SIP on localhost, with the MRCP stand-in as speech server. */
public class CallControlSIPletTest
{
  /**
   * Shared by all tests, like the server; each test reads only what was logged after its own
   * start.
   */
  static File dir;
  /**
   * Everything written to System.out after start, server messages included; tests check it from an
   * offset they record.
   */
  static java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();

  @BeforeClass
  public static void start() throws Exception
  {
    dir = Files.createTempDirectory("wvx").toFile();
    new File(dir, "vxicache").mkdir();
    new File(dir, "vxml").mkdir();
    // Relative source path: the tests must run with the module folder as working directory.
    for ( String site : new String[] { "site.vxml", "site_2~1.vxml" } )
      Files.copy(new File("src/main/resources/vxml", site).toPath(), new File(dir, "vxml/" + site).toPath());
    System.setOut(new java.io.PrintStream(new java.io.FilterOutputStream(System.out) {
      // Each byte goes to the real standard output and into log; autoflush pushes every println
      // through.
      public void write(int b) throws java.io.IOException { super.write(b); log.write(b); } }, true));
    MRCPServer mrcp = new MRCPServer(0);
    new Thread(mrcp).start();
    String rtsp = "rtsp://127.0.0.1:" + mrcp.getPort() + "/media/";
    System.setProperty("com.ibm.voice.server.vc.mrcpuri.tts", rtsp + "synthesizer");
    System.setProperty("com.ibm.voice.server.vc.mrcpuri.asr", rtsp + "recognizer");
    System.setProperty("WVX_ROOT", dir.getPath());
    // Set before main, so the constructor's setting lookup finds it as a system property.
    System.setProperty(CallControlSIPlet.SIP_PORT, String.valueOf(freePort()));
    CallControlSIPlet.main(new String[0]);
  }

  static int freePort() throws Exception
  {
    // Binds a UDP socket on an ephemeral port and closes it at once, returning the port number for
    // someone else to bind.
    try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
  }

  /** A caller: a user agent that records the requests it gets and the SDP of re-INVITEs. */
  static class Caller extends UserAgent
  {
    /**
     * Each entry is the method name, a space and the body, e.g. "INVITE v=0 …"; the text after the
     * first space is the SDP of a re-INVITE.
     */
    LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    /**
     * One socket both receives the server's RTP (its port is in the offer) and sends the DTMF
     * packets.
     */
    DatagramSocket rtp = new DatagramSocket(0);
    SIPSession session;

    Caller() throws Exception
    {
      super("127.0.0.1", freePort(), UDP_TRANSPORT);
    }

    public void requestReceived(SIPRequest request)
    {
      String body = request.getBody() != null ? new String(request.getBody()) : "";
      requests.add(METHODS[request.getMethod()] + ' ' + body);
      super.requestReceived(request);
    }

    void call(String documentUri) throws Exception
    {
      session = (SIPSession) createSession();
      // The query becomes part of the offer's media; start copies it into the server's answer.
      SessionDescription sdp = SessionDescription.create("127.0.0.1", rtp.getLocalPort(), "codec=0&dtmf=101");
      if ( documentUri != null )
        sdp.add("i=ibm-uri " + documentUri);
      String[] server = ((UserAgent) SessionFactory.PROVIDER).getHostPort();
      // The leg id is the session's hash code, the same one hangUp passes to disconnect.
      session.connect("sip:caller@127.0.0.1:" + getHostPort()[1], "sip:wvx@" + server[0] + ':' + server[1],
                      String.valueOf(session.hashCode()), sdp.toString().getBytes(), SessionDescription.MIME_TYPE);
    }

    /** The next request of the given method within the time, or null. */
    String next(String method, long seconds) throws Exception
    {
      long end = System.currentTimeMillis() + seconds * 1000;
      // Each poll waits only for the time left, and requests of other methods are discarded.
      // next("BYE", 1) after an INVITE thus uses up that INVITE.
      for ( String r; (r = requests.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
        if ( r.startsWith(method) )
          return( r );
      return( null );
    }

    /** Counts the RTP packets per sender, until two senders have sent more than 20 or the time is up. */
    Map<Integer, Integer> receive(long millis) throws Exception
    {
      Map<Integer, Integer> n = new HashMap<Integer, Integer>();
      long end = System.currentTimeMillis() + millis;
      DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
      while ( System.currentTimeMillis() < end && n.values().stream().filter(c -> c > 20).count() < 2 )
      {
        // At least 1 ms, because a timeout of 0 would make receive wait forever.
        rtp.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
        try { rtp.receive(p); n.merge(p.getPort(), 1, Integer::sum); } catch (java.net.SocketTimeoutException e) { }
      }
      return( n );
    }

    /** All RTP packets received within the time (see receive). */
    int total(long millis) throws Exception
    {
      return( receive(millis).values().stream().mapToInt(c -> c).sum() );
    }

    /** Sends BYE; true when the server's VXP session of the call has ended within 10 s. */
    boolean hangUp() throws Exception
    {
      // Looked up before the BYE, while the server still holds the session under the same id.
      VSession call = (VSession) ((UserAgent) SessionFactory.PROVIDER).getSession(session.getId());
      session.disconnect(String.valueOf(session.hashCode()), null);
      // Every 100 ms an event is posted to the server's VXP as a probe. VXPStateException means
      // the session of the call is gone, so true is returned; after 10 s of accepted events the
      // answer is false.
      for ( long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100) )
        try { VXPManager.getVXP().vxmlPostEvent(call, VXPEventFactory.mkTransferFarEndAnsweredEv()); } catch (VXPStateException e) { return( true ); }
      return( false );
    }

    /** Sends the key as RFC 2833 events to the media address of the SDP. */
    void dtmf(String sdpText, int key) throws Exception
    {
      // The host argument serves when the SDP itself gives none.
      URI media = URI.create(SessionDescription.create(sdpText.getBytes()).getMediaURI("127.0.0.1"));
      // Six packets 20 ms apart, all carrying the same key. The first differs in the byte after
      // the version byte, and the last three in the byte after the key.
      for ( int i = 0; i < 6; i++ )
      {
        byte[] b = { (byte) 0x80, (byte) (101 | (i == 0 ? 0x80 : 0)), 0, (byte) i, 0, 0, (byte) key, 80,
                     0, 0, 0, 1, (byte) key, (byte) (i >= 3 ? 0x8a : 0x0a), 0, (byte) (160 * (i + 1)) };
        rtp.send(new DatagramPacket(b, b.length, new java.net.InetSocketAddress(media.getHost(), media.getPort())));
        Thread.sleep(20);
      }
    }
  }

  @Test
  public void callRunsTheDocumentOfItsSDP() throws Exception
  {
    File doc = new File(dir, "app.vxml");
    try (FileOutputStream out = new FileOutputStream(new File(dir, "tone.au")))
    {
      // A 24-byte header followed by 8000 bytes.
      byte[] au = new byte[24 + 8000];
      java.nio.ByteBuffer.wrap(au).put(".snd".getBytes()).putInt(24).putInt(8000).putInt(1).putInt(8000).putInt(1);
      // The sample bytes alternate between two values in runs of four, so the file is not silent.
      for ( int i = 24; i < au.length; i++ )
        au[i] = (byte) (i % 8 < 4 ? 0x20 : 0xa0);
      out.write(au);
    }
    try (FileOutputStream out = new FileOutputStream(doc))
    {
      // Plays tone.au, then asks for a key from a DTMF grammar of 1 or 2. A key equal to the
      // script variable one disconnects; any other clears the field so it is asked again.
      out.write(("<?xml version=\"1.0\"?><vxml version=\"2.1\" xmlns=\"http://www.w3.org/2001/vxml\">"
        + "<script>var one = '1';</script><form><block><audio src=\"tone.au\"/></block>"
        + "<field name=\"key\"><prompt>Press one.</prompt>"
        + "<grammar mode=\"dtmf\" root=\"k\" version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\">"
        + "<rule id=\"k\"><one-of><item>1</item><item>2</item></one-of></rule></grammar>"
        + "<filled><if cond=\"key == one\"><disconnect/><else/><clear/></if></filled></field>"
        + "</form></vxml>").getBytes());
    }
    Caller caller = new Caller();
    caller.call(doc.toURI().toString());
    // Waits up to 15 s for both the audio file and the prompt's speech.
    Map<Integer, Integer> packets = caller.receive(15000);
    assertEquals("the audio file and the speech reach the caller " + packets, 2, packets.size());
    for ( int n : packets.values() )
      assertTrue(n > 20);
    String reinvite = caller.next("INVITE", 10);
    assertNotNull("the recognizer's media address comes in a re-INVITE", reinvite);
    // Nothing is said yet, so the caller must still be connected after a second.
    assertNull(caller.next("BYE", 1));
    // Keys go to the recognizer's address, taken from the SDP body of the re-INVITE.
    caller.dtmf(reinvite.substring(reinvite.indexOf(' ') + 1), 1);
    assertNotNull("the key takes the disconnect branch", caller.next("BYE", 10));
  }

  @Test
  public void callersByeEndsTheSession() throws Exception
  {
    File doc = new File(dir, "wait.vxml");
    Files.write(doc.toPath(), ("<?xml version=\"1.0\"?><vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\"><form>"
      + "<property name=\"timeout\" value=\"30s\"/><field name=\"d\" type=\"digits\"><prompt>Enter digits.</prompt></field></form></vxml>").getBytes());
    Caller caller = new Caller();
    caller.call(doc.toURI().toString());
    // The re-INVITE shows the document is running and waiting for digits within its 30 s timeout.
    assertNotNull(caller.next("INVITE", 10));
    assertTrue("the VXP session outlives the caller's BYE", caller.hangUp());
  }

  @Test
  public void wrongKeyAtAMenuRepromptsAndHangUpIsNoFailure() throws Exception
  {
    File doc = new File(dir, "menu.vxml");
    Files.write(doc.toPath(), ("<?xml version=\"1.0\"?><vxml version=\"2.0\" xmlns=\"http://www.w3.org/2001/vxml\">"
      + "<property name=\"timeout\" value=\"30s\"/><menu><prompt>For orders press 1. For help press 2.</prompt>"
      + "<choice dtmf=\"1\" next=\"#orders\"/><choice dtmf=\"2\" next=\"help.vxml\"/></menu>"
      + "<form id=\"orders\"><field name=\"n\" type=\"digits\"><prompt>Orders.</prompt></field></form></vxml>").getBytes());
    // Start of this test's share of the log.
    int from = log.size();
    Caller caller = new Caller();
    caller.call(doc.toURI().toString());
    String reinvite = caller.next("INVITE", 10), sdp = reinvite.substring(reinvite.indexOf(' ') + 1);
    // Packets of the menu prompt heard once; the 8 s wait also lets the prompt end before the key.
    int menu = caller.total(8000);
    // Key 3 matches no choice, so the menu prompt should play again, with the same packet count.
    caller.dtmf(sdp, 3);
    assertEquals("the menu's prompt again", menu, caller.total(6000));
    caller.dtmf(sdp, 1);
    int orders = caller.total(6000);
    // The orders prompt is shorter than the menu prompt, so it sends fewer packets, yet more than
    // 20.
    assertTrue("the right key goes on to the shorter prompt of the form", orders > 20 && orders < menu);
    caller.hangUp();
    // Only the log written since this test began is checked; the hang-up while the form waits must
    // not log a failed run.
    assertFalse(log.toString().substring(from).contains("Running the VoiceXML document failed"));
  }

  @Test
  public void missingDocumentEndsInBye() throws Exception
  {
    Caller caller = new Caller();
    caller.call(new File(dir, "missing.vxml").toURI().toString());
    // The failed fetch must still end in a BYE from the server within 20 s.
    assertNotNull(caller.next("BYE", 20));
  }
}
