package com.ibm.voice.server.common.config;

import java.util.Properties;

/**
 * The interface to the configuration data.
 */
public interface ConfigComponentService
{
/**
 * Return a Properties list of key/value pairs that start with the substring
 * value.
 * @param key
 * @return Properties
 * @throws Exception
 */
public Properties getList(String key) throws Exception;

//******************************************************************************************************

/**
 * Get a configuration value.
 * @param name 
 * @return String value
 * @throws Exception
 */
public String get(String name) throws Exception;

/**
 * Save configuration data.
 * @param key
 * @param value
 * @throws Exception
 */
public void put(String key, String value) throws Exception;

/**
 * Save configuration data.
 * @param key
 * @param value
 * @param store Whether to store changes (if applicable)
 * @throws Exception
 */
public void put(String key, String value, boolean store) throws Exception;

/**
 * Save configuration data from a Properties list.
 * @param props
 * @param store Whether to store all properties 
 * @throws Exception
 */
public void put(Properties props, boolean store) throws Exception;


//******************************************************************************************************

} // class def
