package com.ibm.vxi.intp;

/**
 * Thrown when the voice browser fails to allocate or deallocate its resources.
 */
public class BrowserException extends Exception
{
    static final long serialVersionUID = 5200L;

    public BrowserException(String msg)
    {
        super(msg);
    }

    public BrowserException(Throwable cause)
    {
        super(cause);
    }
}
