package com.ibm.voice.server.common.log;

import java.util.MissingResourceException;

/**
 * Trace and Logging Factory - creates instances of the internal tracers for use in the rest of the packages.
 */
public class LogFactory
{
	private static LogFactory instance;//singleton
	static
	{
		String mode = System.getProperty("wvs.runtime.mode", "j2ee");
		if (mode.equalsIgnoreCase("j2ee"))
			instance=new J2EELogFactory();//subclass init
		else
			instance=new LogFactory();
	}
	
	/** called by components to request an internal tracer object. */
	public static final ITracer createTracer(String group,String component)
	{
		return instance.getTracer(group,component);
	}

	/** called by components to request an internal logger object. */
	public static final ILogger createLogger(String group,String comp,String shortname) throws IllegalArgumentException,MissingResourceException
	{
		return instance.getLogger(group,comp,shortname);
	}

	protected LogFactory()
	{
		//in case subclass needs init
	}
	
	protected ITracer getTracer(String group,String component)
	{
		try
		{
			return new SimpleTracer(group,component);
		}
		catch(LogException loge)
		{
			return null;
		}
	}

	protected ILogger getLogger(String grp,String comp,String sname)
	{
		return new SimpleLogger(grp,comp,sname);
	}
}
