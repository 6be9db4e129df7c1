package com.ibm.voice.server.common.message;

import com.ibm.voice.server.common.log.ITracer;
import com.ibm.voice.server.common.log.LogFactory;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A <code>GenericMessage</code> object represents a generic message that 
 * can be used as a common base to specialized message such as <code>Request</code>,
 * <code>Response</code> or <code>Event</code>. 
 *
 */
public class GenericMessage implements Serializable, Message {

    static final int CR = 13;
    static final int LF = 10;
    static final String CRLF = "\r\n";

    /**
     * Creates a <code>GenericMessage</code> object of given type.
     *
     * @param messageType This valid types are <code>MessageConstants.REQUEST</code>,
     * <code>MessageConstants.RESPONSE</code> and <code>MessageConstants.EVENT</code>. 
     */
    public GenericMessage(int messageType) {

	headers = new LinkedHashMap(5);
    
	type = messageType;

    }    

    /**
     * Parses a byte array message and set <code>GenericMessage</code> 
     * attributes accordingly.
     *
     * @param message The byte array to parse
     *
     * @exception ParseException Generated in case of parsing error 
     */
    public void parse(byte[] message) throws ParseException {

	if ( message == null )
	    throw new ParseException("message to parse must not be null");
	
	// start line
	int hoffset = parseStartLine(message);

	// headers
	int boffset = parseHeaders(hoffset, message);

	// body
	try {
	    parseBody(boffset, message);
	} catch ( ParseException pe ) {
	    throw pe;
	} catch ( Exception e ) {
	    throw new ParseException(e);
	}

    }

    private int parseStartLine(byte[] message) throws ParseException {

	int curr = 0;
	int offset = -1;
	
	if ( isMultipart ) { // multiparts may not have start line 
	    for (int i = 0; i < message.length; i++) {
		if ( message[i] != CR && message[i] != LF ) {
		    offset = i;
		    break;
		}
	    }
	    return offset; 
	}

	// the start line must not be empty
	if ( message.length == 0 || message[curr] == CR || message[curr] == LF ) {
	    throw new ParseException("Invalid message format. Message: {0}", new String(message, 0, curr));
	}

	// Note: start from 1 since 0 was already checked
	for (int i = 1; i < message.length; i++) {
	    curr = i;
	    if ( message[curr] == CR ) {
		offset =  ( (curr + 1) < message.length && message[curr + 1] == LF) ? curr + 2 : curr + 1;
		break;
	    } else if ( message[curr] == LF ) {
		offset =  curr + 1;
		break;
	    }
	}

	if (offset == -1) { // CRLF not found
	    throw new ParseException("Invalid message format. Missing line (CRLF) termination. Message: {0}", new String(message, 0, curr));
	} else { // parse Request line
	    try {
		setStartLine(new String(message, 0, curr, UTF8), false);
	    } catch (UnsupportedEncodingException e) {
		throw new ParseException("Invalid message encoding (UTF-8 expected). Message: {0}", new String(message, 0, curr));
	    }
	}
	return offset;
    }

