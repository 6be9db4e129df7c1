package com.ibm.voice.server.common.sysmgmt;

/**
 * Signals that a <code>DataCollector</code> could not provide its data.
 */
public class DataCollectorException extends Exception
{
}
