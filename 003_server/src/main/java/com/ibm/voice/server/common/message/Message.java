package com.ibm.voice.server.common.message;

import java.io.Serializable;
import java.util.HashMap;

public interface Message extends MessageConstants, Serializable {

   /**
     * Adds a header to this <code>Message</code> object.
     *
     * @param header The header to add. The syntax is (symbol *WSP ":" *WSP
     * word)
     *
     * @exception ParseException Generated in case of parsing error
     */
    public void setHeader(String header) throws ParseException;

    /**
     * Sets a header by its name and value.
     *
     * @param header The header name
     * @param value The header value
     */
    public void setHeader(String header, String value);

    /**
     * Returns the value of a given message header.
     *
     * @param header The header name
     *
     * @return String the header value
     */
    public String getHeader(String header);

    /**
     * Returns this <code>Message</code> body.
     *
     * @return the body of the <code>Message</code> object
     */
    public byte[] getBody();

    /**
     * Returns this <code>Message</code> pairs of headers-value.
     *
     * @return a <code>HashMap</code> filled with pairs of name-value headers
     *
     * @see HashMap
     */
    public HashMap getHeaders();


    /**
     * Returns the start line of this <code>Message</code> object.
     *
     * @return String The start line of this <code>Message</code> object
     */
    public String getStartLine();

    /**
     * Returns byte array representing this <code>Message</code> object.
     *
     * @return byte[] Byte array representing this <code>Message</code> object
     *
     * @exception MessageException Generated in case of any message specific
     * exception
     */
    public byte[] getBytes() throws MessageException;

    /**
     * Sets this Message's body.
     *
     * @param messageBody Byte array representing this <code>Message</code> object's body
     */
    public void setBody(byte[] messageBody);

    /**
     * Sets headers for this <code>Message</code>. The <code>HashMap</code>
     * contains header name-header value pairs associated with this
     * <code>Message</code>.
     *
     * @param headersMap pairs of header name-header value
     */
    public void setHeaders(HashMap headersMap);

    /**
     * Sets the start line of this <code>Message</code>.
     *
     * @param firstLine The start line
     *
     * @exception ParseException Generated in case of parsing error
     */
    public void setStartLine(String firstLine, boolean mulitpart) throws ParseException;

    /**
     * Returns the message type.
     *
     * @return type of this <code>Message</code> object
     */
    public int getType();

    /**
     * Sets the message type
     *
     * @param messageType The type of the message. Valid types are
     * defined in the <code>MessageConstants</code> interface
     */
    public void setType(int messageType);

    /**
     * Returns the multi-part data of this message.
     *
     * @return Message[] A table of <code>Message</code> objects that are included
     * in a multipart message
     */
    public Message[] getMultipartData();

    /**
     * Sets multipart data of this message.
     *
     * @param data A table of <code>Message</code> part of a multipart message
     */
    public void setMultipartData(Message[] data);

    /**
     * Parses a byte array message and set <code>Message</code>
     * attributes accordingly.
     *
     * @param message The byte array to parse
     *
     * @exception ParseException Generated in case of parsing error
     */
    public void parse(byte[] message) throws ParseException;

    /**
     * Returns content type of this message.
     *
     * @return content type of this message
     *
     * @see MessageConstants for defined message content-type
     */
    public int getContentType();

    /**
     * Sets content type of this message.
     *
     * @param type The content type
     *
     * @see MessageConstants for defined message content-type
     */
    public void setContentType(int type);

    /**
     * Returns the request ID.
     *
     * @return The request ID
     *
     */
    public long getRequestId();

    /**
     * Sets the request ID.
     *
     * @param requestId The request ID
     */
    public void setRequestId(long requestId);

    public void setRequestId(String id) throws InvalidValueException;

    /**
     * Returns the version of this message.
     *
     * @return The version
     */
    public String getVersion();

    /**
     * Sets the version of this request.
     *
     * @param version The version of this request.
     *
     * @exception InvalidValueException Generated if invalid version
     */
    public void setVersion(String version) throws InvalidValueException;

    public String toStringRaw();
}
