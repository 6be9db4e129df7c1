package com.ibm.voice.server.common.config;

/**
 * Make unchecked exceptions unique and recognizable.
 */
public class ConfigError extends java.lang.Error
{
/**
 *  Construct a new ConfigError with message string.
 * @param msg the detail message
 */
public ConfigError(String msg)
{
	super(msg);
}
/**
 * Construct a new ConfigError for this exception.
 * @param ex the exception
 */
ConfigError(Throwable ex)
{
	super(ex);
}
} // class def
