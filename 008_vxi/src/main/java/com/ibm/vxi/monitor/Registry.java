/*
 * Keeps monitored objects in one map per integer kind, keyed by the caller's key; all access
 * synchronizes on the class, and lookups of an absent kind or key return null.
 */
package com.ibm.vxi.monitor;

import java.util.HashMap;

/**
 * Registry of monitored objects by kind and key. Monitoring is on when the
 * system property <code>com.ibm.vxi.monitor</code> is "true".
 */
public final class Registry {

    /**
     * Read once at class load; true only when the property equals "true", ignoring case.
     */
    private static final boolean ENABLED = Boolean.getBoolean("com.ibm.vxi.monitor");
    private static final HashMap KINDS = new HashMap();

    private Registry() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static synchronized void register(int kind, Object key, MonitoredImpl m) {
        // A kind's map is created on first register; an equal key replaces the earlier object.
        Integer k = new Integer(kind);
        HashMap map = (HashMap) KINDS.get(k);
        if (map == null)
            KINDS.put(k, map = new HashMap());
        map.put(key, m);
    }

    public static synchronized MonitoredImpl unregister(int kind, Object key) {
        HashMap map = (HashMap) KINDS.get(new Integer(kind));
        return map == null ? null : (MonitoredImpl) map.remove(key);
    }

    public static synchronized MonitoredImpl find(int kind, Object key) {
        HashMap map = (HashMap) KINDS.get(new Integer(kind));
        return map == null ? null : (MonitoredImpl) map.get(key);
    }
}
