/*
 * Stand-in for the JAIN SIP 1.0 API (jain.protocol.ip.sip), which no registry serves: the application's
 * callbacks for incoming requests, responses and transaction time-outs.
 */
package jain.protocol.ip.sip;

public interface SipListener {

	void processRequest(SipEvent event);

	void processResponse(SipEvent event);

	void processTimeOut(SipEvent event);
}
