/*
 * Parses and holds a SIP request: setStartLine splits the line into method, request URI and
 * version, and stores the method as its index in METHODS. Both constructors pass message type 0,
 * and the copy constructor fills these fields through assign, which calls this setStartLine.
 */
package com.ibm.voice.server.common.message.sip;

import com.ibm.voice.server.cc.sip.SIPConstants;
import com.ibm.voice.server.common.message.InvalidValueException;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.Request;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * 
 *  Class defining a SIP request.  
 */
public class SIPRequest extends SIPMessage implements Request, SIPConstants {
  /**
   * Index into METHODS; it keeps its earlier value, -1 for a new copy, when the start-line method
   * matches no entry.
   */
  int method = -1;
  String requestURI = null;
  
  public SIPRequest (int method) {
    super(0);
    setMethod(method);
  }

  public SIPRequest (SIPMessage message) {
    super(0);
    assign(message);
  }

  public int getMethod () {
    return method;
  }
  
  public void setMethod (int type) {
    method = type;
  }
  
  /**
   * @see com.ibm.voice.server.common.message.GenericMessage#setStartLine(java.lang.String, boolean)
   */
  public void setStartLine(String line, boolean multipart) throws ParseException {
    
    super.setStartLine(line, multipart);
    
    if (!multipart) {
      StringTokenizer st = new StringTokenizer(line);
      
      try {
        
        String method = st.nextToken();
        // The match is exact and case-sensitive, and the matching array position becomes the
        // method code.
        for (int i=0; i<METHODS.length; i++) {
          if (method.equals(METHODS[i])) {
            setMethod(i);
            break;
          }
        }
        
        setRequestURI(st.nextToken());
        setVersion(st.nextToken());
        
        // A fourth token, or fewer than three tokens (caught below), makes the whole line invalid;
        // a bad version instead raises InvalidValueException from setVersion.
        if (st.hasMoreTokens()) {
          String err = "Invalid request start line. start-line = {0}";
          throw new ParseException(err,line);
        }
      } catch (NoSuchElementException nsee) {
        String err = "Invalid request start line. start-line = {0}";
        throw new ParseException(err, line);
      }
    }
  }

  /**
   * @throws InvalidValueException 
   * @see com.ibm.voice.server.common.message.GenericMessage#setVersion(java.lang.String)
   */
  public void setVersion (String ver) throws InvalidValueException {
    // Only SIP/2.0 is accepted, and it is compared without regard to case.
    if (ver != null && ver.equalsIgnoreCase("SIP/2.0")) {
      super.setVersion(ver);
    } else {
      throw new InvalidValueException("Invalid SIP version: "+ver);
    }
  }

  public String getRequestURI () {
    return requestURI;
  }
  
  public void setRequestURI (String uri) {
    requestURI = uri;
  }
}
