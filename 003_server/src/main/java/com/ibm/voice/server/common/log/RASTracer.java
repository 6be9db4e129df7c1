package com.ibm.voice.server.common.log;

import com.ibm.ras.RASTraceLogger;
import com.ibm.websphere.ras.Manager;

/**
 * tracer methods for com.ibm.voice.server and related components. 
 * 
 * adds parameters id and classname to all tracer methods.
 * 
 */
public class RASTracer implements ITracer, LogConstants
{
	private RASTraceLogger tracer = null;
	
	RASTracer(String group, String comp, String sname) throws IllegalArgumentException
	{
		if (group == null)
		{
			throw new IllegalArgumentException("missing group");
		}
		if (comp == null)
		{
			throw new IllegalArgumentException("missing component");
		}
		if (sname == null)
		{
			throw new IllegalArgumentException("missing shortname");
		}

		try
		{
			Manager mgr = Manager.getManager();
			tracer = mgr.createRASTraceLogger(ORGANIZATION, group.substring(4), comp, sname);

			mgr.addLoggerToGroup(tracer, group);//add the tracer to the group in the RAS Manager
		}
		catch (IllegalArgumentException iae)
		{
			System.err.println("IllegalArgumentException:  group=" + group + " component=" + comp + " shortname=" + sname);
			throw iae;
		}
	}

	/* normal tracing methods */

	/** API entry tracing (no args) */
	public void entry(Object id, String className, String method)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.entry(TYPE_ENTRY_EXIT, className, mstr(method, id));
		}
	}

	/** API entry tracing (single arg) */
	public void entry(Object id, String className, String method, Object parm)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.entry(TYPE_ENTRY_EXIT, className, mstr(method, id), parm);
		}
	}

	/** API entry tracing (two args) */
	public void entry(Object id, String className, String method, Object a, Object b)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.entry(TYPE_ENTRY_EXIT, className, mstr(method, id), a, b);
		}
	}

	/** API entry tracing (any args) */
	public void entry(Object id, String className, String method, Object[] parms)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.entry(TYPE_ENTRY_EXIT, className, mstr(method, id), parms);
		}
	}

	/** API exit tracing (void) */
	public void exit(Object id, String className, String method)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id));
		}
	}
	/** API exit tracing (byte) */
	public void exit(Object id, String className, String method, byte retValue)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id), new Byte(retValue));
		}
	}
	/** API exit tracing (short) */
	public void exit(Object id, String className, String method, short retValue)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id), new Short(retValue));
		}
	}
	/** API exit tracing (int) */
	public void exit(Object id, String className, String method, int retValue)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id), new Integer(retValue));
		}
	}
	/** API exit tracing (long) */
	public void exit(Object id, String className, String method, long retValue)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id), new Long(retValue));
		}
	}
	/** API exit tracing (float) */
	public void exit(Object id, String className, String method, float retValue)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id), new Float(retValue));
		}
	}
	/** API exit tracing (double) */
	public void exit(Object id, String className, String method, double retValue)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id), new Double(retValue));
		}
	}
	/** API exit tracing (char) */
	public void exit(Object id, String className, String method, char retValue)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id), new Character(retValue));
		}
	}
	/** API exit tracing (boolean) */
	public void exit(Object id, String className, String method, boolean retValue)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id), new Boolean(retValue));
		}
	}
	/** API exit tracing (object) */
	public void exit(Object id, String className, String method, Object retValue)
	{
		if (isLoggable(TYPE_ENTRY_EXIT))
		{
			tracer.exit(TYPE_ENTRY_EXIT, className, mstr(method, id), retValue);
		}
	}

	/** tracing (no args) */
	public void trace(Object id, long type, String className, String method, String msg)
	{
		if (isLoggable(type))
		{
			tracer.trace(type, className, mstr(method, id), msg);
		}
	}
	/** tracing (single arg) */
	public void trace(Object id, long type, String className, String method, String msg, Object parm)
	{
		if (isLoggable(type))
		{
			tracer.trace(type, className, mstr(method, id), msg, parm);
		}
	}
	/** tracing (two args) */
	public void trace(Object id, long type, String className, String method, String msg, Object a, Object b)
	{
		if (isLoggable(type))
		{
			tracer.trace(type, className, mstr(method, id), msg, a, b);
		}
	}
	/** tracing (any number of args) */
	public void trace(Object id, long type, String className, String method, String msg, Object[] parms)
	{
		if (isLoggable(type))
		{
			tracer.trace(type, className, mstr(method, id), msg, parms);
		}
	}

	/* exception logging */

	/** exception logging (with message for context only) */
	public void exception(Object id, String className, String context, Exception e)
	{
		if (isLoggable(TYPE_ERROR_EXC))
		{
			tracer.exception(TYPE_ERROR_EXC, className, mstr(context, id), e);
		}
	}

	/* event tracing */

	/** trace event handling (traced at level 1) */
	public void event(Object id, String className, String method, String event, Object from, Object handler, Object data)
	{
		if (isLoggable(TYPE_LEVEL1))
		{
			trace(id, TYPE_LEVEL1, className, method, createEvent(id, event, from, handler, data));
		}
	}
	
	String createEvent(Object id, String event, Object from, Object handler, Object data)
	{
		StringBuffer msg = new StringBuffer();
		msg.append("<listener id=\"").append(id).append('"');
		msg.append(" event=\"").append(event).append('"');
		msg.append(" observer=\"").append(from).append('"');
		msg.append(" handler=\"").append(handler).append("\">");
		if (data != null)
		{
			msg.append("\r\n").append(data);
		}
		msg.append("</listener>");
		return msg.toString();
	}

	/* isLoggable */
	/** determine if a given message type(s) is loggable */
	public boolean isLoggable(long msgtype)
	{
		return tracer.isLoggable(msgtype);
	}

	/* isLevelX */
	/** indicate if you should generate level 1 messages (optimization!) */
	public boolean isLevel1()
	{
		return tracer.isLoggable(TYPE_LEVEL1);
	}

	/** indicate if you should generate level 2 messages (optimization!) */
	public boolean isLevel2()
	{
		return tracer.isLoggable(TYPE_LEVEL2);
	}

	/** indicate if you should generate level 3 messages (optimization!) */
	public boolean isLevel3()
	{
		return tracer.isLoggable(TYPE_LEVEL3);
	}

	//null-safe string gen
	private String mstr(String method, Object id)
	{
		if (method == null)
			return (id != null) ? id.toString() : null;
		if (id == null)
			return (method != null) ? method : null;
		StringBuffer _buf = new StringBuffer(method);
		if (id != null)
		{
			_buf.append(' ');
			_buf.append(id.toString());
		}
		return _buf.toString();
	}
}
