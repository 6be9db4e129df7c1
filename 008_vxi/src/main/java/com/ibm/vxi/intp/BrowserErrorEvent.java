package com.ibm.vxi.intp;

/**
 * A state event carrying the error that caused it.
 */
public class BrowserErrorEvent extends BrowserStateEvent
{
    static final long serialVersionUID = 5200L;

    private final Throwable error;

    public BrowserErrorEvent(Object src, int id, Throwable t, long oldState, long newState)
    {
        super(src, id, oldState, newState);
        this.error = t;
    }

    public Throwable getError()
    {
        return error;
    }
}
