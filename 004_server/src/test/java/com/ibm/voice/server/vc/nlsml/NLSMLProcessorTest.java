/*
 * Tests that NLSMLProcessor turns an NLSML result document into interpretations ordered by
 * confidence. It also checks that a malformed document is reported as an NLSMLException, and that
 * one processor instance still parses correctly after a failed parse. The expected semantic
 * strings show each instance element's children rendered as an object literal with quoted text
 * values. The expected input confidence shows the attribute's percentage scaled to a fraction.
 */
package com.ibm.voice.server.vc.nlsml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class NLSMLProcessorTest {

    /**
     * Two interpretations: the first has no grammar of its own and confidence 60, while the second
     * names session:g2 and has confidence 90, so it must come first in the output.
     */
    static final String RESULT = "<?xml version=\"1.0\"?>\n"
        + "<result grammar=\"session:g1\">\n"
        + " <interpretation confidence=\"60\">\n"
        + "  <instance><city>Austin</city></instance>\n"
        + "  <input mode=\"speech\" confidence=\"50\">austin</input>\n"
        + " </interpretation>\n"
        + " <interpretation grammar=\"session:g2\" confidence=\"90\">\n"
        + "  <instance><city>Boston</city><state>MA</state></instance>\n"
        + "  <input mode=\"dtmf\" confidence=\"80\">2 6</input>\n"
        + " </interpretation>\n"
        + "</result>\n";

    @Test
    public void interpretationsBestFirst() throws Exception {
        NLSMLInterpretation[] r = new NLSMLProcessor().process(new ByteArrayInputStream(RESULT.getBytes("UTF-8")));
        assertEquals(2, r.length);
        // Best first: the confidence 90 interpretation is at index 0 even though it is second in
        // the document.
        assertEquals("session:g2", r[0].getGrammar());
        assertEquals(90, r[0].getConfidence());
        assertEquals("2 6", r[0].getInput().getContent());
        assertEquals(NLSMLInput.MODE_DTMF, r[0].getInput().getMode());
        // The input's confidence attribute 80 is read as 0.8, while the interpretation's 90 stays
        // the whole number 90.
        assertEquals(0.8f, r[0].getInput().getConfidence(), 0.001f);
        assertEquals("{city:\"Boston\",state:\"MA\"}", r[0].getSemantic());
        // The first interpretation takes session:g1 from the enclosing result element, since it
        // has no grammar attribute itself.
        assertEquals("session:g1", r[1].getGrammar());
        assertEquals("{city:\"Austin\"}", r[1].getSemantic());
    }

    @Test
    public void malformedResultIsReported() throws Exception {
        try {
            new NLSMLProcessor().process(new ByteArrayInputStream("<result><interpretation>".getBytes("UTF-8")));
            fail("accepted");
        } catch (NLSMLException expected) {
            // The exception's text is the failure message, so an unexpected message shows in the
            // assertion output.
            assertTrue(expected.toString(), expected.getMessage().startsWith("NLSML parse error:"));
        }
    }

    @Test
    public void entityTextAndAFailedParseLeaveTheNextResultRight() throws Exception {
        // The same processor handles both documents, so any state left over from the failed parse
        // would show in the second result.
        NLSMLProcessor p = new NLSMLProcessor();
        try {
            p.process(new ByteArrayInputStream("<result><interpretation><instance><city>Aus".getBytes("UTF-8")));
            fail("accepted");
        } catch (NLSMLException expected) {
        }
        String doc = "<result grammar=\"session:g\"><interpretation confidence=\"80\">"
            + "<instance><dish>fish &amp; chips</dish></instance>"
            + "<input mode=\"speech\" confidence=\"70\">fish &amp; chips</input></interpretation></result>";
        NLSMLInterpretation[] r = p.process(new ByteArrayInputStream(doc.getBytes("UTF-8")));
        // The &amp; entity must come out as a single ampersand both in the input content and in
        // the semantic string.
        assertEquals("fish & chips", r[0].getInput().getContent());
        assertEquals("{dish:\"fish & chips\"}", r[0].getSemantic());
    }
}
