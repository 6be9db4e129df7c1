package com.ibm.voice.server.cc;

import java.util.Map;

public interface Session {
    
    /**
     * Get internal session state.
     * @return The current state.
     */
    int getState(String connId);
    
    /**
     * Get session id.
     * @return The internal session id.
     */
    String getId();
    
    /**
     * Determines what Protocol is in use.
     * @return The protocol in use.
     */
    public String getProtocolName();
    
    /**
     * Determines the version of the Protocol in use.
     * @return The version of the protocol in use.
     */
    public String getProtocolVersion();
    
    /**
     * Returns a String representing the local address of the connection.
     * @param connId The connection id.
     * @return The String representing the local address.
     */
    public String getLocalURI(String connId);
    
    /**
     * Returns a String representing the 'To' address of the recipient.
     * @param connId The connection id.
     * @return The String representing the 'To' address of the recipient.
     */
    public String getRemoteURI(String connId);
    
    /**
     * Returns a String representing the originator of the connection.
     * @param connId The connection id.
     * @return The String value for originator of a original request.
     */
    public String getOriginatorURI(String connId);
    
    /**
     * Returns the local media URI for Connection connId.
     * @param connId The connection id.
     * @return The local media URI.
     */
    public String getLocalMediaURI(String connId);
    
    /**
     * Returns the remote media URI for Connection connId.
     * @param connId The connection id.
     * @return The remote media URI.
     */
    public String getRemoteMediaURI(String connId);
    
    /**
     * Get the Session data object.
     * @return The session data object.
     */
    public Map getSessionData();
    
    /**
     * Disengages from the session.
     */
    public void close();
    
    /**
     * Initiates a connect request for the new connection to the remote host.
     * @param localUri The protocol identity of the call initiator.
     * @param remoteUri A URI of the remote party (e.g. "sip.host.example").
     * @param connId The new connection id to be used for the new leg.
     * @param body A message body for media specific content.
     * @param type A message body content type.
     * @throws CallControlException
     */
    void connect(String localUri, String remoteUri, String connId, byte[] body, String type) throws CallControlException;
    
    /**
     * Initiates an answer for an incoming connection.
     * @param connId The new connection id.
     * @param body A message body for media specific content.
     * @param type A message body content type.
     * @throws CallControlException
     */
    void answer(String connId, byte[] body, String type) throws CallControlException;
    
    /**
     * Initiates a disconnect request for a connection.
     * @param connId The new connection id.
     * @param reason The reason the disconnect is taking place.
     * @throws CallControlException
     */
    void disconnect(String connId, String reason) throws CallControlException;
    
    /**
     * Initiates a reject request if this is an incoming call.
     * @param connId The new connection id.
     * @param reason A reason text, to be used by the Protocol in its formatting of a reason string.
     * @throws CallControlException
     */
    void reject(String connId, String reason) throws CallControlException;
    
    /**
     * Initiates a transfer request.
     * @param connId The call leg being transfered
     * @param targetAddress The target address to be transfered to.
     * @param newConnId The new connection id for the new leg connecting to the Transfer party.
     * @param body A message body for media specific content.
     * @param type A message body content type.
     * @throws CallControlException
     */
    void transfer(String connId, String targetAddress, String newConnId, byte[] body, String type)
        throws CallControlException;
    
    /**
     * Initiates a join request.
     * @param connIdA The first call leg being join.
     * @param connIdB The second call leg being join.
     * @param exclusive Whether the legs should be joined exclusively.
     * @param body A message body for media specific content.
     * @param type A message body content type.
     * @throws CallControlException
     */
    void join(String connIdA, String connIdB, boolean exclusive, byte[] body, String type)
        throws CallControlException;
    
    /**
     * Initiates an unjoin request.
     * @param connIdA The first call leg being unjoin.
     * @param connIdB The second call leg being unjoin.
     * @param body A message body for media specific content.
     * @param type A message body content type.
     * @throws CallControlException
     */
    void unjoin(String connIdA, String connIdB, byte[] body, String type)
        throws CallControlException;
    
    /**
     * Initiates a merge request.
     * @param connIdA The first call leg being merge.
     * @param connIdB The second call leg being merge.
     * @param body A message body for media specific content.
     * @param type A message body content type.
     * @throws CallControlException
     */
    void merge(String connIdA, String connIdB, byte[] body, String type)
        throws CallControlException;
    
    /**
     * Initiates a changing of the media URI used for the connection.
     * @param connId The connection id.
     * @param body A message body for media specific content.
     * @throws CallControlException
     */
    void updateMediaURI(String connId, String body) throws CallControlException;
    
    /**
     * Initiates an info request. Usage may vary depending on application or application protocol.
     * @param connId The connection id.
     * @param body A message body for media specific content.
     * @param type A message body content type,
     * @throws CallControlException
     */
    void info(String connId, byte[] body, String type)
        throws CallControlException;
    
    /**
     * To handle the notification of a connection being established.
     * @param connId The new connection id.
     * @param body To handle SDP body.
     * @param type The content type of data.
     * @throws CallControlException
     */
    void handleConnected(String connId, byte[] body, String type)
        throws CallControlException;
    
    /**
     * To handle the notification of a disconnection of a leg.
     * @param connId The connection id.
     * @throws CallControlException
     */
    void handleDisconnect(String connId) throws CallControlException;
    
    /**
     * To handle the notification of a Transfer from remote to accept or reject.
     * @param connId The connection id.
     * @param targetAddress The target party of the transfer.
     * @param attended Whether it is attended or not.
     * @param referredBy The Refer-By header value.
     * @param body The data containing the Replaces when transfer is attended.
     * @param type The content type of data.
     * @throws CallControlException
     */
    void handleTransfer(String connId, String targetAddress, boolean attended, String referredBy, byte[] body, String type) throws CallControlException;
    
    /**
     * To handle the notification Transfered from remote. 
     * @param connId The new connection id.
     * @param tag The tag value associated with the transfer.
     * @param body The data of the notification.
     * @param type The content type of data.
     * @throws CallControlException
     */
    void handleTransfered(String connId, String tag, byte[] body, String type)
        throws CallControlException;
    
    /**
     * To handle the notification of data.
     * @param connId The new connection id.
     * @param body To handle SDP body.
     * @param type The content type of data.
     * @throws CallControlException
     */
    void handleData(String connId, byte[] body, String type)
        throws CallControlException;
}
