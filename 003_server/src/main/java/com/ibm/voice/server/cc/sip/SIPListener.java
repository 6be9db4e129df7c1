package com.ibm.voice.server.cc.sip;

import com.ibm.voice.server.common.message.sip.SIPRequest;
import com.ibm.voice.server.common.message.sip.SIPResponse;

import java.util.EventListener;

public interface SIPListener extends EventListener {
    
    /** 
     * invoked by the SIPServer instance to process a SIP request message.
     */
    public void requestReceived(SIPRequest msg);
    
    /**
     * invoked by the SIPServer instance to process a SIP response message.
     */
    public void responseReceived(SIPResponse msg);
}
