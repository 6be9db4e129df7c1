package com.ibm.vxi.intp;

/**
 * An object whose processing can be cancelled from another thread.
 */
interface Interruptable
{
    public void cancel(boolean force);
}
