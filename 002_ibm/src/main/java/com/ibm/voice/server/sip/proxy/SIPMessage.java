package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voice.server.common.message.GenericMessage;
import com.ibm.voice.server.common.message.ParseException;

/**
 * Defines a generic SIP message that consists of three basic parts:
 * <ul>
 * 	<li> A start line, the first line of a SIP message that includes a
 * 		   method and version(requests) or status codes(responses)</li>
 *	<li> A set of header lines, heading information about the message</li>
 *      <li> An optional Session Description Protocol (SDP) message body
 *           describing the capabilities that the initiator of the session
 *           intends to support</li>
 * </ul>
 * The SIPMessage has a <code>SDP</code> used to hold information regarding
 * headers in the body of the SIP message. The <code>Headers</code> maintain
 * the transaction and dialog that the SIP message resides within.
 */
public class SIPMessage
    extends GenericMessage
    implements SIPConstants {
	/** session description of the message body */
	SessionDescription sd = null;
    /**
     * Build a SIPMessage<P>
     *
     * @param messageMap - passed on to the generic message
     */
    public SIPMessage(int messageMap) {
	super(messageMap);
    }
    public void assign(SIPMessage msg) {
   		try {
   			setStartLine(msg.getStartLine(), false);
   		} catch (ParseException e){}
   		this.getHeaders().putAll(msg.getHeaders());
   		this.setBody(msg.getBody());
    }
}
