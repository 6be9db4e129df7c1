package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.message.InvalidValueException;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.Request;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The class encapsulates the behavior of a SIP request.
 * 
 */
public class SIPRequest
        extends SIPMessage
        implements Request, SIPConstants {

	/**
	 * Creates a request for the given method.
	 * @param method
	 */
	public SIPRequest(int method) {
		super(0);
		setMethod(method);
	}
	
    /**
     * Copy constructor.
     * 
     * @param message
     *            Instance to save.
     */
    public SIPRequest(SIPMessage message) {
        super(0);
        this.assign(message);
    }

    /** SIP request method */
    int method = -1;
    
    /** Request URI */
    String requestURI = null;
    
    /**
     * Get the request method.
     */
    public int getMethod() {
        return method;
    }
    
    /**
     * Set the request method.
     */
    public void setMethod(int value) {
        method = value;
    }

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
                // Method and SP
                String method = tokenizer.nextToken();
                
                for (int i = 0; i < METHODS.length; i++) {
                    if (method.equals(METHODS[i])) {
                        setMethod(i);
                        break;
                    }
                }
                
                // URI and SP
                setRequestURI(tokenizer.nextToken());
                
                // SIP version
                setVersion(tokenizer.nextToken());
                
                if (tokenizer.hasMoreTokens())
                    throw new ParseException(
                        "Invalid request start line. start-line = {0}", 
                        startLine);
            } catch (NoSuchElementException e) {
                throw new ParseException(
                        "Invalid request start line. start-line = {0}", 
                        startLine);
            }
        }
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

    /* (non-Javadoc)
     * @see com.ibm.voice.server.common.message.Request#getRequestURI()
     */
    public String getRequestURI() {
        return requestURI;
    }

    /* (non-Javadoc)
     * @see com.ibm.voice.server.common.message.Request#setRequestURI(java.lang.String)
     */
    public void setRequestURI(String value) {
        requestURI = value;
    }
}
