/*
 * Stand-in for the JAIN SIP 1.0 API: a message (or a time-out) of one transaction.
 */
package jain.protocol.ip.sip;

import java.util.EventObject;

import jain.protocol.ip.sip.message.Message;

public class SipEvent extends EventObject {

	private final long transactionId;
	private final boolean serverTransaction;
	private final Message message;

	SipEvent(SipProvider source, long transactionId, boolean serverTransaction, Message message) {
		super(source);
		this.transactionId = transactionId;
		this.serverTransaction = serverTransaction;
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}

	/** The transaction id, or -1 if the message belongs to none. */
	public long getTransactionId() {
		return transactionId;
	}

	public boolean isServerTransaction() {
		return serverTransaction;
	}
}
