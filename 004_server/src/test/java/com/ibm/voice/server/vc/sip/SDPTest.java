/*
 * Checks that an offer built by SDP.createSDP survives a round trip through toString and parse,
 * and that the media line becomes an rtp URI with codec and dtmf query parameters. It also checks
 * that an empty body parses to null.
 */
package com.ibm.voice.server.vc.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SDPTest {

    @Test
    public void offerParsesToMediaUri() throws Exception {
        SDP offer = SDP.createSDP("127.0.0.1", 4000, 8);
        SDP parsed = SDP.parse(offer.toString().getBytes("UTF-8"));
        assertEquals("127.0.0.1", parsed.getConnectionAddress());
        assertEquals("RTP/AVP", parsed.getMediaTranports().get(0));
        assertEquals("rtp://127.0.0.1:4000?codec=8&dtmf=101", parsed.getMediaURI());

        // A minimal body with a single audio line and payload 0 still gets dtmf=101 in its URI.
        String single = "v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio 4002 RTP/AVP 0\r\n";
        assertEquals("rtp://127.0.0.1:4002?codec=0&dtmf=101", SDP.parse(single.getBytes("UTF-8")).getMediaURI());
    }

    @Test
    public void emptyBodyGivesNoSdp() throws Exception {
        assertNull(SDP.parse(new byte[0]));
    }
}
