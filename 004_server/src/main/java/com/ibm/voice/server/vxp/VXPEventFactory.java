/*
 * Builds each VXPEvent with its type code and source. Plain events use their own name as source
 * and transfer completion carries a status or an error. Info and communication-error events first
 * parse bytes into a VXMLEVMessage.
 */
package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;

public class VXPEventFactory {
 
    public static VXPEvent mkDisconnectHangupEv() {    
    	return new VXPEvent(VXPEvent.DISCONNECT_HUP, "DISCONNECT_HUP");
    }
   
    public static VXPEvent mkTransferFarEndAnsweredEv() {
        return new VXPEvent(VXPEvent.XFER_FAR_END_ANSWERED, "XFER_FAR_END_ANSWERED");
    }
    
    /**
     * This overload and the Throwable one share type XFER_COMPLETE, so a consumer must check
     * whether the source is a status String or a Throwable.
     */
    public static VXPEvent mkTransferCompleteEv(String status) {
        return new VXPEvent(VXPEvent.XFER_COMPLETE, status);
    }

    public static VXPEvent mkTransferCompleteEv(Throwable error) {
        return new VXPEvent(VXPEvent.XFER_COMPLETE, error);
    }

    /**
     * Parses the bytes and maps the message method to a debug event type. Any other method yields
     * null, and a parse failure propagates as ParseException.
     */
    public static VXPEvent mkInfoEv(byte[] bytes) throws ParseException {
        VXPEvent ev = null;
        VXMLEVMessage msg = new VXMLEVMessage();
        msg.parse(bytes);
    	if (msg.getMethod().equals("VXML-DBG-RESUME")) {
        	ev = new VXPEvent(VXPEvent.INFO_DBG_RESUME, msg);
        } else if (msg.getMethod().equals("VXML-DBG-GET-PROPERTY-NAMES")) {
        	ev = new VXPEvent(VXPEvent.INFO_DBG_GETNAMES, msg);
        } else if (msg.getMethod().equals("VXML-DBG-EVALUATE")) {
        	ev = new VXPEvent(VXPEvent.INFO_DBG_EVALUATE, msg);
      	}
        return ev;
    }
    /**
     * 
     * @param errorCode   the communication error code
     * @param request     the command message which may be associated with the communication errors
     * @return            a communication error event
     * @throws ParseException
     */
    public static VXPEvent mkCommErrorEv(int errorCode, byte[] request) throws ParseException {
    	// The source is a two-element array: [0] holds the error code as an Integer, [1] the
    	// parsed request or null. For example, code 5 with null request bytes gives {5, null}.
    	Object[] evSource = new Object[2];
    	evSource[0] = new Integer(errorCode);
       	if (request != null) {
      		VXMLEVMessage req = new VXMLEVMessage();
    		req.parse(request);
    		evSource[1] = req;
    	}
    	
    	return new VXPEvent(VXPEvent.COMM_ERROR, evSource);
    }

    public static VXPEvent mkDisconnectToolkitEv() {    
    	return new VXPEvent(VXPEvent.DISCONNECT_TOOLKIT, "DISCONNECT_TOOLKIT");
    }
}
