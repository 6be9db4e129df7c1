package com.ibm.vxi.cachemgr;

import java.util.Hashtable;

/**
 * An entry of the cache: key, data with its flavor (0 serialized object,
 * 1 byte[]), expiration time and string properties.
 */
public interface CacheObject {

    String getKey();

    void setKey(String key);

    Object getData();

    int getDataFlavor();

    void setData(Object data, int flavor);

    long getExpiration();

    void setExpiration(long expiration);

    Hashtable getProperties();

    void setProperties(Hashtable properties);

    String getProperty(String name);

    long getSize();
}
