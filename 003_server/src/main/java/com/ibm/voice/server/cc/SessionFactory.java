package com.ibm.voice.server.cc;

public class SessionFactory {
    
    static public SessionProvider PROVIDER = null;

    /**
     * Creates a new session from the provider.
     */
    static public Session createSession() throws CallControlException {
        return PROVIDER.createSession();
    }
    
    /**
     * Return Dialog by its externalId.
     * @param id The externalId of the Dialog.
     * @return The returned instance.
     */
    static public Session getSession(String id) {
        return PROVIDER.getSession(id);
    }
    
    /**
     * Returns the Dialog identified by the given externalId to the provider.
     * 
     * @param id The externalId of the Dialog.
     */
    static public void returnSession(String id) {
        PROVIDER.returnSession(id);
    }
    
    // Provider class name.
    public static final String PROVIDER_CNAME = "com.ibm.voice.server.cc.sip.CallControlSIPlet";
}
