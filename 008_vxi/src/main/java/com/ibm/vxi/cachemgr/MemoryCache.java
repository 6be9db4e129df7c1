/*
 * Entries live in an access-ordered LinkedHashMap while allocated tracks the sum of their sizes;
 * put evicts from the least recently used end until the new entry fits. open creates the map and
 * resets the count, so it must precede every other call, and close discards all entries.
 */
package com.ibm.vxi.cachemgr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * In-memory cache bounded by the sum of the entries' sizes; the least
 * recently used entries are dropped first.
 */
final class MemoryCache implements Cache {

    private final long capacity;
    private long allocated = 0;
    private LinkedHashMap map;

    MemoryCache(int bytes) {
        capacity = bytes;
    }

    public synchronized void open() {
        // The true flag orders by access: each get moves an entry to the end, so iteration starts
        // at the least recently used.
        map = new LinkedHashMap(64, 0.75f, true);
        allocated = 0;
    }

    public synchronized void close() {
        map = null;
    }

    public synchronized CacheObject get(String key) {
        return (CacheObject) map.get(key);
    }

    public synchronized long put(CacheObject o) {
        CacheObject old = (CacheObject) map.remove(o.getKey());
        if (old != null)
            allocated -= old.getSize();
        // An entry larger than the capacity is not stored and put returns 0, with any old entry
        // under the key already gone. Example: capacity 100, allocated 90, new size 30 evicts
        // until allocated is 70 or less.
        if (o.getSize() > capacity)
            return 0;
        for (Iterator it = map.values().iterator(); allocated + o.getSize() > capacity && it.hasNext(); ) {
            allocated -= ((CacheObject) it.next()).getSize();
            it.remove();
        }
        map.put(o.getKey(), o);
        allocated += o.getSize();
        return o.getSize();
    }

    public synchronized void update(String key, String property, String value) {
        CacheEntry ce = (CacheEntry) map.get(key);
        if (ce == null)
            return;
        if (property.equals(FileCache.EXPIRES))
            ce.setExpiration(Long.parseLong(value));
        ce.setProperty(property, value);
    }

    public synchronized void update(String key, Hashtable properties) {
        for (Enumeration e = properties.keys(); e.hasMoreElements(); ) {
            String p = (String) e.nextElement();
            update(key, p, (String) properties.get(p));
        }
    }
}
