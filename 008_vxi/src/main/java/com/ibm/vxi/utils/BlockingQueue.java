package com.ibm.vxi.utils;

import java.io.InterruptedIOException;
import java.util.LinkedList;

/**
 * FIFO queue whose <code>firstElement</code> blocks until an element is
 * available. The queue has a capacity that grows by the capacity factor
 * when more elements wait than it holds, and shrinks back (not below the
 * initial capacity) when the backlog is gone; each change is reported to
 * the <code>CapacityListener</code>.
 */
public class BlockingQueue {

    public interface CapacityListener {
        void capacityChanged(CapacityEvent event);
    }

    public static class CapacityEvent {
        private final int id;
        private final int oldCapacity;
        private final int newCapacity;

        CapacityEvent(int id, int oldCapacity, int newCapacity) {
            this.id = id;
            this.oldCapacity = oldCapacity;
            this.newCapacity = newCapacity;
        }

        /** 1 = capacity increased, 2 = capacity decreased. */
        public int getId() {
            return id;
        }

        public int getOldCapacity() {
            return oldCapacity;
        }

        public int getNewCapacity() {
            return newCapacity;
        }
    }

    private final LinkedList list = new LinkedList();
    private final int initialCapacity;
    private int capacity;
    private int factor = 1;
    private CapacityListener listener;

    public BlockingQueue() {
        this(10);
    }

    public BlockingQueue(int initialCapacity) {
        this.initialCapacity = initialCapacity;
        this.capacity = initialCapacity;
    }

    public void addElement(Object o) {
        CapacityEvent ev;
        synchronized (this) {
            list.addLast(o);
            ev = checkCapacity();
            notify();
        }
        fire(ev);
    }

    public void addElementToFront(Object o) {
        CapacityEvent ev;
        synchronized (this) {
            list.addFirst(o);
            ev = checkCapacity();
            notify();
        }
        fire(ev);
    }

    /**
     * Removes and returns the first element, waiting for one if the queue
     * is empty.
     */
    public Object firstElement() throws InterruptedIOException {
        Object o;
        CapacityEvent ev;
        synchronized (this) {
            while (list.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException(e.getMessage());
                }
            }
            o = list.removeFirst();
            ev = checkCapacity();
        }
        fire(ev);
        return o;
    }

    public synchronized int getSize() {
        return list.size();
    }

    public synchronized void clear() {
        list.clear();
    }

    public synchronized void setCapacityFactor(int factor) {
        this.factor = factor > 0 ? factor : 1;
    }

    public synchronized void setCapacityListener(CapacityListener l) {
        listener = l;
    }

    private CapacityEvent checkCapacity() {
        int old = capacity;
        if (list.size() > capacity) {
            capacity += factor;
            return listener == null ? null : new CapacityEvent(1, old, capacity);
        }
        if (capacity > initialCapacity && list.size() < capacity - factor) {
            capacity -= factor;
            return listener == null ? null : new CapacityEvent(2, old, capacity);
        }
        return null;
    }

    private void fire(CapacityEvent ev) {
        CapacityListener l = listener;
        if (ev != null && l != null)
            l.capacityChanged(ev);
    }
}
