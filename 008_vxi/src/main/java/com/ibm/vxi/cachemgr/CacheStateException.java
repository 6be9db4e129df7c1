package com.ibm.vxi.cachemgr;

/**
 * The cache manager is not in the state the call needs (open or closed).
 */
public class CacheStateException extends CacheException {

    public CacheStateException(String message) {
        super(message);
    }
}
