/*
 * Lends VXMLParser instances from one lazily created process-wide pool. getPool builds it on first
 * call from the static capacity and preload count, so the setters only shape a pool not yet built,
 * and setPreloadCount is checked against the capacity set so far. parserPool is a stack of idle
 * parsers topped at poolAvail, while poolCount counts parsers created.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

/**
 * Process-wide pool of reusable VXMLParser instances, the companion of DOMParserPool.
 * getParser returns null when all parsers are on loan and the pool is at capacity.
 */
public class VXMLParserPool {

    public static final int DEFAULT_POOL_CAPACITY = 3;

    public static final int DEFAULT_PRELOAD_COUNT = 1;

    private static int poolCapacity = DEFAULT_POOL_CAPACITY;

    private static int preloadCount = DEFAULT_PRELOAD_COUNT;

    private static VXMLParserPool pool;

    private int poolCount;

    private int poolAvail;

    private VXMLParser[] parserPool;

    private Logger logger;

    /**
     * Creates min(preload, capacity) parsers up front; with capacity 3 and preload 1, one parser
     * is idle and two more can be made on demand.
     */
    private VXMLParserPool(int capacity, int preload) throws VXMLParserException {
        parserPool = new VXMLParser[capacity];
        poolCount = 0;
        while (poolCount < preload && poolCount < capacity) {
            parserPool[poolCount++] = new VXMLParser();
        }
        poolAvail = poolCount;
        logger = SystemLogger.getLogger();
        logger.log(16, 51010, this.toString());
    }

    /**
     * Gets an idle parser, or a new one while below capacity; null when exhausted.
     */
    final VXMLParser getParser() throws VXMLParserException {
        // The array is the lock, so the stack and both counters change together.
        synchronized (parserPool) {
            if (poolAvail > 0) {
                VXMLParser rv = parserPool[--poolAvail];
                // Clearing the slot keeps only idle parsers in the stack.
                parserPool[poolAvail] = null;
                return rv;
            }
            // Nothing idle: create a parser while fewer than capacity exist; with capacity 3, a
            // fourth parser on loan at once yields null.
            if (poolCount < parserPool.length) {
                poolCount++;
                logger.log(96, 51011, this.toString());
                return new VXMLParser();
            }
        }
        logger.log(2, 51012, this.toString());
        return null;
    }

    final void returnParser(VXMLParser p) {
        synchronized (parserPool) {
            // A parser returned to a full stack is not stored.
            if (poolAvail < parserPool.length) {
                parserPool[poolAvail++] = p;
            }
        }
    }

    public String toString() {
        return "[VXMLParserPool (poolCapacity=" + poolCapacity + ") (poolCount=" + poolCount
            + ") (available=" + poolAvail + ")]";
    }

    static synchronized VXMLParserPool getPool() throws VXMLParserException {
        if (pool == null) {
            pool = new VXMLParserPool(poolCapacity, preloadCount);
        }
        return pool;
    }

    public static void setPoolCapacity(int size) {
        poolCapacity = size;
    }

    public static void setPreloadCount(int count) {
        if (count < 0 || count > poolCapacity) {
            throw new IllegalArgumentException("invalid preload count:" + count);
        }
        preloadCount = count;
    }
}
