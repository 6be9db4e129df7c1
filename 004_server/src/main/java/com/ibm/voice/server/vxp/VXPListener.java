/*
 * Callbacks for one session. VXPManager hands the listener to that session's runtime on setup and
 * clears it with null on teardown. The callbacks cover lifecycle state, errors, disconnect,
 * transfer, the media input URI and event messages.
 */
package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;

import java.net.URI;
import java.util.Map;

public interface VXPListener extends Constants{

    void vxmlPrepared();
    void vxmlRunning();
    void vxmlStopped(Map stopInfo);
    void vxmlError(String message, Throwable cause, String addInfo);
    void disconnect(Map disconnectInfo);
    void transfer(String destination, int type, long connectTimeout, long maxTime, String transferInfo);
    void setMediaInputURI(URI mediaInputURI);
    void info(VXMLEVMessage message);

}
