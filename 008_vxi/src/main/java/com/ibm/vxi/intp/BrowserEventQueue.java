package com.ibm.vxi.intp;

import com.ibm.vxi.utils.SystemLogger;

import java.util.LinkedList;

/**
 * The process-wide queue delivering browser events to their listeners, in the order
 * they were posted, on a daemon thread of its own, so a listener never runs on (or
 * blocks) the thread that changed the browser state.
 */
final class BrowserEventQueue implements Runnable
{
    /**
     * Delivers one event to its listener.
     */
    interface Dispatchable
    {
        void sendEvent(BrowserEvent ev);
    }

    private static BrowserEventQueue eq = null;

    private final LinkedList queue = new LinkedList();

    private BrowserEventQueue()
    {
        Thread t = new Thread(this, "BrowserEventQueue");
        t.setDaemon(true);
        t.start();
    }

    static synchronized BrowserEventQueue getEQ()
    {
        if (eq == null) {
            eq = new BrowserEventQueue();
        }
        return eq;
    }

    void dispatch(Dispatchable d, BrowserEvent ev)
    {
        synchronized (queue) {
            queue.addLast(new Object[] { d, ev });
            queue.notifyAll();
        }
    }

    public void run()
    {
        for (;;) {
            Object[] next;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
                next = (Object[]) queue.removeFirst();
            }
            try {
                ((Dispatchable) next[0]).sendEvent((BrowserEvent) next[1]);
            } catch (RuntimeException e) {
                SystemLogger.getLogger().log(1, "BrowserEventQueue::listener failed", e);
            }
        }
    }
}