    private int parseHeaders(int offset, byte[] message) throws ParseException {
	int curr = offset;
	int last = offset;
	int bodyOffset = offset;

	if ( offset < 0 || offset >= message.length ) {
	    throw new ParseException("Invalid message format. Missing CRLF after message headers. Message: {0}", new String(message));
	}

	if ( message[curr] == CR ) {
	    if ( (curr + 1) < message.length && message[curr + 1] == LF ) { // empty headers
		bodyOffset = curr + 2;
		return bodyOffset;
	    } else { // Missing line termination
		throw new ParseException("Invalid message format. Missing CRLF. Message: {0}", new String(message, 0, offset));
	    }
	}

	// non-empty Headers
	int tmp = 1;
	while ( bodyOffset == offset && curr < message.length ) {	    
	    if ( message[curr] == CR || message[curr] == LF ) {
		tmp = 1;
		if ( message[curr] == CR ) {
		    if (curr + 1 < message.length ) {
			if ( message[curr + 1] == LF ) {
			    tmp++;
			}
		    } else {
			throw new ParseException("Invalid message format. Missing line (CRLF) termination. Message: {0}", new String(message, 0, curr));
		    }
		} 

		try {
		    setHeader(new String(message, last, curr - last, UTF8));
		} catch (UnsupportedEncodingException e) {
		    throw new ParseException("Unsupported encoding for headers. Message: {0}", new String(message, 0, curr));
		}

		if ( curr + tmp < message.length ) {
		    curr += tmp;
		} else {
		    throw new ParseException("Invalid message format. Missing line (CRLF) termination. Message: {0}", new String(message, 0, curr));
		}
		
		last = curr; // skip CRLF

	    } 
	    
	    
	    if ( message[curr] == CR ) {
		curr++;
		if ( curr < message.length && message[curr] == LF ) {
		    curr++; // skip CR/LF
		    bodyOffset = curr;
		} else {
		    throw new ParseException("Invalid message format. Missing LF after CR. Message: {0}",
					     new String(message, 0, curr - 1));
		} 
	    } else if ( message[curr] == LF ) {
		curr++; // skip LF
		bodyOffset = curr;
	    } else {
		curr++;
	    }

	}

	if (bodyOffset == offset) { // missing CRLF after headers
	    throw new ParseException("Invalid message format. Missing CRLF after message headers. Message: {0}", new String(message, 0, curr));
	}
	return bodyOffset;
    }
    
    private void parseBody(int bodyOffset, byte[] message) throws Exception {

	int bodyLength = message.length - bodyOffset;
	
	if ( bodyLength <= 0 ) return; // no body

	byte[] bbuf = new byte[bodyLength];
	System.arraycopy(message, bodyOffset, bbuf, 0, bbuf.length);
	// check type
	if (getContentType() == MessageConstants.MULTI_PART) {
	    setMultipartData(parseMultipartData(bbuf, parseBoundary()));
	} else {
	    setBody(bbuf);
	}

    }

    private Message[] parseMultipartData(byte[] buf, String boundary) throws Exception {

	Message[] messages = null;
	ArrayList multipartMessages = new ArrayList();
	byte[] boundaryBytes = null; 
	try {
	    boundaryBytes = boundary.getBytes("ISO-8859-1");
	} catch (UnsupportedEncodingException e) {
	    throw new ParseException(e);
	}

	// check correct boundary structure
	// first check the buf is big enough for boundary
	if ( buf.length < boundaryBytes.length ) {
	    String err = "Missing final boundary delimiter for multi-part message";
	    throw new ParseException(err);
	}
	// First check beginning and end of buf
	int index = buf.length - boundaryBytes.length;
	for (int i = 0; i < boundaryBytes.length; i++) {
	    if ( buf[i] != boundaryBytes[i] ) {
		String err = "Missing initial boundary delimiter for multi-part message";
		throw new ParseException(err);
	    } 
	    if ( buf[index + i] != boundaryBytes[i] ) {
		String err = "Missing final boundary delimiter for multi-part message";
		throw new ParseException(err);
	    }
	}
	// split the buffer into parts at each boundary
	int last = 0;
	for (int i = 0; i < buf.length; i++) {
	    if ( buf[i] == boundaryBytes[0] ) {
		int matched = 0;
		for (int t = 0; t < boundaryBytes.length; t++) {
		    if ( i + t < buf.length && buf[i+t] == boundaryBytes[t] ) {
			matched++;
		    } else {
			break;
		    }
		}

		if ( matched == boundaryBytes.length ) { // boundary detected
		    if ( i > 0 ) {
			byte[] msgBuf = new byte[i - last];
			System.arraycopy(buf, last, msgBuf, 0, msgBuf.length);
			
			Message message = MessageFactory.createMessage(type);
			message.setStartLine(boundary, true);
			message.parse(msgBuf);

			multipartMessages.add(message);
		    }
		    last = i + boundaryBytes.length;
		    i += boundaryBytes.length;
		} 
	    } 
	}
    
	int size = multipartMessages.size();
	if ( size > 0 ) {
	    messages = (Message[]) multipartMessages.toArray(new Message[size]);
	}

	return messages;
    }

