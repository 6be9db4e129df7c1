/*
 * Logging-layer exception that can hold a wrapped exception, whose text toString appends after its
 * own.
 */
package com.ibm.voice.server.common.log;

public class LogException extends Exception
{
	Exception ex=null;
	public LogException()
	{
		super();
	}
	public LogException(String msg)
	{
		super(msg);
	}
	public LogException(Exception ex)
	{
		// The wrapped exception is kept only in ex, so getCause() stays null.
		super();
		this.ex=ex;
	}
	public Exception getException()
	{
		return ex;
	}
	public String toString()
	{
		String str=super.toString();
		// Only the wrapping constructor sets ex, so only then is ": " plus its text added.
		if(ex!=null)
			str+=": "+ex.toString();
		return str;
	}

}
