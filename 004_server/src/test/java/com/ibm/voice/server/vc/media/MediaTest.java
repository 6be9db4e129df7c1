package com.ibm.voice.server.vc.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class MediaTest {

    @BeforeClass
    public static void plainJava() {
        System.setProperty("wvs.runtime.mode", "j2se");
    }

    @Test
    public void g711FiltersConvertBetweenLaws() throws Exception {
        // .au file, 24 byte header, A-law (encoding 27), 8 kHz mono: -max, +max, +0
        byte[] au = { '.', 's', 'n', 'd', 0, 0, 0, 24, 0, 0, 0, 3, 0, 0, 0, 27, 0, 0, 0x1f, 0x40, 0, 0, 0, 1,
            0x2a, (byte) 0xaa, (byte) 0xd5 };
        InputStream in = Media.filterAudio(new ByteArrayInputStream(au), Media.TYPE_RAW_MULAW);
        byte[] ulaw = new byte[8];
        assertEquals(3, in.read(ulaw));
        assertArrayEquals(new byte[] { 0x00, (byte) 0x80, (byte) 0xfe }, java.util.Arrays.copyOf(ulaw, 3));

        ByteArrayOutputStream alaw = new ByteArrayOutputStream();
        OutputStream out = Media.filterAudio(alaw, Media.TYPE_RAW_MULAW, Media.TYPE_RAW_ALAW);
        out.write(new byte[] { 0x00, (byte) 0x80, (byte) 0xff });
        assertArrayEquals(new byte[] { 0x2a, (byte) 0xaa, (byte) 0xd5 }, alaw.toByteArray());

        assertEquals(1600, Media.getBeep(Media.TYPE_RAW_ALAW).length);
    }

    @Test
    public void unsupportedAudioIsReported() throws Exception {
        assertEquals(-1, Media.isSupportedMediaType("audio/x-gsm"));
        try {
            Media.getBeep(3);
            fail("beep for codec 3");
        } catch (IOException expected) {
            assertEquals("Unable to locate beep for codec:3", expected.getMessage());
        }
    }
}
