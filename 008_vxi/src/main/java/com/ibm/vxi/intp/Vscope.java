package com.ibm.vxi.intp;

import java.util.HashMap;

/**
 * A view that is also a variable scope: dialogs, blocks and filled elements (and the
 * local scope of &lt;enumerate&gt;).
 */
class Vscope extends VarScope implements View
{
    private String itemName = null;
    private boolean filled = false;
    private boolean enqueuePrompts = true;
    private HashMap counters = new HashMap();
    private HashMap inputItems = new HashMap();
    private Node catchHandler = null;

    Vscope()
    {
    }

    public int getType()
    {
        return View.SCOPE;
    }

    public String getItemName()
    {
        return itemName;
    }

    public void setItemName(String name)
    {
        itemName = name;
    }

    public void setFilled()
    {
        filled = true;
    }

    public boolean filled()
    {
        return filled;
    }

    public void clear()
    {
        filled = false;
        counters.clear();
    }

    public HashMap getCounters()
    {
        return counters;
    }

    boolean enqueuePrompts()
    {
        return enqueuePrompts;
    }

    public void setEnqueuePrompts(boolean enqueue)
    {
        enqueuePrompts = enqueue;
    }

    public HashMap getInputItems()
    {
        return inputItems;
    }

    /**
     * The catch handler that ran last in this dialog, used to detect a handler that
     * throws the event it handles.
     */
    Node getCatchHandler()
    {
        return catchHandler;
    }

    void setCatchHandler(Node handler)
    {
        catchHandler = handler;
    }
}
