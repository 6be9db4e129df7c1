/*
 * Parses an SDP offer that carries i=ibm-uri and i=ibm-toolkit lines, and checks its conversion to
 * an rtp media URI and back.
 */
package com.ibm.voice.server.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SessionDescriptionTest {

    static final String OFFER = "v=0\r\n"
        + "o=- 42 42 IN IP4 127.0.0.1\r\n"
        + "s=-\r\n"
        + "i=ibm-uri http://127.0.0.1/hello.vxml\r\n"
        + "i=ibm-toolkit debug\r\n"
        + "c=IN IP4 127.0.0.1\r\n"
        + "t=0 0\r\n"
        + "m=audio 4000 RTP/AVP 0 13 101\r\n"
        + "a=rtpmap:101 telephone-event/8000\r\n"
        + "a=rtpmap:13 CN/8000\r\n";

    @Test
    public void offerToMediaUriAndBack() throws Exception {
        SessionDescription sd = SessionDescription.create(OFFER.getBytes());
        assertEquals("http://127.0.0.1/hello.vxml", sd.getIBM_URI());
        assertEquals("debug", sd.getIBM_TOOLKIT());
        String uri = sd.getMediaURI("127.0.0.1");
        assertEquals("rtp://127.0.0.1:4000?codec=0&cn=13&dtmf=101", uri);

        SessionDescription answer = SessionDescription.create(uri);
        // An SDP built from the media URI must give back the same URI from its first media
        // description.
        assertEquals(uri, answer.getMediaURI((String[]) answer.getMediaDescriptions().get(0)));
    }

    @Test
    public void otherDestinationHasNoMediaUri() throws Exception {
        assertNull(SessionDescription.create(OFFER.getBytes()).getMediaURI("127.0.0.2"));
    }
}