    private String parseBoundary() throws ParseException {
	String ctype = getHeader(MessageConstants.HEADER_CONTENT_TYPE);
	if (ctype == null) {
	    throw new ParseException("Missing boundary definition for multi-part message");
	}
	int idx = ctype.indexOf("boundary=".intern());
	String boundaryValue = null;
	if (idx != -1) {
	    boundaryValue = ctype.substring(idx + 9);
	    int semi = boundaryValue.indexOf(';');
	    if (semi != -1) {
		boundaryValue = boundaryValue.substring(0, semi).trim();
	    }
	    // Get rid of quotes
	    if ((boundaryValue.length() >= 2) && (boundaryValue.charAt(0) == '"') && (boundaryValue.charAt(boundaryValue.length() - 1) == '"')) {
		boundaryValue = boundaryValue.substring(1, boundaryValue.length() - 1);
	    }
	}
	if ((boundaryValue == null) || (boundaryValue.length() == 0)) {
	    throw new ParseException("Missing boundary definition for multi-part message");
	}

        return boundaryValue;
    }

    /**
     * Adds a header to this <code>GenericMessage</code> object.
     *
     * @param header The header to add. The syntax is (symbol *WSP ":" *WSP 
     * word)
     *
     * @exception ParseException Generated in case of parsing error
     */
    public void setHeader(String header) throws ParseException {
	if (header == null) {
	    throw new ParseException("Invalid message header (null)");
	} 
	rawHeaders.append(header).append(CRLF);
	int index = header.indexOf(':');
	if (index < 0) {
	    throw new ParseException(new StringBuffer("Invalid message header:").append(header).toString());
	} else {
	    String key = (header.substring(0, index)).trim();
	    String value = (index + 1 < header.length())?header.substring(index + 1).trim():"";
	    key = key.toLowerCase();
	    headers.put(key, value);

	    if (key.equalsIgnoreCase(MessageConstants.HEADER_CONTENT_TYPE)) {
		for (int i = 0; i < MessageConstants.MIME_TYPES.length; i++) {
		    if (value.indexOf(MessageConstants.MIME_TYPES[i]) != -1) {
			contentType = i;
			break;
		    }
		}
		int start = value.indexOf("charset=".intern());
		if (start != -1) {
		    int end = value.indexOf(';', start);
		    if (end == -1) {
			end = value.indexOf(' ', start);
		    }
		    if (end == -1) {
			charset = value.substring(start + 8);
		    } else {
			charset = value.substring(start + 8, end).trim();
		    }
		}
	    }
	}
    }
    
    /**
     * Sets a header by its name and value.
     *
     * @param header The header name 
     * @param value The header value
     */
    public void setHeader(String header, String value) {
	if (header != null) {
	    headers.put(header.toLowerCase(), value);
	    rawHeaders.append(header).append(": ".intern()).append(value).append(CRLF);
	}
    }

    /**
     * Returns the value of a given message header.
     *
     * @param header The header name
     *
     * @return String the header value
     */
    public String getHeader(String header) {
	return (header != null)?(String) headers.get(header.toLowerCase()):"";
    }

    /**
     * Returns this <code>GenericMessage</code> body.
     *
     * @return the body of the <code>GenericMessage</code> object 
     */
    public byte[] getBody() {
	return body;
    }

    /**
     * Returns this <code>GenericMessage</code> pairs of headers-value.
     *
     * @return a <code>HashMap</code> filled with pairs of name-value headers
     *
     * @see HashMap
     */
    public HashMap getHeaders() {
	return headers;
    }

  

    /**
     * Returns the start line of this <code>GenericMessage</code> object.
     *
     * @return String The start line of this <code>GenericMessage</code> object
     */
    public String getStartLine() {
	return start_line;
    }

