package com.ibm.voice.server.common.log;

/**
 * tracer methods for com.ibm.voice.server and related components.
 * 
 * adds parameters id and classname to all tracer methods.
 * 
 */
public interface ITracer
{

	/* trace bit masks */
	/* these are not events! */
	/* these are just component-defined types of trace messages you can turn on */

	/** API tracing */
	public static final long TYPE_API=0x00001L;

	/** callback tracing */
	public static final long TYPE_CALLBACK=0x00002L;

	/** entry/exit tracing */
	public static final long TYPE_ENTRY_EXIT=0x00004L;

	/** error/exception logging */
	public static final long TYPE_ERROR_EXC=0x00008L;

	/** miscellaneous data */
	public static final long TYPE_MISC_DATA=0x00010L;

	/** object first entered the world */
	public static final long TYPE_OBJ_CREATE=0x00020L;

	/** object finally left the world */
	public static final long TYPE_OBJ_DELETE=0x00040L;

	/** private methods */
	public static final long TYPE_PRIVATE=0x00080L;

	/** public methods */
	public static final long TYPE_PUBLIC=0x00100L;

	/** statics */
	public static final long TYPE_STATIC=0x00200L;

	/** service methods */
	public static final long TYPE_SVC=0x00400L;

	/* other trace message types - component-specific */

	/** trace point level 1 - LEAST VERBOSE */
	public static final long TYPE_LEVEL1=0x00800L;

	/** trace point level 2 - MIDDL VERBOSE */
	public static final long TYPE_LEVEL2=0x01000L;

	/** trace point level 3 - MOST VERBOSE */
	public static final long TYPE_LEVEL3=0x02000L;

	/** performance messages */
	public static final long TYPE_PERF=0x04000L;

	/* the default trace mask */

	/** default trace mask = no tracing */
	public static final long DEFAULT_TRACE_MASK=0;

	/** trace EVERYTHING */
	public static final long ALL_TRACE_MASK=0xffff;

	//parm.id		-	any object with a toString or a null - first part of text message
	//parm.type		- 	message type as defined above.
	//parm.classname- 	classname of the calling class that sent the message
	//parm.method	- 	method name of the calling methos (or null)
	//parm.parms	- 	any parameters to be substituted into the formatted message

	/** API entry tracing (no args) */
	public void entry(Object id,String className,String method);

	/** API entry tracing (single arg) */
	public void entry(Object id,String className,String method,Object parm);

	/** API entry tracing (two args) */
	public void entry(Object id,String className,String method,Object a,Object b);

	/** API entry tracing (any args) */
	public void entry(Object id,String className,String method,Object[] parms);

	/** API exit tracing (byte) */
	public void exit(Object id,String className,String method,byte b);

	/** API exit tracing (char) */
	public void exit(Object id,String className,String method,char c);

	/** API exit tracing (double) */
	public void exit(Object id,String className,String method,double d);

	/** API exit tracing (float) */
	public void exit(Object id,String className,String method,float f);

	/** API exit tracing (int) */
	public void exit(Object id,String className,String method,int i);

	/** API exit tracing (long) */
	public void exit(Object id,String className,String method,long l);

	/** API exit tracing (void) */
	public void exit(Object id,String className,String method);

	/** API exit tracing (short) */
	public void exit(Object id,String className,String method,short s);

	/** API exit tracing (boolean) */
	public void exit(Object id,String className,String method,boolean b);

	/** API exit tracing (object) */
	public void exit(Object id,String className,String method,Object obj);

	/** tracing (no args) */
	public void trace(Object id,long type,String className,String method,String msg);

	/** tracing (single arg) */
	public void trace(Object id,long type,String className,String method,String msg,Object parm);

	/** tracing (two args) */
	public void trace(Object id,long type,String className,String method,String msg,Object a,Object b);

	/** tracing (any number of args) */
	public void trace(Object id,long type,String className,String method,String msg,Object[] parms);

	/** exception logging (with message for context only) */
	public void exception(Object id,String className,String context,Exception e);

	/** trace event handling */
	public abstract void event(Object id,String className,String method,String event,Object from,Object handler,Object data);

	/* determine if a given message type(s) is loggable */
	public boolean isLoggable(long msgtype);

	/* indicate if you should generate level 1 messages (optimization!) */
	public boolean isLevel1();

	/* indicate if you should generate level 2 messages (optimization!) */
	public boolean isLevel2();

	/* indicate if you should generate level 3 messages (optimization!) */
	public boolean isLevel3();

}
