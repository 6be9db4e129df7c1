/*
 * Builds a registry of configuration service objects once, when the class loads, and hands them
 * out by key. The static block reads a resource bundle named after the class and creates one
 * instance of each class name listed in it. The two getters cast the same shared instance to the
 * interface they return. A setup failure becomes a ConfigError, so the class cannot initialize.
 */
package com.ibm.voice.server.common.config;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
* Launches a service to retrieve configuration parameters
*/
public final class ConfigFactory {

  final static String copyright = 
    "Licensed Materials - Property of IBM"                                 + "\n\n" + 
    "\"Restricted Materials of IBM\""                                      + "\n\n" + 
    "5724-I04"                                                             + "\n\n" +
    "(C) Copyright IBM Copr. 2003, 2005  All rights reserved."             + "\n" + 
    "US Government Users Restricted Rights - Use, duplication or"          + "\n" +
    "disclosure restricted by GSA ADP Schedule Contract with"              + "\n" +
    "IBM Corp.";

/**
 * Maps each bundle key to the single instance made for it. It is filled only in the static block,
 * so all callers asking for one key share one object.
 */
private static HashMap CFG = null;

static {
	try {
		// getSimpleName gives "ConfigFactory", so the bundle is looked up at the class path root,
		// not in this package.
		String bundle = ConfigFactory.class.getSimpleName();
		ResourceBundle names = ResourceBundle.getBundle(bundle);
		String key = null;
		String type = null;
		CFG = new HashMap(2);
		for (Enumeration ken = names.getKeys(); ken.hasMoreElements();) {
			key = (String)ken.nextElement();
			type = names.getString(key);
			// Each class needs a no-argument constructor reachable from this package.
			CFG.put(key, Class.forName(type).newInstance());
		}
	}
	catch (Exception ex) {
		// Thrown from a static initializer, this shows up as ExceptionInInitializerError on first
		// use of the class; later uses then fail with NoClassDefFoundError.
		throw new ConfigError(ex);
	}
}

public final static ConfigComponentService getConfigComponent(String key)
throws com.ibm.voice.server.common.config.ConfigError
{
	// A key missing from the bundle gives null and the ConfigError below. A class that does not
	// implement this interface throws ClassCastException here instead.
	ConfigComponentService cfg = (ConfigComponentService)CFG.get(key);
	if (cfg != null) return cfg;
	throw new com.ibm.voice.server.common.config.ConfigError("type not configured: " + key);
}

public final static ConfigAdminService getConfigAdmin(String key)
throws com.ibm.voice.server.common.config.ConfigError
{
	// ConfigBase implements both interfaces, so the same key can serve this getter and
	// getConfigComponent.
	ConfigAdminService cfg = (ConfigAdminService)CFG.get(key);
	if (cfg != null) return cfg;
	throw new com.ibm.voice.server.common.config.ConfigError("type not configured: " + key);
}


}
