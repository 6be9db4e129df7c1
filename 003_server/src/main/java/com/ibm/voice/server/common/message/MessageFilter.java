/*
 * Base filter whose inbound and outbound hooks return the given message unchanged until
 * overridden.
 */
package com.ibm.voice.server.common.message;

public abstract class MessageFilter {
    
    public MessageFilter() {
    }

    public Message filterOutboundMessage(Message message) {
	return message;
    }

    public Message filterInboundMessage(Message message) {
	return message;
    }

}
