package com.ibm.vxi.intp;

import java.util.HashMap;

/**
 * The run-time state the FIA keeps for one node of a document: the form item variable
 * name, whether the item is filled, and its prompt and event counters. Views of type 0
 * are variable scopes as well (<code>Vscope</code>).
 */
interface View
{
    /** view type of a scope view (<code>Vscope</code>) */
    static final int SCOPE = 0;
    /** view type of a plain form item view */
    static final int ITEM = 1;

    int getType();

    String getItemName();

    void setItemName(String name);

    void setFilled();

    boolean filled();

    /**
     * Resets the filled state and the counters, as &lt;clear&gt; does.
     */
    void clear();

    /**
     * Prompt and event counters, keyed by node or event name, values are
     * <code>FIA.Counter</code>.
     */
    HashMap getCounters();

    void setEnqueuePrompts(boolean enqueue);

    /**
     * Input items of a dialog, by form item variable name.
     */
    HashMap getInputItems();
}
