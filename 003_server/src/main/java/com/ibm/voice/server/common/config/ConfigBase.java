package com.ibm.voice.server.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Base implementation of the configuration services, holding one property
 * collection per access level.
 * This class marked abstract to force the creation of a tracer and directory method. 
 */
abstract class ConfigBase implements ConfigComponentService,ConfigAdminService 
{
static final int PUBLIC = 0;
static final int PROTECTED = 1;
static final int PRIVATE = 2;
static final int ALL = PRIVATE;
private boolean loaded = false;
private Properties[] props = new Properties[PUBLIC + ALL + 1];

abstract com.ibm.voice.server.common.log.ITracer getTracer();
abstract String getDirectory();
abstract String[] getNames();

private static Class classCache = null;

/**
 * Returns the class loader used to find the default property files.
 */
ClassLoader getClassLoader()
{
	Class c = classCache;
	if (c == null) {
		try {
			c = Class.forName("com.ibm.voice.server.common.config.ConfigBase");
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
		classCache = c;
	}
	return c.getClassLoader();
}

/**
 * This is a trivial implementation which just trims whitespace.
 * It should be overriden by implementations which wish to expand
 * variables in the property value.
 */
String valueNormalize(String value)
{
	return value.trim();
}


/**
 *	Normalizes every value of the collection in place.
 */
private Properties normalizeProperties(Properties props)
{
	String ks = null;
	String vs = null;
	if (props != null) {
		for (Enumeration e = props.keys(); e.hasMoreElements();) {
			ks = (String)e.nextElement();
			vs = (String)props.get(ks);
			if (vs != null) {
				props.put(ks, valueNormalize(vs));
			}
		}
	}
	return props;
}

final Properties load(String COMPONENT, String pathname, ClassLoader loader)
{
	InputStream is = null;
	Properties p = null;
	Properties l = null;

	//
	// Defaults are defined by the ".properties" resource on the class path:
	//
	try {
		is = loader.getResourceAsStream(COMPONENT);
		p = new Properties();
		if (is != null) {
			p.load(is);
			l = normalizeProperties(p);
		}
	}
	catch (IOException ex) {
		l = null;
	}
	finally {
		if (is != null) {
			try {is.close();} catch (IOException ex) {}
		}
	}
	
	//
	// Defaults can be overwritten by physical 
	// copies of the same files:
	//
	try {
		p = new Properties(l);
		is = new FileInputStream(pathname + COMPONENT);
		p.load(is);
		p = normalizeProperties(p);
	}
	catch (IOException ex) {
		if (l == null) {
			p = null;
		}
	}
	finally {
		if (is != null) {
			try {is.close();} catch (IOException ex) {}
		}
	}

	return p;
}

//******************************************************************************************************
// These methods use the highest (private) access level:
//******************************************************************************************************

public final String get(String name)
throws Exception
{
	if (!loaded) throw new ConfigError("Configuration not loaded");
	return get(name, PRIVATE);
}

public final Properties getList(String name)
throws Exception
{
	if (!loaded) throw new ConfigError("Configuration not loaded");
	return getList(name, PRIVATE);
}

public final void put(String key, String value)
throws Exception
{
	if (!loaded) throw new ConfigError("Configuration not loaded");
	put(key, value, false);
}

public final void put(String key, String value, boolean store)
throws Exception
{
	if (!loaded) throw new ConfigError("Configuration not loaded");
	put(key, value, store, PRIVATE);
}

public final void put(Properties props, boolean store)
throws Exception
{
	if (!loaded) throw new ConfigError("Configuration not loaded");
	put(props, store, PRIVATE);
}

public final void store()
throws Exception
{
	throw new Exception("Config.store() - method no longer supported!");
}

//******************************************************************************************************
//******************************************************************************************************

public final void load()
throws Exception
{
	int i;
	synchronized (props) {
		for (i = PUBLIC; i <= ALL; i++) {
			props[i] = load(i);
		}
		loaded = true;
	}

	//
	//	Useful for debugging: dump the resolved properties collection if the log
	//	is set 'deeply enough':
	//
	com.ibm.voice.server.common.log.ITracer trc = getTracer();
	if (trc.isLevel1()) {
		StringBuffer sb = new StringBuffer(256);
		Enumeration ken = null;
		for (i = PUBLIC; i <= ALL; i++) {
			sb.setLength(0);
			if (props[i] != null) {
				for (ken = props[i].propertyNames(); ken.hasMoreElements();) {
					String key = ken.nextElement().toString();
					sb.append('[').append(key).append('=').append(props[i].getProperty(key)).append(']');
				}
			}
			else {
				sb.append("null");
			}
			trc.trace(null, 2048L, "ConfigBase", "load", "level:" + i + " values:" + sb.toString());
		}
	}

}

/** 
 * Implementations with an explicit access level. These default
 * implementations do not support persistent config changes. 
 */
public final String get(String name, int iAuth)
throws Exception
{
	if (!loaded) throw new ConfigError("Configuration not loaded");
	String value = null;
	for (int i = 0; i <= iAuth; i++) {
		if (value != null) break;
		value = (props[i] != null)? props[i].getProperty(name) : null;
	}
	return value;
}

public final Properties getList(String key, int iAuth)
throws IllegalArgumentException
{
	if (!loaded) throw new ConfigError("Configuration not loaded");
	Properties ps = new Properties();
	if (null == key) throw new IllegalArgumentException("null filter");
	if (key.endsWith("*")) key = key.substring(0, key.length()-1);
	Enumeration ken = null;
	String name = null;
	
	for (int i = 0; i <= iAuth; i++) {
		ken = (props[i] != null)? props[i].propertyNames() : null;
		while ((ken != null) && ken.hasMoreElements()) { 
			name = (String)ken.nextElement();
			if (name.startsWith(key)) ps.put(name, props[i].getProperty(name));
		}
	}
	return ps;
}

public final void put(String key, String value, int iAuth)
throws Exception
{
	if (!loaded) throw new ConfigError("Configuration not loaded");
	put(key, value, false, iAuth);
}

public final void put(String key, String value, boolean store, int iAuth)
throws Exception
{
	if (!loaded) throw new ConfigError("Configuration not loaded");

	//
	//	Does the property exist already at a visible level? If so, it is
	//	overwritten there, otherwise it is added at the requested level:
	//
	int iIndex = find(key, iAuth);
	
	//
	//	Add this property to the collection:
	//
	synchronized (this) {
		if (iIndex != -1) {
			props[iIndex].put(key, value);
		}
		else {
			if (props[iAuth] == null) props[iAuth] = new Properties();
			props[iAuth].put(key, value);
		}
	}
	
	return;
}

public final void put(Properties p, boolean store, int iAuth)
throws Exception
{
	if (!loaded) throw new ConfigError("Configuration not loaded");

	Properties[] lProps = {new Properties(), new Properties(), new Properties()};
	String name = null;
	String value = null;
	//
	//	Each property goes to the lowest visible level where it already
	//	exists, or to the requested level if it is new:
	//
	for (Enumeration ken = p.keys(); ken.hasMoreElements();) {
		name = (String)ken.nextElement();
		value = p.getProperty(name);
		int iIndex = find(name, iAuth);
		lProps[(iIndex != -1) ? iIndex : iAuth].put(name, value); 
	}

	synchronized (this) {
		for (int i = 0; i <= iAuth; i++) {
			if (props[i] == null) props[i] = new Properties();
			props[i].putAll(lProps[i]);
		}
	}
	return;
}

public synchronized void backup(String dirPath) throws Exception
{
}

public synchronized void restore(String dirPath) throws Exception
{
}

private final int find(String key, int iAuth)
throws ConfigError
{
	//
	//	Return the lowest level up to the requested one at which
	//	the property exists, or -1 if it does not exist.
	//
	int iIndex = -1;
	try {
		for (int i = 0; i <= iAuth; i++) {
			if ( 
				(props[i] != null) &&
				(props[i].getProperty(key) != null)
			) {
				iIndex = i;
				break;
			}
		}
	}
	catch (Exception ex) {
		throw new ConfigError(ex);
	}
	return iIndex;
}

private Properties load(int iAuth)
{
	String[] f = getNames();
	String file = f[iAuth];
	Properties p = null;
	if (file != null) {
		p = load(file, getDirectory(), getClassLoader());
	}
	return p;
}

public final String toString()
{
	Properties r = new Properties();
	int i;
	for (i = PUBLIC; i <= ALL; i++) {
		if (props[i] != null) r.putAll(props[i]);
	}
	return "Runtime properties: " + r.toString();
}

} // class def
