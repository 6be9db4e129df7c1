package com.ibm.voice.server.common.pool;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
 * Top level pool manager. Holds one pool per object type.
 */
public final class ObjectPoolManager
{
    private static Map managers = new Hashtable(3);

    /**
     * Get the pool manager for the named pool set.
     */
    public static ObjectPoolManager getPoolManager(String mgrName)
    {
        if (mgrName == null)
            throw new IllegalArgumentException("null argument");

        // N.B. only the creation path takes the outer lock here.
        ObjectPoolManager opm = (ObjectPoolManager)managers.get(mgrName);
        if (opm == null)
        {
            synchronized (managers)
            {
                opm = (ObjectPoolManager)managers.get(mgrName);
                if (opm == null)
                {
                    opm = new ObjectPoolManager(mgrName);
                    managers.put(mgrName, opm);
                }
            }
        }
        return opm;
    }

    private String mgrName;

    private Map pools;

    private ObjectPoolManager(String mgrName)
    {
        this.mgrName = mgrName;
        pools = new Hashtable();
    }

    /**
     * Create an object pool that will contain objects of the given type.
     * The pool starts with one newly created instance. Pools are not bounded.
     */
    public void createPool(Class type) throws InstantiationException, IllegalAccessException
    {
        List pool = new Vector();
        pool.add(type.newInstance());
        pools.put(type, pool);
    }

    /**
     * Destroy an existing pool.
     */
    public void destroyPool(Class type)
    {
        List pool = (List)pools.remove(type);
        if (pool != null)
        {
            // Notify any Poolable objects
            for (Iterator iter = pool.iterator(); iter.hasNext();)
            {
                Object element = iter.next();
                if (element instanceof PoolableObject)
                    ((PoolableObject)element).objDiscarded();
                iter.remove();
            }
            pool = null;
        }
    }

    /**
     * Get a pooled object. If the pool is empty, a new object will be created.
     * Returns null if no pool exists for the type.
     */
    public Object getObject(Class type)
    {
        Object obj = null;
        List pool = (List)pools.get(type);
        if (pool != null)
        {
            try
            {
                if (!pool.isEmpty())
                {
                    try {
                        obj = pool.remove(0);
                    }
                    // Only thrown if the pool was emptied in the meantime.
                    catch (IndexOutOfBoundsException e) {}
                }
                // Create a new object if none could be taken from the pool.
                if (obj == null)
                    obj = type.newInstance();
            }
            catch (InstantiationException e) { e.printStackTrace(System.err); }
            catch (IllegalAccessException e) { e.printStackTrace(System.err); }

            // Allow object to take any action of retrieval
            if ((obj != null) && (obj instanceof PoolableObject))
                ((PoolableObject)obj).objInit();
        }
        return obj;
    }

    /**
     * Return an object to the pool. NOTE, the object's data is still valid!
     */
    public void returnObject(Object object)
    {
        // Allow object to take any necessary clean up action.
        if ((object != null) && (object instanceof PoolableObject))
            ((PoolableObject)object).objReturned();

        // Put it back in the free list.
        List pool = (object == null) ? null : (List)pools.get(object.getClass());
        if (pool != null)
            pool.add(object);
    }
}
