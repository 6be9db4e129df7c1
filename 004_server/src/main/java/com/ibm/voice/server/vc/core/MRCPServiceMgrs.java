/*
 * Connects the voice browser's service and logging interfaces to the MRCP platform and the
 * server's log framework. Each service manager casts its manager data to MRCPPlatform and asks it
 * for a service by a fixed index and locale. Each releases a service by casting it to MRCPService.
 * RASLogMgr sends browser messages to an ILogger or ITracer. It turns a "sessionID:" prefix into a
 * session id only for names that registerSession has put in its static session table. Document
 * output is buffered per thread and is traced only when a flush code arrives.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.common.log.ILogger;
import com.ibm.voice.server.common.log.ITracer;
import com.ibm.voice.server.common.log.LogFactory;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceMgr;
import com.ibm.vxi.srvc.ServiceNotSupportedException;
import com.ibm.vxi.srvc.ServiceUnavailableException;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Service managers handing out the MRCP platform services, and the VXML logger bridge.
 */

public final class MRCPServiceMgrs
{
	public static final class ASRServiceMgr implements ServiceMgr
	{
		public Service createService(Locale locale,Object mgr_data) throws ServiceUnavailableException, ServiceNotSupportedException
		{
			// mgr_data must be the MRCPPlatform, or the cast throws ClassCastException. The other
			// managers differ only in the index they pass to get: 3, 1, 0 and 4.
			return ((MRCPPlatform)mgr_data).get(2,locale);
		}
		
		public void releaseService(Service service)
		{
			((MRCPService)service).release();
		}
	}
	
	public static final class TelServiceMgr implements ServiceMgr
	{
		public Service createService(Locale locale,Object mgr_data) throws ServiceUnavailableException, ServiceNotSupportedException
		{
			return ((MRCPPlatform)mgr_data).get(3,locale);
		}
		
		public void releaseService(Service service)
		{
			((MRCPService)service).release();
		}
	}
	
	public static final class AudServiceMgr implements ServiceMgr
	{
		public Service createService(Locale locale,Object mgr_data) throws ServiceUnavailableException, ServiceNotSupportedException
		{
			return ((MRCPPlatform)mgr_data).get(1,locale);
		}
		
		public void releaseService(Service service)
		{
			((MRCPService)service).release();
		}
	}
	
	public static final class TTSServiceMgr implements ServiceMgr
	{
		public Service createService(Locale locale,Object mgr_data) throws ServiceUnavailableException, ServiceNotSupportedException
		{
			return ((MRCPPlatform)mgr_data).get(0,locale);
		}
		
		public void releaseService(Service service)
		{
			((MRCPService)service).release();
		}
	}
	
	public static final class CtrlServiceMgr implements ServiceMgr
	{
		public Service createService(Locale locale,Object mgr_data) throws ServiceUnavailableException, ServiceNotSupportedException
		{
			return ((MRCPPlatform)mgr_data).get(4,locale);
		}
		
		public void releaseService(Service service)
		{
			((MRCPService)service).release();
		}
	}
	
	public static final class RASLogMgr implements Logger
	{
		public RASLogMgr()
		{
			// Sets the SystemLogger mask from the current trace level and turns off its message
			// translation before any logging.
			resetPriorityMask();
			SystemLogger.setXlateEnabled(false);
		}

		private ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.vxi.intp.vximsgs");

		private String getMessage(int majorcode)
		{
			return bundle != null ? bundle.getString(String.valueOf(majorcode)) : new StringBuffer(String.valueOf(String.valueOf(majorcode))).append(":").toString();
		}

		// priorities up to 7 go to the logger, the rest to the tracer
		private boolean isLog(int priority)
		{
			return priority <= 7 ? true : false;
		}

		/**
		 * Maps a priority to the level handed to the logger or tracer: 1 to 4, 2 to 2, 4 to 1, 8
		 * and 16 to 2048, 32 and 64 to 4, 96 to 4096, and anything else to 8192.
		 */
		private long getLevel(int priority)
		{
			switch(priority)
			{
				case 1:		return 4L;
				case 2:		return 2L;
				case 4:		return 1L;
				case 8:
				case 16:	return 2048L;
				case 32:
				case 64:	return 4L;
				case 96:	return 4096L;
				default:	return 8192L;
			}
		}

		private void log(int pri,Object sid,String msg)
		{
			// Priority 16, for example, is above 7 and is neither 32 nor 64, so it is traced at
			// 2048. Priorities 32 and 64 become level-4 entry and exit trace lines.
			if (isLog(pri))
			{
				LOGGER.textMessage(sid,getLevel(pri),CLASS_NAME,METHOD_NAME,msg);
			}
			else if (pri == 32)
			{
				TRACER.trace(sid,4L,CLASS_NAME,METHOD_NAME,new StringBuffer(String.valueOf(msg)).append(" Entry").toString());
			}
			else if (pri == 64)
			{
				TRACER.trace(sid,4L,CLASS_NAME,METHOD_NAME,new StringBuffer(String.valueOf(msg)).append(" Exit").toString());
			}
			else
			{
				TRACER.trace(sid,getLevel(pri),CLASS_NAME,METHOD_NAME,msg);
			}
		}

		// per-thread buffer collecting document log output until it is traced
		private static final ThreadLocal docSource = new ThreadLocal();

		/**
		 * Appends to the calling thread's buffer, which is created on first use with a leading
		 * newline. Nothing is written out until major code 50217 arrives on the same thread.
		 */
		public void log(String msg)
		{
			StringBuffer docBuffer = (StringBuffer)docSource.get();
			if (docBuffer == null)
			{
				docBuffer = new StringBuffer(256).append('\n');
				docSource.set(docBuffer);
			}

			docBuffer.append(msg);
		}

