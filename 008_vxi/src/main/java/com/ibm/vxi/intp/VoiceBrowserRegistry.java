package com.ibm.vxi.intp;

import com.ibm.vxi.srvc.ServiceMgr;

import java.util.HashMap;

/**
 * The process-wide registry of the voice browser: the platform service managers by type
 * ("tel", "asr", "tts", "aud", "ctrl", and "log" for the logger class), and the internal
 * services the browser shares between its instances (configuration, resource managers).
 * Services must be registered before the <code>VoiceBrowser</code> class is initialised.
 */
public final class VoiceBrowserRegistry {

	/** key of the configuration <code>Properties</code> loaded from vxib.properties */
	public static final String CONFIG = "com.ibm.vxi.intp.config";

	/** key of the shared resource manager */
	public static final String RESMGR = "com.ibm.vxi.intp.resmgr";

	/** key of the resource manager for audio, when the "aud" entry names a cache manager */
	public static final String RESMGR_AUD = "com.ibm.vxi.intp.resmgr.aud";

	private static final HashMap services = new HashMap();

	private static final HashMap iservices = new HashMap();

	private VoiceBrowserRegistry() {
	}

	/**
	 * Registers a service entry, replacing an entry of the same type.
	 */
	public static void addService(ServiceEntry se) {
		synchronized (services) {
			services.put(se.getType(), se);
		}
	}

	/**
	 * Returns the entry registered for a service type, or null.
	 */
	public static ServiceEntry getService(String type) {
		synchronized (services) {
			return (ServiceEntry) services.get(type);
		}
	}

	/**
	 * Registers an internal service under a key.
	 */
	public static void addIService(String key, Object service) {
		synchronized (iservices) {
			iservices.put(key, service);
		}
	}

	/**
	 * Returns the internal service registered under a key, or null.
	 */
	public static Object getIService(String key) {
		synchronized (iservices) {
			return iservices.get(key);
		}
	}

	/**
	 * One registered service: its type, the class name of its service manager (for "log",
	 * of the logger), an optional cache manager class and whether the service caches
	 * grammars or audio itself.
	 */
	public static class ServiceEntry {
		/** service type */
		public final String type;
		/** class name of the service manager */
		public final String name;
		/** class name of a cache manager, or null */
		public final String cacheMgr;
		/** true if the service fetches and caches its resources itself */
		public final boolean integratedCache;

		private ServiceMgr serviceMgr = null;

		public ServiceEntry(String type, String className) {
			this(type, className, null, false);
		}

		public ServiceEntry(String type, String className, String cacheMgrClass,
				boolean integratedCache) {
			this.type = type;
			this.name = className;
			this.cacheMgr = cacheMgrClass;
			this.integratedCache = integratedCache;
		}

		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public boolean isIntegratedCache() {
			return integratedCache;
		}

		public ServiceMgr getServiceMgr() {
			return serviceMgr;
		}

		public void setServiceMgr(ServiceMgr mgr) {
			serviceMgr = mgr;
		}

		public String toString() {
			return "[ServiceEntry (type=" + type + ") (name=" + name + ") (cacheMgr="
					+ cacheMgr + ") (integratedCache=" + integratedCache + ")]";
		}
	}
}
