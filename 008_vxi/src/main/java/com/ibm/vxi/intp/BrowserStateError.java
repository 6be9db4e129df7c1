package com.ibm.vxi.intp;

/**
 * Thrown when a <code>VoiceBrowser</code> method is called in a state that does not
 * allow it (see the state table of <code>VoiceBrowser</code>).
 */
public class BrowserStateError extends Error
{
    static final long serialVersionUID = 5200L;

    public BrowserStateError(String msg)
    {
        super(msg);
    }
}
