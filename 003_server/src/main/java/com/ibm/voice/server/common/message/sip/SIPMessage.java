/*
 * Holds a SIP message as a start line, headers and body inherited from GenericMessage, and gives
 * the request and response subclasses a copy step plus a helper that turns a SIP URI into a host
 * and port. assign passes the copied start line through setStartLine, so a subclass override also
 * parses it into that subclass's own fields.
 */
package com.ibm.voice.server.common.message.sip;

import com.ibm.voice.server.cc.sip.SIPConstants;
import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voice.server.common.message.GenericMessage;
import com.ibm.voice.server.common.message.ParseException;

import java.net.InetSocketAddress;

public class SIPMessage extends GenericMessage implements SIPConstants {
    SessionDescription sd = null;
    
    public SIPMessage (int messageType) {
        super(messageType);
    }
    
    /**
     * Copies start line, headers and body from another message; a ParseException from the start
     * line is dropped, and the copied headers are added to any headers already present.
     */
    public void assign (SIPMessage message) {
        try {
            setStartLine(message.getStartLine(),false);
        } catch (ParseException pe) {}
        getHeaders().putAll(message.getHeaders());
        setBody(message.getBody());
    }
    
    /**
     * Characters that end a host or port token; each one found cuts the token at its first
     * occurrence.
     */
    private static final char[] separators = {
        ';','>','(',')','<','@',',',':','\\','/','"','[',']','?','=',' '
    };
    /**
     * Example: "sip:user@gw:5070;transport=tcp" gives host "gw" and port 5070, while "sip:gw"
     * gives "gw" with the default port 5060. Input with neither '@' nor "sip" returns null, and a
     * port that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    public static InetSocketAddress getHostPort (String rawSIPURI) {
        String hostPort = null, host = null, port = null;
        
        if (rawSIPURI.indexOf('@') != -1) {
            // -- If user info is present, skip until @ 
            hostPort = rawSIPURI.substring(rawSIPURI.indexOf('@')+1);
        } else if (rawSIPURI.indexOf("sip") != -1) {
            // -- Skip over sip/sips scheme
            hostPort = rawSIPURI.substring(rawSIPURI.indexOf("sip"));            
            if (hostPort.indexOf(":") != -1) {
                hostPort = hostPort.substring(hostPort.indexOf(":")+1);   
            }
        }
        
        if (hostPort != null) {        
            if (hostPort.indexOf(":") != -1) {
                host = hostPort.substring(0, hostPort.indexOf(":"));
                port = hostPort.substring(hostPort.indexOf(":")+1);
                
                for (int i=0; i<separators.length; i++) {
                    if (port.indexOf(separators[i]) != -1) {
                        port = port.substring(0, port.indexOf(separators[i]));
                    }
                }
            } else {
                // -- No port specified so use default
                port = String.valueOf(5060);
                host = hostPort;
            }
                
            for (int i=0; i<separators.length; i++) {
                if (host.indexOf(separators[i]) != -1) {
                    host = host.substring(0, host.indexOf(separators[i]));
                }
            }
        }
        
        if (host == null) {
            return null;
        }
        return new InetSocketAddress(host,Integer.parseInt(port));
    }    
}
