package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.message.InvalidValueException;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.Response;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The class encapsulates the behavior of a SIP response.
 * 
 */
public class SIPResponse
        extends SIPMessage
        implements Response, SIPConstants {

    /**
     * Constructor.
     */
    public SIPResponse(
        int statusCode) {
        super(1);      
        try {setVersion("SIP/2.0");} 
        catch (InvalidValueException e) {}
        setStatusCode(statusCode);
    }

    /**
     * Constructor.
     * 
     * @param response
     *            Instance to save.
     */
    public SIPResponse(SIPMessage response) {
        super(1);
        this.assign(response);
    }

    /** Status code */
    int statusCode = -1;
    
    /** Message State */
    int requestState = -1;
    
    /** Reason Phrase */
    String reasonPhrase = null;

    /* (non-Javadoc)
     * @see com.ibm.voice.server.sip.proxy.SIPMessage#setStartLine(java.lang.String, boolean)
     */
    public void setStartLine(String startLine, boolean checkIt)
            throws ParseException {
        super.setStartLine(startLine, checkIt);
        if (!checkIt) {
            // Examine start line
            StringTokenizer tokenizer = new StringTokenizer(startLine);
        
            try {
                // Version and SP
                setVersion(tokenizer.nextToken());
                
                // Status code and SP
                setStatusCode(Integer.parseInt(tokenizer.nextToken()));
                
                // Reason phrase
                setReasonPhrase(tokenizer.nextToken("").trim());
            } catch (NoSuchElementException e) {
                throw new ParseException(
                    "Invalid response start line. start-line = {0}", 
                    startLine);
            } catch (NumberFormatException e) {
                throw new ParseException( 
                    "Invalid response start line. start-line = {0}", 
                    startLine);
            }
        }
    }
    
    /**
     * Get the response status code.
     * 
     * @return The response status code.
     * @see com.ibm.voice.server.sip.proxy.SIPResponse#statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }
    
    /** 
     * Set the response status code and default the reason phrase.
     * 
     * @param value
     *            Response status code.
     * 
     * @see com.ibm.voice.server.sip.proxy.SIPResponse#statusCode
     */
    public void setStatusCode(int value) {
        statusCode = value;
        switch (statusCode) {
        	case 100:
        		setReasonPhrase(RESPONSES[TRYING_RESPONSE]);
        		break;
        	case 180:
        		setReasonPhrase(RESPONSES[RINGING_RESPONSE]);
        		break;
        	default:
        		setReasonPhrase(RESPONSES[OK_RESPONSE]);
        }
    }
    
    /**
     * Get the request state.
     * 
     * @return The request state.
     * @see com.ibm.voice.server.sip.proxy.SIPResponse#requestState
     */
    public int getRequestState() {
        return requestState;
    }
    
    /** 
     * Set the response request state.
     * 
     * @param value
     *            Request state.
     * 
     * @see com.ibm.voice.server.sip.proxy.SIPResponse#requestState
     */
    public void setRequestState(int value) {
        requestState = value;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.voice.server.sip.proxy.SIPMessage#getStartLine()
     */
    public String getStartLine() {
        String startLine = super.getStartLine();

        if (startLine == null) {
            StringBuffer buff = new StringBuffer();
            
            buff.append(getVersion());
            buff.append(' ');
            buff.append(String.valueOf(getStatusCode()));
            buff.append(' ');
            buff.append(getReasonPhrase());
            
            startLine = buff.toString();

            try {
                super.setStartLine(startLine, false);
            } catch (ParseException e) {/* Should not happen */}
        }
        return startLine;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.voice.server.sip.proxy.SIPMessage#setVersion(java.lang.String)
     */
    public void setVersion(String version) throws InvalidValueException {
        if (version == null || !version.equalsIgnoreCase("SIP/2.0"))
            throw new InvalidValueException(
                new StringBuffer("Invalid MRCP version: ").append(version)
                    .toString());
        super.setVersion(version);
    }
    
    /** 
     * Get the response reason phrase.
     * 
     * @return The response reason phrase.
     * @see com.ibm.voice.server.sip.proxy.SIPResponse#reasonPhrase
     */
    public String getReasonPhrase() {
        return reasonPhrase;
    }
    
    /** 
     * Set the response reason phrase.
     * 
     * @param value
     *            Response reason phrase.
     * 
     * @see com.ibm.voice.server.sip.proxy.SIPResponse#reasonPhrase
     */
    public void setReasonPhrase(String value) {
        reasonPhrase = value;
    }
}
