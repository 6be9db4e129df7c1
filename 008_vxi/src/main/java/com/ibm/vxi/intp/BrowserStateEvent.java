package com.ibm.vxi.intp;

/**
 * A change of the state of a <code>VoiceBrowser</code>; the states are the bit values
 * of <code>VoiceBrowser</code> (ALLOCATED ... DEALLOCATED) combined.
 */
public class BrowserStateEvent extends BrowserEvent
{
    static final long serialVersionUID = 5200L;

    private final long oldState;
    private final long newState;

    public BrowserStateEvent(Object src, int id, long oldState, long newState)
    {
        super(src, id);
        this.oldState = oldState;
        this.newState = newState;
    }

    public long getOldState()
    {
        return oldState;
    }

    public long getNewState()
    {
        return newState;
    }
}
