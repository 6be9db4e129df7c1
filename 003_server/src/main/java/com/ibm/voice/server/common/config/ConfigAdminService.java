package com.ibm.voice.server.common.config;

import java.util.Properties;

/**
 * The interface to the configuration data admin. APIs.
 */
public interface ConfigAdminService
{
/**
 * Load properties into the configuration database as defined by 
 * the implementation.
 * @throws Exception
 */
public void load() throws Exception;

/**
 * Store properties from the configuration database as defined by 
 * the implementation.
 * @throws Exception
 */
public void store() throws Exception;

/**
 * Get a configuration value. The access level selects which of the public,
 * protected and private properties are seen.
 * @param name 
 * @return String value
 * @throws Exception
 */
public String get(String name, int iAuth) throws Exception;

/**
 * Return a Properties list of key/value pairs that start with the substring
 * value. The access level selects which of the public, protected
 * and private properties are seen.
 * @param substring of key.
 * @return Properties
 * @throws Exception
 */
public Properties getList(String key, int iAuth) throws Exception;

/**
 * Save configuration data. The access level selects which of the public,
 * protected and private properties can be written.
 * @param key
 * @param value
 * @throws Exception
 */
public void put(String key, String value, int iAuth) throws Exception;

/**
 * Save configuration data. The access level selects which of the public,
 * protected and private properties can be written.
 * @param key
 * @param value
 * @param store Whether to store changes (if applicable)
 * @throws Exception
 */
public void put(String key, String value, boolean store, int iAuth) throws Exception;

/**
 * Save configuration data from a Properties list. The access level selects
 * which of the public, protected and private properties can be written.
 * @param props
 * @param store Whether to store all properties 
 * @throws Exception
 */
public void put(Properties props, boolean store, int iAuth) throws Exception;


/**
 * Backup properties.
 * @param dirPath
 * @throws Exception
 */
public void backup(String dirPath) throws Exception;

/**
 * Restore properties.
 * @param dirPath
 * @throws Exception
 */
public void restore(String dirPath) throws Exception;
} // class def
