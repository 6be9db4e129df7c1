package com.ibm.voice.server.common.log;

/**
 * internal logging methods for com.ibm.voice.server and related components.
 * 
 * adds parameters id and classname to all logging methods.
 * 
 */
public interface ILogger
{
	/* POSSIBLE MESSAGE TYPES */

	/** status/information message - no error */
	public static final long TYPE_INFO=1;
	/** warning message */
	public static final long TYPE_WARN=2;
	/** error message */
	public static final long TYPE_ERROR=4;
			
	/** configuration problem */
	public static final long TYPE_CONFIG_PROBLEM=4;
	
	
	//parm.id		-	any object with a toString or a null - first part of text message
	//parm.type		- 	message type as defined above.
	//parm.classname- 	classname of the calling class that sent the message
	//parm.method	- 	method name of the calling methos (or null)
	//parm.key		- 	the message key
	//parm.parms	- 	any parameters to be substituted into the formatted message
	//NOTE MESSAGE invokes NLS for the text or TEXTMESG - just use a string
	// (note that msg should not have {0} and the like in them either - this is for static text only)
	
	/* message given a simple key (no parms) */
	public void msg(Object id,long type,String className,String method,String key);

	/* message given a simple key (single parm) */
	public void msg(Object id,long type,String className,String method,String key,Object parm);

	/* message given a simple key (two parms) */
	public void msg(Object id,long type,String className,String method,String key,Object parm1,Object parm2);

	/* message given a simple key (list of parms) */
	public void msg(Object id,long type,String className,String method,String key,Object[] parms);


	//parm.id		-	a String - first part of msg
	//parm.type		- 	message type as defined above.
	//parm.classname- 	classname of the calling class that sent the message
	//parm.method	- 	method name of the calling methos (or null)
	//parm.msg	-	the formattable message text
	//parm.parms	- 	any parameters to be substituted into the formatted message

	/* literal message (no parms) */
	public void textMessage(Object id,long type,String className,String method,String msg);

	/* literal message (single parms) */
	public void textMessage(Object id,long type,String className,String method,String msg,Object parm);

	/* literal message (two parms) */
	public void textMessage(Object id,long type,String className,String method,String msg,Object parm1,Object parm2);

	/* literal message (list of parms) */
	public void textMessage(Object id,long type,String className,String method,String msg,Object[] parms);

	//parm.id		-	a String - first part of text message
	//parm.type		- 	message type as defined above.
	//parm.classname- 	classname of the calling class that sent the message
	//parm.method	- 	method name of the calling methos (or null)

	/* log an exception */
	public void exception(Object id,long type,String className,String string,Exception e);
}