		/**
		 * A prefix is split off only if it names a registered session, so colons in ordinary text
		 * survive. With S1 registered, "S1:hello" gives {"S1","hello"} and "S1:" gives {"S1",""}.
		 */
		private String[] splitCallId(String message)
		{
			String[] rc = new String[] { NULLSID, message };
			int cidIndex = message.indexOf(":");
			if (cidIndex > -1)
			{
				String cid = message.substring(0,cidIndex);
				synchronized (sessionTable)
				{
					if (sessionTable.containsKey(cid))
					{
						rc[0] = cid;
						rc[1] = message.length() > cidIndex + 1 ? message.substring(cidIndex+1) : "";
					}
				}
			}

			return rc;
		}

		public void log(int priority,String msg)
		{
			String[] message = splitCallId(msg);
			log(priority,message[0],message[1]);
		}

		public void log(int priority,int majorcode,String msg)
		{
			// flush the buffered document output to the trace
			if (majorcode == 50217)
			{
				StringBuffer sb = (StringBuffer)docSource.get();
				if (sb != null)
				{
					// The trace is tagged with the text before the first colon of msg.
					// setLength(1) empties the buffer but keeps its leading newline for the next
					// document.
					String sessID = msg.substring(0,msg.indexOf((int)':'));
					TRACER.trace(sessID,8192L,CLASS_NAME,METHOD_NAME,sb.toString());
					sb.setLength(1);
				}
				return;
			}

			// forward the message to the session's container as a log event
			if (majorcode == 10000 && msg != null)
			{
				// There is no return after this block, so a 10000 message is also logged normally
				// below. If there is no colon or no registered session, an error is logged with no
				// session instead of an event.
				int colonPos = msg.indexOf(':');
				VContainer vc = null;
				if (colonPos > -1)
				{
					String sessionID = msg.substring(0,colonPos);
					synchronized (sessionTable)
					{
						vc = (VContainer)sessionTable.get(sessionID);
					}
				}
				if (vc != null)
					vc.sendVXMLLogEvent(msg.substring(colonPos+1));
				else
					LOGGER.textMessage(NULLSID,2L,CLASS_NAME,METHOD_NAME,"Invalid Call ID contains ':'");
			}

			// messages may have the form "SessionID:Msg..."
			if (msg == null || msg.length() == 0)
			{
				log(priority,NULLSID,getMessage(majorcode));
			}
			else
			{
				// With S1 registered, "S1:busy" logs "<code text>:busy" under S1.
				String[] splitMsg = splitCallId(msg);
				log(priority,splitMsg[0],new StringBuffer(String.valueOf(getMessage(majorcode))).append(":").append(splitMsg[1]).toString());
			}
		}

		public void log(int priority,int majorcode)
		{
			log(priority,getMessage(majorcode));
		}

		public void log(int priority,String msg,Throwable t)
		{
			String[] splitMsg = splitCallId(msg);
			Exception e = t instanceof Exception ? (Exception)t : new Exception(t);
			long level = getLevel(priority);
			// The text line is skipped when nothing is left after the prefix. The exception is
			// always logged, and a Throwable that is not an Exception is first wrapped in a new
			// Exception.
			if (splitMsg[1] != null && splitMsg[1].length() > 0)
				LOGGER.msg(splitMsg[0],level,CLASS_NAME,METHOD_NAME,splitMsg[1]);
			LOGGER.exception(splitMsg[0],level,CLASS_NAME,METHOD_NAME,e);
		}

		public void log(int priority,int majorcode,Throwable t)
		{
			Exception e = t instanceof Exception ? (Exception)t : new Exception(t);
			long level = getLevel(priority);
			LOGGER.msg(NULLSID,level,CLASS_NAME,METHOD_NAME,getMessage(majorcode));
			LOGGER.exception(NULLSID,level,CLASS_NAME,METHOD_NAME,e);
		}

		public PrintWriter getLogWriter()
		{
			return null;
		}

		public void setLocale(Locale locale)
		{
			
		}

		private static final String NULLSID = null;

		/**
		 * The highest trace level wins: level 3 gives 0xffff, level 2 gives 0xff7f, level 1 gives
		 * 31, and none gives 7. This runs again on each session registration, so a changed level
		 * takes effect then.
		 */
		static final void resetPriorityMask()
		{
			if (TRACER.isLevel3())
				SystemLogger.setPriorityMask(0xffff);
			else if (TRACER.isLevel2())
			{
				SystemLogger.setPriorityMask(0xff7f);
			}
			else if (TRACER.isLevel1())
				SystemLogger.setPriorityMask(31);
			else
				SystemLogger.setPriorityMask(7);
		}

		// associate session with a proxy thread
		static final void registerSession(String sessionName,VContainer vc)
		{
			SystemLogger.setSessionName(sessionName);
			synchronized (sessionTable)
			{
				sessionTable.put(sessionName,vc);
			}
			resetPriorityMask();
		}

		// disasociate session from proxy thread
		static final void deregisterSession(String sessionName)
		{
			synchronized (sessionTable)
			{
				sessionTable.remove(sessionName);
			}
			// Clears only the calling thread's document buffer, dropping any output never flushed
			// with 50217.
			docSource.set(null);
		}

		/**
		 * Static and shared by all instances, so every access synchronizes on the map itself.
		 */
		private static final HashMap sessionTable = new HashMap(19);
		private static final String CLASS_NAME = "VoiceXML";
		private static final String METHOD_NAME = "Logger";
		static final String COMPONENT = "IBM WebSphere Voice VXML";
		static final ITracer TRACER = LogFactory.createTracer("IBM WebSphere Voice",COMPONENT);
		static final ILogger LOGGER = LogFactory.createLogger("IBM WebSphere Voice",COMPONENT,"VXML");	
	}
}
