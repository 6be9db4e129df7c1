/*
 * Defines the numeric codes and attribute keys for this debugger's own debug events. The ints form
 * two runs of consecutive values, each counted from a base: target-level codes from CONNECTING
 * (100) through SERVER_STOPPED (117), covering connection, media, run state, errors, log messages,
 * breakpoints, turns, document loading and server lifecycle, and thread-level codes from SUSPEND
 * (200) through TERMINATED (209). Changing a base moves its whole run, and inserting a code in the
 * middle renumbers every code after it. Being compile-time constants, the values are copied into
 * the classes that use them. Each string key equals its own name.
 */
package com.ibm.voicetools.debug.vxml.model;

/**
 * This interface defines constants which are used for FDE debug events
 * in the debug model.
 *
 * @see org.eclipse.debug.core.DebugEvent
 *
 */
public interface IDebugEventConstants {
	
	/**
	 * DebugElement kind to define Debug Event that has to do with DebugTarget 
	 * inner-workings.
	 * 
	 * DebugEvent detail can either be DebugEvent.CHANGE if the DebugTarget
	 * state has changed, else detail is not defined.
	 * 
	 */
	public static final int CONNECTING			=	100;
	/**
	 * CONNECTED = 101, and each following code adds one.
	 */
	public static final int CONNECTED			= 	CONNECTING + 1;
	public static final int MEDIA_CHANGED		= 	CONNECTING + 2;
	public static final int DISCONNECTING		= 	CONNECTING + 3;
	public static final int DISCONNECTED		= 	CONNECTING + 4;
	public static final int RUNNING				= 	CONNECTING + 5;
	public static final int STOPPED				= 	CONNECTING + 6;
	/**
	 * ERROR = 107, the code the EXTRA_INFO key's message goes with.
	 */
	public static final int ERROR				= 	CONNECTING + 7;
	public static final int WVX_LOG_MSG			= 	CONNECTING + 8;
	/**
	 * BREAKPOINT = 109, unrelated to ECMAScriptVariable.BREAKPOINT, which is 2.
	 */
	public static final int BREAKPOINT			= 	CONNECTING + 9;
	
	/**
	 * DebugEvent.CHANGE
	 */
	public static final int TURN_INPUT			= 	CONNECTING + 10;
	/**
	 * DebugEvent.CHANGE
	 */
	public static final int TURN_OUTPUT			= 	CONNECTING + 11;
	/**
	 * DebugEvent.CHANGE
	 */
	public static final int DOCUMENT_LOADED		= 	CONNECTING + 12;
	/**
	 * DebugEvent.TERMINATED
	 */	
	public static final int DOCUMENT_UNLOADED		= 	CONNECTING + 13;
	/**
	 * WebSphere Voice Server starting
	 */	
	public static final int SERVER_STARTING		= 	CONNECTING + 14;
	/**
	 * WebSphere Voice Server started
	 */	
	public static final int SERVER_STARTED		= 	CONNECTING + 15;
	/**
	 * WebSphere Voice Server stopping
	 */	
	public static final int SERVER_STOPPING		= 	CONNECTING + 16;
	/**
	 * WebSphere Voice Server stopped
	 */	
	public static final int SERVER_STOPPED			= 	CONNECTING + 17;
	
	/**
	 * DebugEvent attribute key which defines the cause of the context 
	 * switch
	 */
	public static final String CAUSE = "CAUSE"; //$NON-NLS-1$
		
	/**
	 * DebugEvent attribute key which defines message when CAUSE is ERROR
	 */
	public static final String EXTRA_INFO = "EXTRA_INFO"; //$NON-NLS-1$
	
	/**
	 * DebugEvent attribute key which defines message when CAUSE is a log 
	 * message
	 */
	public static final String LOG_MESSAGE = "LOG_MESSAGE"; //$NON-NLS-1$

	/**
	 * Key of the URI attribute of the event
	 */
	public static final String URI = "URI"; //$NON-NLS-1$

	/**
	 * Key of the SOURCE_URI attribute of the event
	 */
	public static final String SOURCE_URI = "SOURCE_URI"; //$NON-NLS-1$

	/**
	 * Key of the BREAKPOINTS attribute of the event
	 */
	public static final String BREAKPOINTS = "BREAKPOINTS"; //$NON-NLS-1$

	/**
	 * Key of the ACTIVE_GRAMMARS attribute of the event
	 */
	public static final String ACTIVE_GRAMMARS = "ACTIVE_GRAMMARS"; //$NON-NLS-1$

	/**
	 * Key of the RESULT attribute of the event
	 */
	public static final String RESULT = "RESULT"; //$NON-NLS-1$

	/**
	 * Key of the RESULT_DETAILS attribute of the event
	 */
	public static final String RESULT_DETAILS = "RESULT_DETAILS"; //$NON-NLS-1$

	/**
	 * DebugElement kind to define Debug Event that has to do with DebugThread 
	 * states.
	 * 
	 * DebugEvent detail can either be DebugEvent.CHANGE if the DebugTarget
	 * state has changed, else detail is not defined.
	 * 
	 */
	public static final int SUSPEND				= 200;
	/**
	 * SUSPEND_BREAKPOINT = 201; SUSPEND itself is 200, not ECMAScriptVariable.SUSPEND's 1.
	 */
	public static final int SUSPEND_BREAKPOINT	= SUSPEND + 1;
	public static final int SUSPEND_STEP_END	= SUSPEND + 2;
	public static final int SUSPEND_USER_REQUEST= SUSPEND + 3;
	public static final int RESUME				= SUSPEND + 4;
	public static final int RESUME_STEP_INTO	= SUSPEND + 5;
	public static final int RESUME_STEP_OVER	= SUSPEND + 6;
	public static final int RESUME_STEP_RETURN	= SUSPEND + 7;	
	public static final int TERMINATING			= SUSPEND + 8;
	/**
	 * TERMINATED = 209 closes the thread-level run.
	 */
	public static final int TERMINATED			= SUSPEND + 9;
}
