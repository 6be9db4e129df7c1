package com.ibm.voice.server.common.pool;

/**
 * Optional interface used by ObjectPoolManager class. If an object implements this
 * interface then the 3 methods are called:
 * When an object is retrieved from the pool objInit() is called.
 * When an object is no longer required and is return to the pool objReturned() is called.
 * If an object needs to be thrown away (without being returned), objDiscarded() is called.
 */
public interface PoolableObject
{
    /**
     * Called when an object is taken from a pool to allow any initialisation
     * required.
     */
    void objInit();

    /**
     * Called when an object is returned to a pool to let it take any last
     * action.
     */
    void objReturned();

    /**
     * Called when an pooled object is deleted out of band to let it take any
     * last action (such as deleting it's children).
     */
    void objDiscarded();
}
