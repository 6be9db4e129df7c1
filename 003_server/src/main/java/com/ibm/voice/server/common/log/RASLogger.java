package com.ibm.voice.server.common.log;

import com.ibm.ras.RASMessageLogger;
import com.ibm.websphere.ras.Manager;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * logging methods for com.ibm.voice.server and related components. 
 * 
 * adds parameters id and classname to all logging methods.
 * 
 */
public class RASLogger implements ILogger, LogConstants
{
	private RASMessageLogger logger = null;
	private ResourceBundle msgs = null;

	RASLogger(String group, String comp, String sname) throws IllegalArgumentException, MissingResourceException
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
			logger = mgr.createRASMessageLogger(ORGANIZATION, group.substring(4), comp, sname);
			try
			{
				msgs = ResourceBundle.getBundle(sname);
			}
			catch (MissingResourceException e2)
			{
				// in case the bundle name is lowercased
				msgs = ResourceBundle.getBundle(sname.toLowerCase());
			}
		}
		catch (RuntimeException e1)
		{
			System.err.println("IllegalArgumentException: group=" + group + " component=" + comp + " shortname=" + sname);
			throw e1;
		}
	}

	/* message given a simple key (no parms) */
	public void msg(Object id, long msgtype, String className, String method, String key)
	{
		logger.textMessage(
			msgtype,
			"",
			"",
			formatLogMessage(id, key, null));
	}
	/* message given a simple key (single parm) */
	public void msg(Object id, long msgtype, String className, String method, String key, Object parm)
	{
		if (parm == null)
		{
			parm = "<null>";
		}
		logger.textMessage(
			msgtype,
			"",
			"",
			formatLogMessage(id, key, new Object[] { parm }));
	}
	/* message given a simple key (two parms) */
	public void msg(Object id, long msgtype, String className, String method, String key, Object parm1, Object parm2)
	{
		if (parm1 == null)
		{
			parm1 = "<null>";
		}
		if (parm2 == null)
		{
			parm2 = "<null>";
		}
		logger.textMessage(
			msgtype,
			"",
			"",
			formatLogMessage(id, key, new Object[] { parm1, parm2 }));
	}

	/* message given a simple key (list of parms) */
	public void msg(Object id, long msgtype, String className, String method, String key, Object[] parms)
	{
		if (parms == null)
		{
			logger.textMessage(
				msgtype,
				"",
				"",
				formatLogMessage(id, key, new Object[] { "<null>" }));
		}
		else
		{
			logger.textMessage(
				msgtype,
				"",
				"",
				formatLogMessage(id, key, parms));
		}
	}

	/* literal message (no parms) */
	public void textMessage(Object id, long msgtype, String className, String method, String msg)
	{
		if (id != null)
		{
			msg = id.toString() + " " + msg;
		}
		logger.textMessage(msgtype, "", "", msg);
	}

	/* literal message (single parms) */
	public void textMessage(Object id, long msgtype, String className, String method, String msg, Object parm)
	{
		if (id != null)
		{
			msg = id.toString() + " " + msg;
		}
		logger.textMessage(msgtype, "", "", msg, parm);
	}

	/* literal message (two parms) */
	public void textMessage(Object id, long msgtype, String className, String method, String msg, Object parm1, Object parm2)
	{
		if (id != null)
		{
			msg = id.toString() + " " + msg;
		}
		logger.textMessage(msgtype, "", "", msg, parm1, parm2);
	}

	/* literal message (list of parms) */
	public void textMessage(Object id, long msgtype, String className, String method, String msg, Object[] parms)
	{
		if (id != null)
		{
			msg = id.toString() + " " + msg;
		}
		logger.textMessage(msgtype, "", "", msg, parms);
	}

	/* log an exception */
	public void exception(Object id, long type, String className, String string, Exception e)
	{
		String methodid;
		if (id == null)
		{
			methodid = "";
		}
		else
		{
			methodid = id.toString();
		}
		logger.exception(type, "", methodid, e);
	}

	/* internal method to convert id plus message key and parms to a single, locale-formatted message string */
	private String formatLogMessage(Object id, String key, Object[] parms)
	{
		String msg = "";
		if (key != null)
		{
			msg = key;
			String formatmsg;
			msg += ": ";
			if (id != null)
			{
				msg += id.toString();
				msg += " ";
			}
			if (msgs == null)
			{
				return msg;//only the key, nothing more
			}
			formatmsg = key;
			try
			{
				formatmsg = msgs.getString(key);
			}
			catch (Exception e)
			{
				return msg;//if we can't locate a format msg, we're just going to go with the key
			}
			if (parms != null)
			{
				return msg + MessageFormat.format(formatmsg, parms);
			}
			else
			{
				return msg + formatmsg;
			}
		}
		else
		{
			msg = "NULL_MESSAGE_KEY_PASSED: ";
			if (id != null)
			{
				msg += id.toString();
			}
			return msg;
		}
	}
}
