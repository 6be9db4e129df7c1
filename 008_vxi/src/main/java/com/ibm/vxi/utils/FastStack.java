/*
 * Array-backed last-in-first-out stack that doubles its array whenever it is full.
 */
package com.ibm.vxi.utils;

/**
 * Unsynchronized LIFO stack.
 */
public final class FastStack {

    private Object[] items;
    private int size = 0;

    public FastStack(int initialCapacity) {
        // A capacity of zero or less becomes 1, so doubling in push never yields an empty array.
        items = new Object[initialCapacity > 0 ? initialCapacity : 1];
    }

    public void push(Object o) {
        if (size == items.length) {
            Object[] n = new Object[size * 2];
            System.arraycopy(items, 0, n, 0, size);
            items = n;
        }
        items[size++] = o;
    }

    public Object pop() {
        if (size == 0)
            throw new java.util.EmptyStackException();
        Object o = items[--size];
        // Clearing the slot drops the stack's reference to the popped object.
        items[size] = null;
        return o;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
