package com.ibm.voice.server.cc;

/**
 * A call leg with an id and a state.
 */
public interface Connection {
    
    int IDLE         = 0;
    int ALERTING     = 1;
    int DISCONNECTED = 2;
    int INPROGRESS   = 3;
    int CONNECTED    = 4;
    int TRANSFERING  = 5;
    int JOINING      = 6;
    int JOINED       = 7;
    int UNJOINING    = 8;
    int UNJOINED     = 9;
    int MERGING      = 10;
    int MERGED       = 11;
    int FAILURE      = 12;
    int UNKNOWN      = -1;
    
    /**
     * Get connection id.
     * @return The connection id.
     */
    String getId();
    
    /**
     * Get connection state.
     * @return The connection state.
     */
    int getState();
}
