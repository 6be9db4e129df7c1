/*
 * Builds message objects: with no argument it returns a GenericMessage of unknown type, and
 * otherwise it picks an implementation class by type code and creates it by reflection through its
 * no-argument constructor. The createRequest, createResponse and createEvent helpers chain that
 * step with parse on the given bytes.
 */
package com.ibm.voice.server.common.message;

public class MessageFactory {

    public static final Message createMessage() {
	return new GenericMessage(MessageConstants.UNKNOWN);
    }

    public static Message createMessage(int type) throws MessageException {
	Message msg = null;
	
	String cname = null;
	// Any type code other than REQUEST, RESPONSE or EVENT, UNKNOWN included, leaves cname null, so
	// null is returned rather than an exception.
	switch (type) {
	case MessageConstants.REQUEST:
	    cname = "com.ibm.voice.server.dispatcher.impl.MRCPRequest";
	    break;
	case MessageConstants.RESPONSE: 
	    cname = "com.ibm.voice.server.dispatcher.impl.MRCPResponse";
	    break;
	case MessageConstants.EVENT: 
	    cname = "com.ibm.voice.server.dispatcher.impl.MRCPEvent";
	    break;
	}

	if ( cname != null ) {
	    try {
		// A class missing from the classpath or failing to construct surfaces as a
		// MessageException wrapping the cause.
		msg = (Message) (Class.forName(cname)).newInstance();
	    } catch (Exception e) {
		throw new MessageException(e);
	    }
	}
	return msg;
    }

    public static Request createRequest(byte[] request) throws MessageException {

	Request req = null;

	try {
	    req = (Request) createMessage(MessageConstants.REQUEST);
	    req.parse(request);
	} catch (ParseException e) {
	    throw e;
	} catch (Exception e) {
		throw new MessageException(e);
	}

	return req;
    }

    public static Response createResponse(byte[] response) throws MessageException {

	Response resp = null;

	try {
	    resp = (Response) createMessage(MessageConstants.RESPONSE);
	    resp.parse(response);
	} catch (ParseException e) {
	    throw e;
	} catch (Exception e) {
		throw new MessageException(e);
	}
	return resp;
    }

    public static Event createEvent(byte[] event) throws MessageException {

	Event evt = null;

	try { 
	    evt = (Event) createMessage(MessageConstants.EVENT);
	    evt.parse(event);
	} catch (ParseException e) {
	    throw e;
	} catch (Exception e) {
		throw new MessageException(e);
	}
	return evt;
    }

    static final String REQUEST_CNAME = "com.ibm.voice.server.dispatcher.impl.MRCPRequest";
    static final String RESPONSE_CNAME = "com.ibm.voice.server.dispatcher.impl.MRCPResponse";
    static final String EVENT_CNAME = "com.ibm.voice.server.dispatcher.impl.MRCPEvent";
}
