package com.ibm.voice.server.sip.proxy;

import java.util.EventListener;

/**
 * SIP Server message listener
 */
public interface SIPMessageListener extends EventListener {
    /**
     * notified that a request is received
     * @param request
     */
    void requestReceived(SIPRequest request);
    /**
     * notified that a response is received
     * @param response
     */
    void responseReceived(SIPResponse response);
}
