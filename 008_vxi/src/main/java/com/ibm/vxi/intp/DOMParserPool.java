/*
 * Keeps one process-wide pool of reusable DOMParser instances, which getPool creates lazily from
 * the static capacity and preload count. getParser pops from a stack held in
 * parserPool[0..poolAvail) or creates a parser when the stack is empty, and returnParser pushes
 * one back; both lock the pool itself. poolCount counts the parsers the pool accounts for,
 * whether idle or on loan. After more than five consecutive misses at full capacity, the array
 * grows by 55 percent. Static settings must be set before the first getPool call to affect the
 * pool.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.dom.DOMParser;
import com.ibm.vxi.dom.DOMParserException;
import com.ibm.vxi.utils.LogConstants;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

/**
 * DOM parser pool
 */
public class DOMParserPool implements LogConstants {

    public static final int DEFAULT_POOL_CAPACITY = 3;

    public static final int DEFAULT_PRELOAD_COUNT = 1;

    // Percentage by which the capacity grows
    public static final int DEFAULT_POOL_CAPACITY_GROWTH = 55;

    // If pool over capacity this number of times, grow capacity
    public static final int DEFAULT_POOL_THRESHOLD = 5;

    /**
     * These static settings are read only when a pool is created. Growth also writes poolCapacity
     * so that toString reports the live array size.
     */
    private static int      poolCapacity = DEFAULT_POOL_CAPACITY;

    private static int      preloadCount = DEFAULT_PRELOAD_COUNT;

    private static volatile DOMParserPool pool;
    
    /**
     * Counts consecutive getParser calls that found no idle parser while already at capacity. A
     * successful pop, or a creation that stays within capacity, resets it to zero.
     */
    private int overCapacityCount;
    
    private int poolCount;

    /**
     * poolAvail is both the number of idle parsers and the index of the next free slot in
     * parserPool.
     */
    private int poolAvail;

    private DOMParser[] parserPool;

    private Logger logger;

    /**
     * Constructor that initializes a parser pool of a given size with a given
     * preload count
     *
     * @param poolCapacity
     *            Initial capacity (parser array size) of parser pool
     * @param preloadCount
     *            Number of parsers to be preloaded into pool
     *
     * @throws DOMParserException
     *             Problem creating a pool parser
     */
    private DOMParserPool(int poolCapacity, int preloadCount) 
            throws DOMParserException {
        
        // Preloading stops at poolCapacity, since setPreloadCount checks the count only against
        // the capacity in force when it is called.
        parserPool = new DOMParser[poolCapacity];
        poolCount = 0;
    
        while (poolCount < preloadCount && poolCount < poolCapacity) {
            parserPool[poolCount] = new DOMParser();
            poolCount++;
        }
    
        this.poolAvail = poolCount;
        logger = SystemLogger.getLogger();
    
        logger.log(16, 51010, this.toString());
    }

    /**
     * Get a parser instance.
     *
     * @return DOMParser Reusable or newly created DOMParser instance
     *
     * @throws DOMParserException
     *             Problem getting a parser
     */
    public final DOMParser getParser() throws DOMParserException {
        
        DOMParser rv = null;
    
        // Every change to the pool's counters and slots happens while holding this pool's
        // monitor.
        synchronized (this) {
            
            // If DOMParser instances in the pool.
            if (poolAvail > 0) {                // Yes
                // Get parser
                poolAvail--;
                rv = parserPool[poolAvail];
                // Clearing the slot means the pool holds no reference to a parser that is out on
                // loan.
                parserPool[poolAvail] = null;
                overCapacityCount = 0;
            }
            
            // If the pool doesn't have parsers. 
            else {                       
                rv = new DOMParser();
                // Below capacity the new parser is counted in poolCount, so a slot is free for it
                // when it is returned.
                if (poolCount < parserPool.length) {
                    // Reset number of times over capacity
                    overCapacityCount = 0;
                    poolCount++;
                    logger.log(96, 51011, this.toString());
                }
		else {
                    overCapacityCount++;
                    // Example: with capacity 3 and all three parsers out, misses one to five only
                    // log. The sixth replaces the array with one of length 3*155/100 = 4 (integer
                    // division), counts the parser and updates the static capacity. poolAvail is 0
                    // here, so no idle parser is lost when the array is replaced.
                    if (overCapacityCount <= DEFAULT_POOL_THRESHOLD) {
                        logger.log(2, 51012, this.toString());
                    } else {
                        // Increase capacity
                        parserPool = 
                            new DOMParser[parserPool.length * (100 + DEFAULT_POOL_CAPACITY_GROWTH) 
                            / 100];
                        poolCount++;
                        setPoolCapacity(parserPool.length);
                        logger.log(2, 51013, this.toString());
                    }
                }
            }
        }
    
        return rv;
    }