    /**
     * Returns byte array representing this <code>GenericMessage</code> object.
     *
     * @return byte[] Byte array representing this <code>GenericMessage</code> object
     *
     * @exception MessageException Generated in case of any message specific
     * exception
     */
    public byte[] getBytes() throws MessageException {
	byte[] msg = null;

	// Starting with Start Line
	StringBuffer sb = new StringBuffer();
	// start Line
	String sLine = getStartLine();
	if (sLine != null) {
	    sb.append(sLine);
	    sb.append(CRLF);
	}

	// Headers
	if (headers != null) {

	    Iterator iterator = headers.keySet().iterator();
	    while (iterator.hasNext()) {
		String key = (String) iterator.next();
		sb.append(key);
		sb.append(": ".intern());
		sb.append(headers.get(key));
		sb.append(CRLF);
	    }
	    sb.append(CRLF);
	}

	try {
	    msg = sb.toString().getBytes(UTF8);
	} catch (UnsupportedEncodingException e) {
	    throw new MessageException(e);
	}

	// Body 
	if (body != null) {
	    byte[] copy = new byte[msg.length + body.length];
	    System.arraycopy(msg, 0, copy, 0, msg.length);
	    System.arraycopy(body, 0, copy, msg.length, body.length);
	    msg = copy;
	} 

	// multipart data
	if (multipart_data != null) {
	    // generate each message 
	    byte[] copy;
	    for (int i = 0; i < multipart_data.length; i++) {
		byte[] part = multipart_data[i].getBytes();
		copy = new byte[msg.length + part.length];
		System.arraycopy(msg, 0, copy, 0, msg.length);
		System.arraycopy(part, 0, copy, msg.length, part.length);
		msg = copy;
	    }
	    // add final boundary
	    byte[] boundary = null;
	    try {
		boundary = parseBoundary().getBytes("ISO-8859-1");
	    } catch (UnsupportedEncodingException e) {
		throw new MessageException(e);
	    }

	    copy = new byte[msg.length + boundary.length];
	    System.arraycopy(msg, 0, copy, 0, msg.length);
	    System.arraycopy(boundary, 0, copy, msg.length, boundary.length);
	    msg = copy;
	}

	return msg; 
    }

    /**
     * Sets this GenericMessage's body.
     *
     * @param messageBody Byte array representing this <code>GenericMessage</code> object's body
     */
    public void setBody(byte[] messageBody){
	body = messageBody;
    }

    /**
     * Sets headers for this <code>GenericMessage</code>. The <code>HashMap</code>
     * contains header name-header value pairs associated with this 
     * <code>GenericMessage</code>.
     *
     * @param headersMap pairs of header name-header value
     */
    public void setHeaders(HashMap headersMap){
	headers = headersMap;
    }

    /**
     * Sets the start line of this <code>GenericMessage</code>.
     *
     * @param line The start line 
     *
     * @exception ParseException Generated in case of parsing error
     */
    public void setStartLine(String line, boolean multipart) throws ParseException {
	start_line = line;
	isMultipart = multipart;
    }

    /**
     * Returns the message type.
     *
     * @return type of this <code>GenericMessage</code> object
     */
    public int getType(){
        return type;
    }

    /**
     * Sets the message type
     *
     * @param messageType The type of the message. Valid types are 
     * defined in the <code>MessageConstants</code> interface
     */
    public void setType(int messageType){
	type = messageType;
    }

    /**
     * Returns the multi-part data of this message.
     *
     * @return Message[] A table of <code>Message</code> objects that are included
     * in a multipart message
     */
    public Message[] getMultipartData(){
	return multipart_data;
    }

    /**
     * Sets multipart data of this message.
     * 
     * @param data A table of <code>GenericMessage</code> part of a multipart message
     */
    public void setMultipartData(Message[] data) {
	multipart_data = data;
    }
    
    /**
     * Returns content type of this message. 
     * 
     * @return content type of this message 
     *
     * @see MessageConstants for defined messagge content-type
     */
    public int getContentType() {
	return contentType;
    }

    /**
     * Sets content type of this message.
     * 
     * @param type The content type 
     * 
     * @see MessageConstants for defined messagge content-type
     */
    public void setContentType(int type) {
	contentType = type;
    }

    /**
     * Returns the request ID included in a request message
     *
     * @return The request ID
     *
     */
    public long getRequestId() {
	return id;
    }

    /**
     * Sets the request ID.
     * 
     * @param requestId The request ID
     */
    public void setRequestId(long requestId) {
	this.id = requestId;
    }

    public void setRequestId(String id) throws InvalidValueException {
	try {
	    this.id = Long.valueOf(id);
	} catch (NumberFormatException nfe) {
	    throw new InvalidValueException("Invalid message request id {0}", id);
	}
    }

