/*
 * Sends work scheduling and thread pool settings to a thread component instead of starting a new
 * thread for each task. Each override wraps one static call on WVSThreadComponentImpl in level-2
 * entry and exit tracing. It turns any exception into a WorkException whose message names this
 * class, the method and the cause's message. The base factory's static initializer loads this
 * class by its own class name plus "WAS" unless the runtime mode property is "j2se". Its static
 * methods then forward to these overrides.
 */
package com.ibm.voice.server.common;

import com.ibm.voice.server.sysmgmt.WVSThreadComponentImpl;

import java.util.HashMap;

public class WorkManagerFactoryWAS extends WorkManagerFactory 
{
	/**
	 * Serves as the trace component name and as the prefix of each WorkException message in this
	 * class.
	 */
	private static final String CNAME = "WorkManagerFactoryWAS";	
	
	/**
	 * Hands the Work object to the thread component for execution
	 * 
	 * @param work Work object to schedule
	 * @throws WorkException If the Work object could not be scheduled
	 */

	public void scheduleWork(Work work) throws WorkException
	{
		if(tracer.isLevel2())
		{
			tracer.entry(null,CNAME,"scheduleWork",work);						
		}	
		
		try
		{
			// If execute throws, the catch rethrows at once, so the exit trace below is not
			// written.
			WVSThreadComponentImpl.execute(work);
		}
		catch(Exception e)
		{
			// E.g. a cause with the message "pool closed" becomes
			// "WorkManagerFactoryWAS.scheduleWork() exception=pool closed".
			throw new WorkException(new StringBuffer(CNAME).
					append(".scheduleWork() exception=").append(e.getMessage()).toString());
		}

		if (tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"scheduleWork");				
		}			
	}
		
	/**
	 * Get data from the thread component
	 * 
	 * @param filter Selects the data to return
	 * @return HashMap with the selected data
	 */		
	
	protected HashMap _getData(int filter)
	{
		if(tracer.isLevel2())
		{
			tracer.entry(null,CNAME,"_getData",new Integer(filter));						
		}	
		// Unlike the other overrides, this call has no try block, so a runtime exception from
		// getData reaches the caller as it is.
		HashMap info = WVSThreadComponentImpl.getData(filter);
		
		if (tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"_getData",info);						
		}
		
		return info;
	}
		
	protected void _setMaximumPoolSize(int num) throws WorkException
	{
		if(tracer.isLevel2())
		{
			// Trace method names drop the leading underscore and match the public static entry
			// points that forward here.
			tracer.entry(null,CNAME,"setMaximumPoolSize",new Integer(num));						
		}	
		
		try
		{
			WVSThreadComponentImpl.setMaximumPoolSize(num);
		} 
		catch (Exception e)
		{
			throw new WorkException(new StringBuffer(CNAME).
					append(".setMaximumPoolSize() exception=").append(e.getMessage()).toString());		
		}
		
		if (tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"setMaximumPoolSize");						
		}
	}
	
	protected int _getMaximumPoolSize() throws WorkException
	{
		if(tracer.isLevel2())
		{
			tracer.entry(null,CNAME,"getMaximumPoolSize");						
		}
		
		// Initialised only for definite assignment; the catch always throws, so a failure never
		// returns this 0.
		int num = 0;
				
		try
		{
			num = WVSThreadComponentImpl.getMaximumPoolSize();
		}
		catch(Exception e)
		{
			throw new WorkException(new StringBuffer(CNAME).
					append(".getMaximumPoolSize() exception=").append(e.getMessage()).toString());		
		}
		
		if (tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"getMaximumPoolSize",new Integer(num));						
		}		
		
		return num;
	}

	protected int _getMinimumPoolSize() throws WorkException
	{
		if(tracer.isLevel2())
		{
			tracer.entry(null,CNAME,"getMinimumPoolSize");						
		}
		
		int num = 0;
				
		try
		{
			num = WVSThreadComponentImpl.getMinimumPoolSize();
		}
		catch(Exception e)
		{
			throw new WorkException(new StringBuffer(CNAME).
					append(".getMinimumPoolSize() exception=").append(e.getMessage()).toString());		
		}
		
		if (tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"getMinimumPoolSize",new Integer(num));						
		}		
		
		return num;
	}
	
	protected void _setMinimumPoolSize(int num) throws WorkException
	{
		if(tracer.isLevel2())
		{
			tracer.entry(null,CNAME,"setMinimumPoolSize",new Integer(num));						
		}	
		
		try
		{
			WVSThreadComponentImpl.setMinimumPoolSize(num);
		} 
		catch (Exception e)
		{
			throw new WorkException(new StringBuffer(CNAME).
					append(".setMinimumPoolSize() exception=").append(e.getMessage()).toString());		
		}
		
		if (tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"setMinimumPoolSize");						
		}
	}	
	
	/**
	 * Declared to throw Exception to match the base signature, though failures here still arrive
	 * as WorkException.
	 */
	protected int _getThreadPriority() throws Exception
	{
		if(tracer.isLevel2())
		{
			tracer.entry(null,CNAME,"getThreadPriority");						
		}
		
		int priority = 0;
				
		try
		{
			priority = WVSThreadComponentImpl.getThreadPriority();
		}
		catch(Exception e)
		{
			throw new WorkException(new StringBuffer(CNAME).
					append(".getThreadPriority() exception=").append(e.getMessage()).toString());		
		}
		
		if (tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"getThreadPriority",new Integer(priority));						
		}		
		
		return priority;
	}	
	
	protected void _setThreadPriority(int priority) throws Exception
	{
		if(tracer.isLevel2())
		{
			tracer.entry(null,CNAME,"setThreadPriority",new Integer(priority));						
		}	
		
		try
		{
			WVSThreadComponentImpl.setThreadPriority(priority);
		} 
		catch (Exception e)
		{
			throw new WorkException(new StringBuffer(CNAME).
					append(".setThreadPriority() exception=").append(e.getMessage()).toString());		
		}
		
		if (tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"setThreadPriority");						
		}
	}			
}
