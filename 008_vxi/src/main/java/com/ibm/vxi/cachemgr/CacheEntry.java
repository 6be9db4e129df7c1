/*
 * Concrete cache object holding a key, data with its flavor, an expiration time, a size and a
 * table of string properties, plus a creation or file time fixed at construction. The second
 * constructor rebuilds an entry from stored parts, decoding its properties from a dollar-separated
 * UTF-8 byte string.
 */
package com.ibm.vxi.cachemgr;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * The cache object of the cache manager. <code>lastModified</code> is the
 * time the entry was made (for a file entry: the file's time).
 */
final class CacheEntry implements CacheObject, Serializable {

    static final long serialVersionUID = 2000L;

    private String key;
    private Object data;
    private int flavor;
    private long expiration;
    private Hashtable properties = new Hashtable();
    private long size;
    private final long lastModified;

    /**
     * lastModified is final, so an entry built here keeps its creation time.
     */
    CacheEntry() {
        lastModified = System.currentTimeMillis();
    }

    /**
     * @param props the persisted properties, UTF-8 "name$value$name$value$"
     */
    CacheEntry(String key, Object data, int flavor, byte[] props, long lastModified) {
        this.key = key;
        this.data = data;
        this.flavor = flavor;
        this.lastModified = lastModified;
        // Reads name/value pairs up to each second '$': "a$1$b$2$" gives a=1 and b=2; a trailing
        // piece lacking both separators, such as "c$3", is dropped, and '$' cannot occur inside a
        // name or value.
        if (props != null) {
            String s;
            try {
                s = new String(props, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                s = new String(props);
            }
            int i = 0;
            int a;
            int b;
            while ((a = s.indexOf('$', i)) >= 0 && (b = s.indexOf('$', a + 1)) >= 0) {
                properties.put(s.substring(i, a), s.substring(a + 1, b));
                i = b + 1;
            }
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getData() {
        return data;
    }

    public int getDataFlavor() {
        return flavor;
    }

    public void setData(Object data, int flavor) {
        this.data = data;
        this.flavor = flavor;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public Hashtable getProperties() {
        return properties;
    }

    public void setProperties(Hashtable properties) {
        // Null becomes an empty table, so getProperty and setProperty never meet a null table.
        this.properties = properties != null ? properties : new Hashtable();
    }

    public String getProperty(String name) {
        Object v = properties.get(name);
        // Values pass through toString, so non-String values put in via setProperties still come
        // back as text.
        return v != null ? v.toString() : null;
    }

    void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public long getSize() {
        return size;
    }

    void setSize(long size) {
        this.size = size;
    }

    long getLastModified() {
        return lastModified;
    }
}
