package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.log.ILogger;
import com.ibm.voice.server.common.log.ITracer;
import com.ibm.voice.server.common.log.LogFactory;

/**
 * This class is used for issuing trace and error information in a consistent
 * manner based on the specified and established trace level and destination.
 * 
 */
final class RAS {
    	static final String GROUPNAME = "IBM WebSphere Voice";
    	static final String SHORTNAME = "VXML";
	static final String COMPONENT = GROUPNAME+" "+SHORTNAME;
	
	static final ITracer trc = LogFactory.createTracer(GROUPNAME, COMPONENT);

	static final ILogger log = LogFactory.createLogger(GROUPNAME, COMPONENT, SHORTNAME);

	/**
	 * Issue a message to the log file which is formed based on the given
	 * message ID.
	 */
	static void err(Object id, String cn, String me, String msgid) {
		log.msg(id, 4L, cn, me, msgid);
	}
	
	/**
	 * Issue a Java exception to the log file with an error
	 * level message.
	 */
	static void err(Object id, String cn, String me, Exception e) {
		log.exception(id, 4L, cn, me, e);
	}
	
	/**
	 * Issue a message to the log file with insertion data and the
	 * error level.
	 */
	static void err(Object id, String cn, String me, String msgid, Object parm) {
		log.msg(id, 4L, cn, me, msgid, parm);
	}
	
	/**
	 * Issue a message to the log file with insertion data and the
	 * error level.
	 */
	static void err(Object id, String cn, String me, String msgid, Object[] parm) {
		log.msg(id, 4L, cn, me, msgid, parm);
	}
	
	/**
	 * Issue a message indexed by <code>msgid</code> to the log with supporting
	 * exception information.
	 */
	static void err(Object id, String cn, String me, String msgid, Exception e) {
		log.msg(id, 4L, cn, me, msgid, e);
		log.exception(id, 4L, cn, me, e);
	}
	
	/**
	 * Issue a message indexed by <code>msgid</code> to the log with supporting
	 * exception information.
	 */
	static void err(Object id, String cn, String me, String msgid, Throwable t) {
		if (t instanceof Exception) err(id, cn, me, msgid, (Exception) t);
		else err(id, cn, me, msgid, new Exception(t));
	}
	
	/**
	 * Issue a message indexed by ID <code>msgid</code> into the logger with an
	 * insertion substring <code>parm</code>; the exception is placed into
	 * the trace.
	 */
	static void err(Object id, String cn, String me, String msgid, Object parm, Exception t) {
		log.msg(id, 4L, cn, me, msgid, parm);
		trc.exception(id,cn,me,t);
	}
	
	/**
	 * Issue a message indexed by ID <code>msgid</code> into the logger with
	 * insertion substrings <code>parm</code>; the exception is placed into
	 * the trace.
	 */
	static void err(Object id, String cn, String me, String msgid, Object[] parm, Exception t) {
		log.msg(id, 4L, cn, me, msgid, parm);
		trc.exception(id,cn,me,t);
	}
	
	/**
	 * Issue a message indexed by ID <code>msgid</code> into the logger with
	 * supporting insertion substrings <code>parms</code>. Nothing is placed
	 * into the trace.
	 */
	static void warn(Object id, String cn, String me, String msgid, Object[] parms) {
		log.msg(id, 2L, cn, me, msgid, parms);
	}

	/**
	 * Issue a message indexed by ID <code>msgid</code> into the logger with
	 * an informational message.
	 */
	static void info(Object id, String cn, String me, String msgid) {
		log.msg(id, 1L, cn, me, msgid);
	}
	
	/**
	 * Issue a trace "entry" record indicating a method has been entered. This
	 * is typically issued as a method's first statement, it is combined with
	 * exit to form a bracketing of the method's trace records.
	 */
	static void enter(Object id, String cn, String me) {
		trc.entry(id, cn, me);
	}
	
	/**
	 * Issue a trace "entry" record indicating a method has been entered 
	 * as a method's first statement, and immediately adorned with a single
	 * key trace string intended to identify the instance of the method being
	 * entered. It is combined with exit to form a bracketing of the method's
	 * trace records.
	 */
	static void enter(Object id, String cn, String me, Object parm) {
		trc.entry(id, cn, me, parm);
	}
	
