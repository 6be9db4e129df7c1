/*
 * Contract the resource manager uses: setters give the file cache path and the sizes, open starts
 * the manager, objects are made, put, read and updated by key, and close ends it. isOpen reports
 * the state, and calls made in the wrong state may raise CacheStateException, a subclass of
 * CacheException.
 */
package com.ibm.vxi.cachemgr;

import java.util.Hashtable;

/**
 * The cache manager as the resource manager uses it.
 */
public interface CacheManagerSPI {

    CacheObject makeCacheObject() throws CacheStateException, CacheException;

    CacheObject get(String key) throws CacheStateException, CacheException;

    void put(CacheObject co) throws CacheStateException, CacheException;

    void update(String key, String property, String value)
        throws CacheStateException, CacheException;

    void update(String key, Hashtable properties)
        throws CacheStateException, CacheException;

    void open() throws CacheStateException, CacheException;

    void close() throws CacheException;

    boolean isOpen();

    void setFileCachePath(String fileCachePath) throws CacheStateException;

    void setFileCacheSize(int fileCacheSize) throws CacheStateException;

    void setMemoryCacheSize(int memCacheSize) throws CacheStateException;

    void setMaxFileEntryLength(int maxFileEntryLength) throws CacheStateException;

    void setThreshold(int threshold) throws CacheStateException;
}
