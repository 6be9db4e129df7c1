package com.ibm.vxi.resmgr;

import java.util.Hashtable;

/**
 * This interface abstracts the information about a fetch, so that 
 * implementations can be pluggable.
 */
public interface FetchInfo {

    static final int FLAVOR_SERIALIZABLE = 0;
    static final int FLAVOR_BYTES = 1;
    static final int FLAVOR_STREAM = 2;
    static final int FLAVOR_UNKNOWN = 3;
    
    /**
     * Set the URI of the FetchInfo.
     * @param uri
     */
    void setURI(String uri);
    
    /**
     * Return the URI of the FetchInfo.
     * @return String - URI of the Fetch
     */
    String getURI();
    
    /**
     * Return the Redirected URI of the FetchInfo.
     * A return value of null means that there was no redirection.
     * @return String - Redirected URI of the Fetch
     */
    String getRedirectedURI();
    
    /**
     * Set the data of the FetchInfo.  The FetchInfo data flavor may be Serializable,
     * Bytes or Stream.
     * @param data 
     * @param flavor - One of the values FLAVOR_SERIALIZABLE, FLAVOR_BYTES, FLAVOR_STREAM.
     */
    void setData(Object data, int flavor);
    
    /**
     * Return the data from the FetchInfo.
     * @return Object - the data for the FetchInfo.
     * @throws FetchStateException
     */
    Object getData() throws FetchStateException;
    
    /**
     * Return the data flavor from the FetchInfo.
     * @return Type of FetchInfo data flavor - The resource manager will return data
     * of the type: Serialized, Bytes[], or Stream.
     * @throws FetchStateException
     */
    int getDataFlavor() throws FetchStateException;
    
    /**
     * Set a property at the FetchInfo. 
     * @param propName
     * @param propValue
     */
    void setProperty(String propName, String propValue);
    
    /**
     * Return a property from the FetchInfo.
     * @param propName
     * @return The value of the property passed in.
     * @throws FetchStateException
     */
    Object getProperty(String propName) throws FetchStateException; 
    
    /**
     * Set the set of name to value pairs stored with this instance.
     * @param properties
     */
    void setProperties(Hashtable properties); 
    
    /**
     * Return the set of properties as a Hashtable.
     * @return Properties
     * @throws FetchStateException
     */
    Hashtable getProperties() throws FetchStateException;
    
    /**
     * Return the source of the FetchInfo.
     */
    Object getSource();
}
