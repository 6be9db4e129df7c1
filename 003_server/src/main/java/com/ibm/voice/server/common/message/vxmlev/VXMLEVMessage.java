package com.ibm.voice.server.common.message.vxmlev;

import com.ibm.voice.server.common.message.GenericMessage;
import com.ibm.voice.server.common.message.ParseException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.util.StringTokenizer;

/**
 *
 * Represents a message between the client and server for controlling the VXML session.
 *
 * The initial line defines the VXMLEV operation (METH_xxx)
 * followed by the sequence number identifying the request/response pair
 * followed by the protocol version (VERSION).
 */
public class VXMLEVMessage extends GenericMessage implements Constants {

    // 0==method, 1==seqnbr, 2==version
    private String startLine[] = null;
    private Object bodyObject = null;

    /**
     * Creates an empty message, parse must be invoked after headers and
     * body have been set prior to using any other methods.
     */
    public VXMLEVMessage() {
        super(-1);
    }

    /**
     * Creates a message for the specified method, assigning the sequence
     * number using the hash code of the newly instantiated object.
     * @param method is a valid VXMLEV constant
     */
    public VXMLEVMessage(String method) {
        this(method, -1);
    }

    /**
     * Creates a message for the specified method, assigning the sequence
     * number to the specified value. If the {@code seqNbr} is negative,
     * then the hash code for the object is used.
     * @param method is a valid VXMLEV constant
     * @param seqNbr is the request/response key to be used
     */
    public VXMLEVMessage(String method, int seqNbr) {
        this();
        StringBuffer sb = new StringBuffer(50);
        sb.append(method).append(' ');
        sb.append(seqNbr < 0 ? System.identityHashCode(this) : seqNbr).append(' ');
        sb.append(VERSION);
        setStartLine(sb.toString());
    }

    /**
     * Splits the start line of this message into its whitespace separated tokens.
     */
    private String[] parseStartLine() {
        String startLine = getStartLine();
        StringTokenizer st = new StringTokenizer(startLine);
        String tokens[] = new String[st.countTokens()];
        for (int i=0; st.hasMoreTokens(); ++i) {
            tokens[i] = st.nextToken();
        }
        return tokens;
    }

    /**
     * Parses the body and returns a non-null object only if the body
     * did in fact contain a body component.
     * @return null message did not have a body component, otherwise
     * the body component object (which might have a null value)
     * @throws ParseException
     */
    private Object parseBody() throws ParseException {
        String cLen = getHeader(HEADER_CONTENT_LENGTH);
        int len = cLen != null ? Integer.parseInt(cLen) : 0;
        if (len > 0) {
            // there is a body component
            String contentType = getHeader("content-type");
            if (contentType == null) {
                throw new ParseException(new IllegalArgumentException("missing content-type header"));
            }
            StringTokenizer st = new StringTokenizer(contentType, "; ");
            String mediaType = st.nextToken();
            ContentParser contentParser = ContentParser.getContentParser(mediaType);
            return contentParser.parse(this, mediaType, st);
        } else {
            return null;
        }
    }

    /**
     * Parses the bytes into this message, then splits the start line
     * and parses the body content.
     * @param bytes is the byte representation of this message
     */
    public void parse(byte[] bytes) throws ParseException {
        super.parse(bytes);
        startLine = parseStartLine();
        this.bodyObject = parseBody();
    }

    /**
     * Returns the method named in the start line of this message.
     * @return actual method or a null String if no such data exists
     */
    public final String getMethod() {
        if (startLine == null) {
            startLine = parseStartLine();
        }
        return (startLine == null ? null : startLine[0]);
    }

    /**
     * Returns the sequence number for the message or -1 if not such data exists.
     * @return the sequence number for the message or -1 if not such data exists
     */
    public final int getSeqNbr() {
        if (startLine == null) {
            startLine = parseStartLine();
        }
        return (startLine == null ? -1 : Integer.parseInt(startLine[1]));
    }

    /**
     * Returns a non-null object only if there is a body component.
     * Recall that a null body has a length of zero.
     * @return an Object that represents the body of this message or null if no such data exists
     */
    public final Object getContent() {
        return bodyObject;
    }

    /**
     * Creates a response to this message having a returnStatus code.
     * Ex: <code>aMessage.createResponse(Constants.EC_OK);</code>
     * @param returnStatus is a valid VXMLEV response value, such as Constants.EC_OK
     * @return a message object that is ready to be served back to the caller
     */
    public VXMLEVMessage createResponse(String returnStatus) {
        VXMLEVMessage resp = new VXMLEVMessage();
        if (startLine == null) {
            startLine = parseStartLine();
        }
        StringBuffer sb = new StringBuffer(startLine[2]);
        sb.append(' ').append(startLine[1]).append(' ').append(returnStatus);
        resp.setStartLine(sb.toString());
        return resp;
    }

    public void setBody(String plainTextBody) throws ParseException {
        setBody(MEDIA_TEXT, plainTextBody);
    }

    /**
     * Helper method to set the body of this message to something meaningful.
     * The body will be converted using either UTF-8 or UTF-16 encoding.
     * The "content-length" header will be updated as well.
     * @param mediaType is an IANA media type
     * @param body is to be contained within this message
     */
    void setBody(String mediaType, String body)
        throws ParseException {

        String charset = "; charset=" + StringEncoder.UTF8; // default
        ByteBuffer encodedBody = null;
        StringEncoder encoder = StringEncoder.getInstance();

        try {
            encodedBody = encoder.encodeUTF8(body);
        }
        catch (CharacterCodingException cce) {
            // try UTF-16
            try {
                charset = "; charset=" + StringEncoder.UTF16;
                encodedBody = encoder.encodeUTF16(body);
            }
            catch (CharacterCodingException e) {
                // Hmm... invalid unicode?
                throw new ParseException(e);
            }
        }

        StringBuffer contentType = new StringBuffer(80);
        contentType.append(mediaType).append(charset);

        byte bytearray[] = new byte[encodedBody.remaining()];
        encodedBody.get(bytearray);

        setHeader("content-type", contentType.toString());
        setHeader(HEADER_CONTENT_LENGTH, String.valueOf(bytearray.length));
        super.setBody(bytearray);
    }

    /**
     * Sets the body of this message to the passed object.
     * The body will be serialized. The "content-type" header will contain
     * the class name for the object.  The "content-length" header will contain the
     * length of the serialized bytes.  The body will be compressed.
     * The header "content-encoding" will be set to indicate that the content
     * was compresses.
     * @param obj is an Java object that implements Serializable
     */
    public void setBodyJava(Object obj) throws IOException {
        byte body[] = ObjectEncoder.encode(obj);
        StringBuffer cType = new StringBuffer(80);
        cType.append(MEDIA_JAVA).append("; type=").append(obj.getClass().getName());
        setHeader("content-type", cType.toString());
        setHeader(HEADER_CONTENT_LENGTH, String.valueOf(body.length));
        setHeader(HEADER_CONTENT_ENCODING, ObjectEncoder.getEncoding());
        super.setBody(body);
    }

    /**
     * Sets the start line of the message to the stated String.  Must NOT
     * contain the trailing CRLF which otherwise separates from the headers.
     * @param startLine is a valid initial line for this vxmlev protocol
     */
    public void setStartLine(String startLine) {
        try {
            super.setStartLine(startLine,false);
        }
        catch (ParseException e) {
            // "Cannot happen"
            throw new RuntimeException(e);
        }
    }

}
