/*
 * Parses and builds SIP response start lines made of version, status code and reason phrase.
 * setStatusCode also picks a default reason phrase, and getStartLine builds and stores the line
 * from these fields when none is set yet. Both constructors pass message type 1, and getMethod
 * reads the method from the CSeq header rather than from the start line.
 */
package com.ibm.voice.server.common.message.sip;

import com.ibm.voice.server.cc.sip.SIPConstants;
import com.ibm.voice.server.common.message.InvalidValueException;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.Response;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * 
 *  Class defining a SIP response.  
 */
public class SIPResponse extends SIPMessage implements Response, SIPConstants {
  int statusCode = -1;
  /**
   * No parsing here sets this; only setRequestState changes it.
   */
  int requestState = -1;
  String reasonPhrase = null;
  
  public SIPResponse (int statusCode) {
    super(1);
    // The version is fixed, so the InvalidValueException cannot occur here.
    try{setVersion("SIP/2.0");} catch (InvalidValueException ive) {}
    setStatusCode(statusCode);    
  }
  
  public SIPResponse (SIPMessage message) {
    super(1);
    assign(message);
  }
  
  /**
   * @see com.ibm.voice.server.common.message.GenericMessage#setStartLine(java.lang.String, boolean)
   */
  public void setStartLine(String line, boolean multipart) throws ParseException {
    
    super.setStartLine(line, multipart);
    
    if (!multipart) {
      StringTokenizer st = new StringTokenizer(line);
      
      // The status code is set before the reason phrase because setStatusCode overwrites the
      // phrase with a default. nextToken("") returns the rest of the line, so "SIP/2.0 486 Busy
      // Here" yields 486 and "Busy Here". A line that ends right after the code is rejected.
      try {
        
        // -- Version
        setVersion(st.nextToken());
        
        // -- Status code
        setStatusCode(Integer.parseInt(st.nextToken()));
        
        // -- Reason phrase
        setReasonPhrase(st.nextToken("").trim());
      } catch (NoSuchElementException nsee) {
        throw new ParseException("Invalid response start line. start-line = {0}", line);
      } catch (NumberFormatException nfe) {
        throw new ParseException("Invalid response start line. start-line = {0}", line);
      }      
    }
  }
  
  public int getStatusCode () {
    return statusCode;
  }
  
  public void setStatusCode (int code) {
    
    statusCode = code;
    
    // 100 and 180 get the trying and ringing phrases, and every other code, error codes included,
    // gets the OK phrase.
    switch (statusCode) {
    case 100:
      setReasonPhrase(SIPConstants.RESPONSES[SIPConstants.TRYING_RESPONSE]);
      break;
    case 180:
      setReasonPhrase(SIPConstants.RESPONSES[SIPConstants.RINGING_RESPONSE]);
      break;
    default:
      setReasonPhrase(SIPConstants.RESPONSES[SIPConstants.OK_RESPONSE]);
      break;
  }
  }

  public int getRequestState () {
    return requestState;
  }
  
  public void setRequestState (int state) {
    requestState = state;
  }
  
  /**
   * @see com.ibm.voice.server.common.message.GenericMessage#getStartLine()
   */
  public String getStartLine () {
    
    String sLine = super.getStartLine();
    
    // The line is built only when needed: new SIPResponse(180) gives "SIP/2.0 180 " followed by
    // the ringing phrase. It is stored through super.setStartLine, which skips this class's
    // reparsing.
    if (sLine == null) {
      StringBuffer buf = new StringBuffer();
      buf.append(getVersion());
      buf.append(' ');
      buf.append(String.valueOf(getStatusCode()));
      buf.append(' ');
      buf.append(getReasonPhrase());
      sLine = buf.toString();
      try {
        super.setStartLine(sLine, false);
      } catch (ParseException pe) {}
    }
    return sLine;
    
  }
  
  /**
   * @throws InvalidValueException 
   * @see com.ibm.voice.server.common.message.GenericMessage#setVersion(java.lang.String)
   */
  public void setVersion (String ver) throws InvalidValueException {
    if (ver != null && ver.equalsIgnoreCase("SIP/2.0")) {
      super.setVersion(ver);
    } else {
      throw new InvalidValueException("Invalid SIP version: "+ver);
    }    
  }
  
  public String getReasonPhrase () {
    return reasonPhrase;
  }
  
  public void setReasonPhrase (String phrase) {
    reasonPhrase = phrase;
  }
  
  public String getMethod() {
    String method = null;
    // CSeq holds a number followed by the method, so "1 INVITE" gives "INVITE"; the result is null
    // when the header is absent.
    String cseqVal = getHeader("CSeq");
    
    if (cseqVal != null) {
      method = cseqVal.substring(cseqVal.indexOf(' ')).trim();
    }
    
    return method;
  }
}
