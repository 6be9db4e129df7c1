package com.ibm.vxi.resmgr;

/**
 * The resource manager or fetch session is not in the state the call needs.
 */
public class ResmgrStateException extends ResmgrException {

    public ResmgrStateException(String message) {
        super(message);
    }
}
