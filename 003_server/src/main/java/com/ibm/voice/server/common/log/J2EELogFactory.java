package com.ibm.voice.server.common.log;

import java.util.StringTokenizer;

class J2EELogFactory extends LogFactory
{
	protected ITracer getTracer(String group,String component)
	{
		String shortname=component;//often so short there is no shortname...
		//determine short name (usually the last word in the component name)
		StringTokenizer st=new StringTokenizer(component);
		while(st.hasMoreTokens())
			shortname=st.nextToken();
		return new RASTracer(group,component,shortname);
	}
	
	protected ILogger getLogger(String group,String comp,String shortname)
	{
		return new RASLogger(group,comp,shortname);
	}
}
