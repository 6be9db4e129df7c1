/*
 * Checked exception for resource manager failures, with an optional cause.
 */
package com.ibm.vxi.resmgr;

/**
 * Error of the resource manager.
 */
public class ResmgrException extends Exception {

    public ResmgrException(String message) {
        super(message);
    }

    public ResmgrException(String message, Throwable cause) {
        super(message, cause);
    }
}
