package com.ibm.voice.server.cc;

public interface SessionProvider {
    
    /**
     * Creates a new session.
     */
    Session createSession() throws CallControlException;
    
    /**
     * Return Dialog by its externalId.
     * @param id The externalId of the Dialog.
     * @return The returned instance.
     */
    Session getSession(String id);
    
    /**
     * Return a session to the pool.
     * @param id The externalId of the Dialog.
     */
    void returnSession(String id);
}
