/*
 * Defines the single operation of handing a Work task off for execution.
 */
package com.ibm.voice.server.common;

public interface WorkManager 
{	
	void scheduleWork(Work work) throws WorkException;
}