    /**
     * Returns the version of this message.
     * 
     * @return The version 
     */
    public String getVersion(){
	return version;
    }

    /**
     * Sets the version of this message. 
     *
     * @param version The version of this message.
     *
     * @exception InvalidValueException Generated if invalid version
     */
    public void setVersion(String version) throws InvalidValueException{
	if (version == null){
	    throw new InvalidValueException("Invalid version (null)");
	}
	this.version = version;
    }

    public StringBuffer getRawHeaders() {
	return rawHeaders;
    }

    public void setRawHeaders(StringBuffer buffer) {
	rawHeaders = buffer;
    }

    public boolean equals(Object obj) {
	
	if (obj == null) {
	    return false;
	}

	GenericMessage msg = null;

	try {
	    msg = (GenericMessage) obj;
	} catch (ClassCastException cce) {
	    return false;
	}
	
	return this.toString().equals(msg.toString());

    }

    public int hashCode() {
	return toString().hashCode();
    }

    /**
     * Returns a string representing this <code>GenericMessage</code> object.
     * 
     * @return String representing this <code>GenericMessage</code> object.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();

	// Starting with Start Line
	// start Line
	String sLine = getStartLine();
	if (sLine != null) {
	    sb.append(sLine);
	    sb.append(CRLF);
	}

	// Headers
	if (headers != null) {
	    Iterator iterator = headers.keySet().iterator();
	    while (iterator.hasNext()) {
		String key = (String) iterator.next();
		sb.append(key);
		sb.append(": ".intern());
		sb.append(headers.get(key));
		sb.append(CRLF);
	    }
	    sb.append(CRLF);
	}

	// Body 
	if (body != null) {
	    try {
		sb.append(new String(body, charset));
	    } catch (UnsupportedEncodingException e) {
		if ( tracer.isLevel3() ) {
		    tracer.exception(null, CNAME, "toString", e);
		}
	    }
	    sb.append(CRLF);
	} 

	// multipart data
	if (multipart_data != null) {
	    // generate each message 
	    for (int i = 0; i < multipart_data.length; i++) {
		sb.append(multipart_data[i]);
		
	    }
	    // add final boundary
	    try {
		sb.append(parseBoundary());
	    } catch (ParseException e) {
	    }
	}

	return sb.toString();
    }

    public String toStringRaw() {

	StringBuffer sb = new StringBuffer();

	// Starting with Start Line
	// start Line
	String sLine = getStartLine();
	if (sLine != null) {
	    sb.append(sLine);
	    sb.append(CRLF);
	}

	// Headers
	if (headers != null) {
	    sb.append(rawHeaders);
	    sb.append(CRLF);
	}

	// Body 
	if (body != null) {
	    try {
		sb.append(new String(body, charset));
	    } catch (UnsupportedEncodingException e) {
		if ( tracer.isLevel3() ) {
		    tracer.exception(null, CNAME, "toStringRaw", e);
		}
	    }
	    sb.append(CRLF);
	} 

	// multipart data
	if (multipart_data != null) {
	    // generate each message 
	    for (int i = 0; i < multipart_data.length; i++) {
		sb.append(multipart_data[i]);
		
	    }
	    // add final boundary
	    try {
		sb.append(parseBoundary());
	    } catch (ParseException e) {
	    }
	}

	return sb.toString();
    }

 	int type = -1; // type of message: REQUEST, RESPONSE or EVENT or UNKNOWN 
 	String start_line = null; // represents the request-line for requests, and status-line for responses
    StringBuffer rawHeaders = new StringBuffer();
	HashMap headers = null; // pairs of header name-value
	byte[] body = null; // message body
	Message[] multipart_data = null;
	int contentType = -1; // request content type 
	long id = -1; // request id
	String version = null; // version of the MRCP protocol
	boolean isMultipart = false;
	String charset = UTF8;

	private static final String UTF8 = "UTF-8";
	private static final String CNAME = "GenericMessage";
	private static final String GROUP = "IBM WVS";
	private static final String COMP_NAME = "IBM WVS Dispatcher";
    private static final ITracer tracer = LogFactory.createTracer(GROUP, COMP_NAME);
}