    /**
     * Get maximum count of parsers simultaneously allocated for a pool.
     *
     * @return count Maximum count of parsers allocated for a pool
     *
     * @see #getAvailable() getAvailable
     */
    public final int getPoolCount() {
        // Includes both idle parsers and parsers on loan that were counted when created or
        // returned.
        return poolCount;
    }

    /**
     * Get count of parsers available in a pool.
     *
     * @return count Number of parsers available in pool
     *
     * @see #getPoolCount() getPoolCount
     */
    public final int getAvailable() {
        return poolAvail;
    }

    /**
     * Return a parser instance to a pool.
     *
     * @param p
     *            DOM parser instance
     */
    public final void returnParser(DOMParser p) {
    
        synchronized (this) {
            // A parser returned while every slot is filled is dropped rather than stored.
            // poolCount is raised if needed so it never falls below the number of idle parsers.
            if (poolAvail < parserPool.length) {
                parserPool[poolAvail++] = p;
		if (poolAvail > poolCount) {
                    poolCount = poolAvail;
                }
            }
        }
    }

    // human readable label for this instance of the pool
    public String toString() {
        StringBuffer buffer = new StringBuffer("[DOMParserPool");
        
        buffer.append(" (poolCapacity=").append(poolCapacity).append(")");
        buffer.append(" (poolCount=").append(poolCount).append(")");
        buffer.append(" (available=").append(getAvailable()).append(")");
        buffer.append("]");
        
        return buffer.toString();
    }

    /**
     * Class destructor.
     */
    protected void finalize() {
        
        // releasePool calls this directly and then drops the singleton, so the next getPool builds
        // a fresh pool from the current static settings.
        if (parserPool != null) {
            
            for (int i = 0; i < parserPool.length; i++) {
                parserPool[i] = null;
            }
            
            parserPool = null;
            poolCount = 0;
            logger = null;
        }
    }

    /**
     * Get current DOM parser pool
     *
     * @return pool Current parser pool
     *
     * @throws DOMParserException
     *             Could not create a parser pool
     */
    public final static DOMParserPool getPool() throws DOMParserException {
	Class c;
        // Double-checked creation. The outer test skips locking once the pool exists, and the
        // inner test stops two threads that both saw null from building two pools. The lock is
        // this class's Class object, loaded by name once and cached in poolClass.
        if (pool == null) {
            if (poolClass == null) c = (poolClass = loadClass("com.ibm.vxi.intp.DOMParserPool"));
	    else c = poolClass;
	    synchronized (c) {
                if (pool == null) {
                    pool = new DOMParserPool(poolCapacity, preloadCount);
                }
            }
        }
    
        return pool;
    }
    
    public final static void releasePool() {
	if (pool != null) {
	    pool.finalize();
	    pool = null;
	}
    }

    /**
     * Get the DOM parser pool capacity (number of parsers)
     *
     * @return capacity Capacity of parser pool
     *
     * @see #setPoolCapacity setPoolCapacity
     */
    public final static int getPoolCapacity() {
        return poolCapacity;
    }

    /**
     * Set the parser pool capacity (number of parsers).
     * If this method is called before a pool has been created, then a
     * subsequent invocation of getPool() will create a pool with this capacity.
     *
     * @param size
     *            Number of parsers to allocate for a pool
     *
     * @see #getPoolCapacity() getPoolCapacity
     */
    public final static void setPoolCapacity(int size) {
            // Does not resize an existing pool's array. It affects the next pool created and what
            // toString reports.
            poolCapacity = size;
    }

    /**
     * Get the preload count for a pool of parsers, specifies the number of parsers
     * preload at creation time.
     *
     * @see #setPreloadCount
     */
    public final static int getPreloadCount() {
        return preloadCount;
    }

    /**
     * Set the preload count for the parser pool.  Specifies the number of parsers
     * to preload when the pool is first created.
     *
     * @param count
     *            Number of parsers to preload
     *
     * @throws IllegalArgumentException
     *             Invalid preload count
     * @see #getPreloadCount
     */
    public final static void setPreloadCount(int count)
            throws IllegalArgumentException {
        
        // The count is checked against the capacity at call time only; lowering the capacity
        // afterwards is not rechecked.
        if (count > poolCapacity) {
            throw new IllegalArgumentException(
                    "preload count exceeds capacity");
        }
        if (count < 0) {
            throw new IllegalArgumentException(
                    "preload count cannot be negative");
        }
    
        preloadCount = count;
    }
    
    static Class poolClass;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so getPool need not
     * declare it.
     */
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
