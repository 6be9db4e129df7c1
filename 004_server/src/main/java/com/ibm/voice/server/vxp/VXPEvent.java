/*
 * An event whose integer type selects its kind and whose source carries the payload, such as a
 * name, status, parsed message or error array.
 */
package com.ibm.voice.server.vxp;

import java.util.EventObject;

public class VXPEvent extends EventObject {

	/**
	 * Type codes 0 to 7; each factory method in VXPEventFactory picks one of them.
	 */
	static final int DISCONNECT_HUP = 0;
    static final int XFER_FAR_END_ANSWERED = 1;
    static final int XFER_COMPLETE = 2;
    static final int INFO_DBG_RESUME = 3;
    static final int INFO_DBG_GETNAMES = 4;
    static final int INFO_DBG_EVALUATE = 5;
    static final int DISCONNECT_TOOLKIT = 6;
    static final int COMM_ERROR = 7;
    

    /**
     * Set only by the constructor in the code shown here; package-private, so consumers in this
     * package read it directly.
     */
    int type;

    VXPEvent(int type, Object source) {
    	super(source);
        this.type = type;
    }
}
