package com.ibm.vxi.intp;

/**
 * Thrown when the interpretation of a document ends in a failure (an uncaught event,
 * a failed fetch of the initial document, a lost service ...).
 */
public class BrowserProcException extends RuntimeException
{
    static final long serialVersionUID = 5200L;

    public BrowserProcException(String msg)
    {
        super(msg);
    }

    public BrowserProcException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
