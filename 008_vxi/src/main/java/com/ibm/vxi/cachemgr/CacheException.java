/*
 * Checked exception raised by the cache manager, optionally wrapping the underlying cause.
 */
package com.ibm.vxi.cachemgr;

/**
 * Error of the cache manager.
 */
public class CacheException extends Exception {

    public CacheException(String message) {
        super(message);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
