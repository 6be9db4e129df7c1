/*
 * Round-trips VXMLEV messages through getBytes and parse. A LOG request with a non-ASCII text body
 * keeps its method, sequence number and text. Its OK response carries a serialized String[] back
 * intact. Two failure cases follow: a body whose content-encoding header names an unknown
 * encoding, and a serialized object of a class the parser refuses. Each surfaces as a
 * ParseException whose cause tells the two apart.
 */
package com.ibm.voice.server.common.message.vxmlev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.voice.server.common.message.ParseException;

import java.io.File;
import java.io.InvalidClassException;
import java.io.UnsupportedEncodingException;

import org.junit.BeforeClass;
import org.junit.Test;

public class VXMLEVMessageTest {

    @BeforeClass
    public static void plainJava() {
        // Set before any message is built, so the message classes run in plain Java mode for the
        // whole class.
        System.setProperty("wvs.runtime.mode", "j2se");
    }

    @Test
    public void plainTextAndSerializedJavaBodies() throws Exception {
        // Sequence number 7 is checked after parsing here, and again in the response's start line
        // below.
        VXMLEVMessage log = new VXMLEVMessage(Constants.METH_LOG, 7);
        // The umlaut and sharp s only survive if encoding in getBytes and decoding in parse use
        // the same character set.
        log.setBody("Gr\u00fc\u00dfe");
        VXMLEVMessage got = new VXMLEVMessage();
        got.parse(log.getBytes());
        assertEquals(Constants.METH_LOG, got.getMethod());
        assertEquals(7, got.getSeqNbr());
        assertEquals("Gr\u00fc\u00dfe", got.getContent());

        // The response reuses the request's sequence number, which is why the expected start line
        // reads "VXMLEV/1.0 7 200 OK".
        VXMLEVMessage resp = got.createResponse(Constants.EC_OK);
        resp.setBodyJava(new String[] { "a", "b" });
        got = new VXMLEVMessage();
        got.parse(resp.getBytes());
        assertEquals("VXMLEV/1.0 7 200 OK", got.getStartLine());
        assertArrayEquals(new String[] { "a", "b" }, (String[]) got.getContent());
    }

    @Test
    public void unknownContentEncodingIsReported() throws Exception {
        VXMLEVMessage msg = new VXMLEVMessage(Constants.METH_DBG_EVALUATE, 1);
        msg.setBodyJava("x");
        // Overwriting the header after setBodyJava leaves a serialized body labelled with an
        // encoding parse cannot handle.
        msg.setHeader(Constants.HEADER_CONTENT_ENCODING, "deflate");
        try {
            new VXMLEVMessage().parse(msg.getBytes());
            fail("accepted");
        } catch (ParseException expected) {
            assertEquals(UnsupportedEncodingException.class, expected.getCause().getClass());
        }
    }

    @Test
    public void bodyOfAnotherClassIsRefused() throws Exception {
        VXMLEVMessage msg = new VXMLEVMessage(Constants.METH_DBG_EVALUATE, 1);
        // File is serializable, so the bytes are valid Java serialization; the parser still
        // refuses the class, unlike the String and String[] bodies accepted elsewhere.
        msg.setBodyJava(new File("x"));
        try {
            new VXMLEVMessage().parse(msg.getBytes());
            fail("accepted");
        } catch (ParseException expected) {
            assertEquals(InvalidClassException.class, expected.getCause().getClass());
        }
    }
}
