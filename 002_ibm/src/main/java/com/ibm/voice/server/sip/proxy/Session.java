package com.ibm.voice.server.sip.proxy;

/**
 * This class holds state information about a SIP session: its call
 * identifier and connection status. Status changes are fired as property
 * change events.
 */
public class Session
    extends PropertyChangeHandler {
    
    /** Connection status */
    public final static int CONNECTING = 0; 
    public final static int CONNECTED = 1; 
    public final static int DISCONNECTING = 2; 
    public final static int DISCONNECTED = 3; 
    
    /** Connection status map */
    public final static String[] STATUS = new String[]{
        "connecting",
        "connected",
        "disconnecting",        
        "disconnected"
    };
    
    // Properties
    private String callId = null;
    private int status = DISCONNECTED;

    /**
     * Class constructor
     */
    public Session() {
        super();
    }

    /**
     * @return Returns the callId.
     */
    public String getCallId() {
        return callId;
    }

    /**
     * @param callId The callId to set.
     */
    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * @return Returns the status as an integer
     */
    public final int getStatus() {
        return status;
    }

    /**
     * @param status The status to set.
     */
    final void setStatus(int status) {
        int oldStatus = this.status;
        this.status = status;
        fireEvent(this, "status",
        		new Integer(oldStatus),
				new Integer(status));
    }
    
}
