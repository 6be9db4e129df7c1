package com.ibm.vxi.intp;

import java.util.EventObject;

/**
 * Base class of the events a <code>VoiceBrowser</code> sends to its listeners.
 */
public class BrowserEvent extends EventObject
{
    static final long serialVersionUID = 5200L;

    private final int id;

    public BrowserEvent(Object src, int id)
    {
        super(src);
        this.id = id;
    }

    /**
     * Returns the event id (501 allocated ... 508 error).
     */
    public int getId()
    {
        return id;
    }
}
