/*
 * Tests the G.711 audio helpers of Media and the RTP player. A small .au file in A-law is read
 * through the mu-law input filter, and mu-law bytes are written back through the A-law output
 * filter. Unsupported media types and codecs give -1 or an IOException with a set message. An
 * input filter given a header it cannot parse returns every byte unchanged, and an A-law WAV read
 * through the A-law filter passes through. A player whose first stream fails must still report
 * that request complete and then play the next one.
 */
package com.ibm.voice.server.vc.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class MediaTest {

    @BeforeClass
    public static void plainJava() {
        // Set before any media class is used, so they run in plain Java mode.
        System.setProperty("wvs.runtime.mode", "j2se");
    }

    @Test
    public void g711FiltersConvertBetweenLaws() throws Exception {
        // .au file, 24 byte header, A-law (encoding 27), 8 kHz mono: -max, +max, +0
        byte[] au = { '.', 's', 'n', 'd', 0, 0, 0, 24, 0, 0, 0, 3, 0, 0, 0, 27, 0, 0, 0x1f, 0x40, 0, 0, 0, 1,
            0x2a, (byte) 0xaa, (byte) 0xd5 };
        InputStream in = Media.filterAudio(new ByteArrayInputStream(au), Media.TYPE_RAW_MULAW);
        byte[] ulaw = new byte[8];
        // The 24-byte header is consumed; only the three samples come back, converted.
        assertEquals(3, in.read(ulaw));
        assertArrayEquals(new byte[] { 0x00, (byte) 0x80, (byte) 0xfe }, java.util.Arrays.copyOf(ulaw, 3));

        ByteArrayOutputStream alaw = new ByteArrayOutputStream();
        OutputStream out = Media.filterAudio(alaw, Media.TYPE_RAW_MULAW, Media.TYPE_RAW_ALAW);
        // The third byte differs from the 0xfe produced above, yet the A-law filter turns both
        // lists into the same three A-law bytes.
        out.write(new byte[] { 0x00, (byte) 0x80, (byte) 0xff });
        assertArrayEquals(new byte[] { 0x2a, (byte) 0xaa, (byte) 0xd5 }, alaw.toByteArray());

        assertEquals(1600, Media.getBeep(Media.TYPE_RAW_ALAW).length);
    }

    @Test
    public void unsupportedAudioIsReported() throws Exception {
        // An unknown media type gives -1 rather than an exception.
        assertEquals(-1, Media.isSupportedMediaType("audio/x-gsm"));
        try {
            Media.getBeep(3);
            fail("beep for codec 3");
        } catch (IOException expected) {
            assertEquals("Unable to locate beep for codec:3", expected.getMessage());
        }
    }

    @Test
    public void g711InputKeepsUnparsedHeaderBytesAndTheFileEncoding() throws Exception {
        // "RIFF" but no data chunk within the 100-byte header buffer: every byte comes back, in order
        byte[] wav = new byte[150];
        // Starts like a WAV header, but holds no data chunk within the first 100 bytes.
        wav[0] = 'R'; wav[1] = 'I'; wav[2] = 'F'; wav[3] = 'F';
        for (int i = 4; i < wav.length; i++)
            wav[i] = (byte) i;
        InputStream in = Media.filterAudio(new ByteArrayInputStream(wav), Media.TYPE_RAW_MULAW);
        byte[] got = new byte[200];
        // All 150 bytes come back in one read: the 100 buffered header bytes followed by the rest
        // of the stream.
        assertEquals(150, in.read(got));
        assertArrayEquals(wav, java.util.Arrays.copyOf(got, 150));
        // an A-law WAV through the A-law filter is passed on unconverted
        byte[] hdr = { 'R', 'I', 'F', 'F', 47, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 18, 0, 0, 0,
            6, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1, 0, 8, 0, 0, 0, 'd', 'a', 't', 'a', 3, 0, 0, 0 };
        // The three samples follow a 44-byte header that the existing note calls A-law.
        byte[] alaw = java.util.Arrays.copyOf(hdr, hdr.length + 3);
        alaw[hdr.length] = 0x2a; alaw[hdr.length + 1] = (byte) 0xaa; alaw[hdr.length + 2] = (byte) 0xd5;
        in = new G711alawAudioFilterInputStream(new ByteArrayInputStream(alaw), "audio/x-wav");
        assertEquals(3, in.read(got));
        assertArrayEquals(new byte[] { 0x2a, (byte) 0xaa, (byte) 0xd5 }, java.util.Arrays.copyOf(got, 3));
    }

    /**
     * The timeout ends the test if a completion is never reported and the wait loop below would
     * spin forever.
     */
    @Test(timeout = 10000)
    public void failedStreamEndsItsPlayRequestAndTheNextOnePlays() throws Exception {
        try (DatagramSocket phone = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            final List done = new Vector();
            RTPPlayer player = new RTPPlayer("t");
            player.setPlayerListener(new RTPPlayerListener() {
                public void audioOutputComplete(long id) { done.add(id); }
            });
            // Sends to the loopback socket with codec 0; the socket only has to exist.
            player.setMediaSink(InetAddress.getLoopbackAddress(), phone.getLocalPort(), 0);
            player.play(new InputStream() {
                // Each read throws, as a broken connection would.
                public int read() throws IOException { throw new IOException("connection reset"); }
            }, 1);
            player.play(new ByteArrayInputStream(new byte[320]), 2);
            // Waits until both requests have reported completion, however the first one ended.
            while (done.size() < 2)
                Thread.sleep(20);
            player.teardown();
            // Completions come in order and carry the request ids as Long values: 1 from the
            // failed stream, then 2.
            assertEquals(List.of(1L, 2L), done);
        }
    }
}
