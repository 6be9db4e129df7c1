/*
 * Checks that GenericMessage round-trips an MRCP request through getBytes and parse, and that
 * parse rejects a message without the blank line after its headers.
 */
package com.ibm.voice.server.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

public class GenericMessageTest {

    @BeforeClass
    public static void plainJava() {
        System.setProperty("wvs.runtime.mode", "j2se");
    }

    @Test
    public void mrcpMessageRoundTrip() throws Exception {
        GenericMessage speak = new GenericMessage(MessageConstants.REQUEST);
        speak.setStartLine("SPEAK 543257 MRCP/1.0", false);
        // Headers can be set either as one "Name: value" line or as a name and value pair; both
        // forms are used here.
        speak.setHeader("Content-Type: application/synthesis+ssml; charset=UTF-8");
        speak.setHeader("Content-Length", "5");
        speak.setBody("Hello".getBytes("UTF-8"));

        GenericMessage parsed = new GenericMessage(MessageConstants.REQUEST);
        parsed.parse(speak.getBytes());
        assertEquals("SPEAK 543257 MRCP/1.0", parsed.getStartLine());
        // The parsed Content-Type including its charset must be recognised as the SSML synthesis
        // type constant.
        assertEquals(MessageConstants.APPLICATION_SYNTH_SSML, parsed.getContentType());
        // Header lookup is case-insensitive: set as Content-Length, read as content-length.
        assertEquals("5", parsed.getHeader("content-length"));
        assertEquals("Hello", new String(parsed.getBody(), "UTF-8"));
        // The parsed message must equal the built one.
        assertEquals(speak, parsed);
    }

    @Test
    public void missingBlankLineAfterHeadersIsReported() throws Exception {
        try {
            // The headers end without a CRLF CRLF, so parse must fail with a message starting
            // "Invalid message format. Missing".
            new GenericMessage(MessageConstants.RESPONSE).parse("MRCP/1.0 543257 200 COMPLETE\r\nCompletion-Cause: 000 normal".getBytes("UTF-8"));
            fail("accepted");
        } catch (ParseException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Invalid message format. Missing"));
        }
    }
}
