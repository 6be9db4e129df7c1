/*
 * Checked exception carrying a message when scheduling or pool configuration fails.
 */
package com.ibm.voice.server.common;

public class WorkException extends Exception
{
	public WorkException(String msg)
	{
		super(msg);
	}
}
