package com.ibm.vxi.intp;

/**
 * Thrown when no call connected within the call timeout.
 */
public class BrowserCallException extends BrowserProcException
{
    static final long serialVersionUID = 5200L;

    public BrowserCallException(String msg)
    {
        super(msg);
    }
}
