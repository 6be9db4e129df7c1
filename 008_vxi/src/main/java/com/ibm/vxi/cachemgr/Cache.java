package com.ibm.vxi.cachemgr;

import java.util.Hashtable;

/**
 * A store of cache objects (memory or file).
 */
interface Cache {

    CacheObject get(String key) throws Exception;

    long put(CacheObject o) throws Exception;

    void update(String key, String property, String value) throws CacheException;

    void update(String key, Hashtable properties) throws CacheException;

    void open() throws Exception;

    void close();
}
