package com.ibm.vxi.resmgr;

/**
 * Receives the fetch events: started (state 0), finished (1), timed out (2)
 * and failed (-1).
 */
public interface FetchListener {

    void fetchPerformed(FetchProperties.FetchEvent e);
}
