package com.ibm.voice.server.sip.proxy;

import java.net.InetSocketAddress;

/**
 * This class is used to represent the state of a SIP call made through the
 * proxy server to one of the target servers.
 */
public class SIPProxySession extends Session {
    /** The <host, port> of the UAC. */
    private String[] uacHostPort = null;
    
    /** The <host, port> of the UAC. */
    private InetSocketAddress uacIna = null;
    
    // Holds a property for this session
    private Object userObject = null; 

	/**
	 * Class constructor.
     */
    public SIPProxySession() {
        super();
    }
    
    /**
	 * Called internally to add the UAC that originated this call.
     * @param uacContact the contact address in the form sip:username@host:port.
	 */
    void setUacIna(String uacContact) {
        this.uacHostPort = BasicProxy.getHostPort(uacContact);
        this.uacIna = new InetSocketAddress(uacHostPort[0], Integer.valueOf(uacHostPort[1]).intValue());
    }
    
    /**
     * Get the address of the UAC that originated this call.
     * @return An InetSocketAddress identifying the UAC.
     */
    public InetSocketAddress getUacIna() {
        return uacIna;
    }

    /**
     * Get the IP address of the UAC that originated this call.
     * @return the UAC IP address
     */
    final String getUacIp() {
        return uacHostPort[0];
    }
    
    /**
     * Get the port of the UAC that originated this call.
     * @return the UAC port
     */
    final String getUacPort() {
        return uacHostPort[1];
    }

	/**
	 * Return the user object that is associated with this session.
	 * @return the object that is associated with this session.
	 */
	public Object getUserObject() {
		return userObject;
	}
	
	/**
	 * Associate an object with this proxy session.
	 * @param o the User object that will be associated with this session.
	 */
	public void setUserObject(Object o) {
		userObject = o;
	}
}
