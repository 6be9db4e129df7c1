package com.ibm.voice.server.common;

import com.ibm.voice.server.common.log.ILogger;
import com.ibm.voice.server.common.log.ITracer;
import com.ibm.voice.server.common.sysmgmt.RAS;

import java.util.HashMap;

public class WorkManagerFactory implements WorkManager 
{
	public static final String COPYRIGHT= Copyright.IBM_FULL;

	protected static final ITracer tracer = RAS.tracer;
	protected static final ILogger logger = RAS.logger;
	
	private static final String CNAME = "WorkManagerFactory";	
	protected static WorkManagerFactory factory;
	
	static
	{
		Class cachedClass = null;
		String mode = System.getProperty("wvs.runtime.mode","j2ee");

		try
		{
			cachedClass = Class.forName("com.ibm.voice.server.common."+CNAME);				
		} 
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
		
		// Name of the application server implementation: this class name + "WAS"
		final String J2EE_FACTORY =  cachedClass.getName()+"WAS";		
		
		if (tracer.isLevel2())
		{
			tracer.entry(null,CNAME,"static",new StringBuffer("wvs.runtime.mode=").
					append(mode).append(" J2EE factory=").append(J2EE_FACTORY).toString());						
		}	
		
		try
		{
			if(mode.equalsIgnoreCase("j2se"))
			{
				factory = new WorkManagerFactory();
			}			
			else
			{
				factory = (WorkManagerFactory)Class.forName(J2EE_FACTORY).newInstance();
			}			
		} 
		catch(Exception e)
		{
			tracer.trace(null,8L,CNAME,"static",new StringBuffer("Unable to construct WorkFactory. wvs.runtime.mode=").
					append(mode).append(" exception=").append(e.getMessage()).toString());
			
			logger.exception(null,4L,CNAME,"static",e);
		}
		
		if(tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"static",factory);						
		}		
	}
	
	/**
	 * Factory method that returns a scheduler for the 
	 * execution of Work objects
	 * 
	 * @return WorkManager scheduler
	 * @throws WorkException If the WorkManager cannot be initialized
	 */
	
	public static WorkManager getInstance() throws WorkException
	{
		if (factory == null)
		{
			throw new WorkException("Unable to construct WorkFactory");
		}
		return factory;
	}

	/**
	 * Runs the Work object on a new thread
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

		new Thread(work).start();

		if (tracer.isLevel2())
		{
			tracer.exit(null,CNAME,"scheduleWork");				
		}			
	}
		
	/**
	 * Get data from the thread pool
	 * 
	 * @param filter Selects the data to return
	 * @return HashMap with the selected data
	 */		
	
	public static HashMap getData(int filter)
	{
		return factory._getData(filter);
	}
	
	/**
	 * Set the maximum size of the thread pool
	 * 
	 * @param num Maximum number of threads
	 * @throws WorkException If the size could not be set
	 */
	
	public static void setMaximumPoolSize(int num) throws WorkException
	{
		factory._setMaximumPoolSize(num);
	}
	
	public static int getMaximumPoolSize() throws WorkException
	{
		return factory._getMaximumPoolSize();
	}	
	
	public static int getMinimumPoolSize() throws WorkException
	{
		return factory._getMinimumPoolSize();
	}	
	
	public static void setMinimumPoolSize(int num) throws WorkException
	{
		factory._setMinimumPoolSize(num);
	}	
	
	public static int getThreadPriority() throws Exception
	{
		return factory._getThreadPriority();
	}	
	
	public static void setThreadPriority(int priority) throws Exception
	{
		factory._setThreadPriority(priority);
	}	
		
	protected HashMap _getData(int filter)
	{
		HashMap info = null;
		
		return info;
	}
		
	protected void _setMaximumPoolSize(int num) throws WorkException
	{
	}
	
	protected int _getMaximumPoolSize() throws WorkException
	{
		int num = 0;
		
		return num;
	}
	
	protected int _getMinimumPoolSize() throws WorkException
	{
		int num = 0;
		
		return num;
	}
	
	protected void _setMinimumPoolSize(int num) throws WorkException
	{
	}

	protected int _getThreadPriority() throws Exception
	{
		int priority = 0;
		
		return priority;
	}	
	
	protected void _setThreadPriority(int priority) throws Exception
	{
	}		
}
