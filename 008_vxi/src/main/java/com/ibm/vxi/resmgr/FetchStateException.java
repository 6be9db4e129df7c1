package com.ibm.vxi.resmgr;

/**
 * A fetch event was read in a state that does not hold the value asked for.
 */
public class FetchStateException extends ResmgrException {

    public FetchStateException(String message) {
        super(message);
    }
}