	/**
	 * Issue a trace "exit" record for the specified method named <code>me</code>.
	 * This is typically issued immediately prior to method exit, 
	 * and corresponds to a previous entry to this method (when the
	 * purpose of entry/exit is trace "bracketing").
	 */
	static void exit(Object id, String cn, String me) {
		trc.exit(id, cn, me);
	}
	
	/**
	 * Issue a trace "exit" record for the specified method named <code>me</code>.
	 * This is typically issued immediately prior to method exit, 
	 * and corresponds to a previous entry to this method (when the
	 * purpose of entry/exit is trace "bracketing"). The trace
	 * record also contains a single adornment object, intended to
	 * identify the instance of the method being exited.
	 */
	static void exit(Object id, String cn, String me, Object parm) {
		trc.exit(id, cn, me, parm);
	}

	/**
	 * Issue a level 1 trace using the specified string <code>msg</code>.
	 * 	
	 */
	static void l1(Object id, String cn, String me, String msg) {
		trc.trace(id, 2048L, 
				cn, me, msg);
	}
	
	/**
	 * Issue a level 1 trace using the specified string <code>msg</code>.
	 * Additionally issue a recorded exception as part of the trace.
	 */
	static void l1(Object id, String cn, String me, String msg, 
			Exception e) {
		trc.trace(id, 2048L, 
				cn, me, msg);
		trc.exception(id, cn, me, e);
	}

	/**
	 * Issue a level 1 trace using the specified string <code>msg</code>.
	 * Additionally issue a recorded exception as part of the trace.
	 * The <code>Throwable</code> type is transformed into an 
	 * <code>Exception</code> type if it is not already one.
	 */
	static void l1(Object id, String cn, String me, String msg, Throwable t) {
		if (t instanceof Exception) l1(id, cn, me, msg, (Exception)t);
		else l1(id, cn, me, msg, new Exception(t));
	}

	/**
	 * Issue a level 2 trace using the specified string <code>msg</code>
	 */
	static void l2(Object id, String cn, String me, String msg) {
		trc.trace(id, 4096L, 
				cn, me, msg);
	}
	
	/**
	 * Issue a level 2 trace using the specified string <code>msg</code>.
	 * Additionally issue a recorded exception as part of the trace.
	 */
	static void l2(Object id, String cn, String me, String msg, Exception e) {
		trc.trace(id, 4096L, 
				cn, me, msg);
		trc.exception(id, cn, me, e);
	}


	/**
	 * Issue a level 3 trace using the specified string <code>msg</code>.
	 * This level typically corresponds to developer-type information.
	 */
	static void l3(Object id, String cn, String me, String msg) {
		trc.trace(id, 8192L, 
				cn, me, msg);
	}

        /**
         * Issue a message to the log file with insertion data and the
         * error level.
	 * parms[0] : the name of the configuration element for which there is a problem
	 * parms[1] : the attribute in the configuration element with a problem
	 * parms[2] : the invalid input value
	 * parms[3] : the additional details of the problem
         */
        static void cfgerr(Object id, String cn, String me, String msgid, Object[] parms) {
                log.msg(id, 4L, cn, me, msgid, parms);
        }

	/**
	 * Determine whether level 1 tracing is enabled for this class. Use
	 * this function before calling <code>l1</code> to optimize out some
	 * expensive traces that would otherwise cause a thread
	 * to do some processing even though tracing is disabled.
	 */

	static boolean isL1() { return trc.isLoggable(2048L);}

	/**
	 * Determine whether level 2 tracing is enabled for this class. Use
	 * this function before calling <code>l2</code> to optimize out some
	 * expensive traces that would otherwise cause a thread
	 * to do some processing even though tracing is disabled.
	 */
	static boolean isL2() { return trc.isLoggable(4096L);}
	
	/**
	 * Determine whether level 3 tracing is enabled for this class. Use
	 * this function before calling <code>l3</code> to optimize out some
	 * expensive traces that would otherwise cause a thread
	 * to do some processing even though tracing is disabled.
	 */
	static boolean isL3() { return trc.isLoggable(8192L);}


}
