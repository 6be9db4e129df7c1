package com.ibm.voice.server.vc.core;

/**
* Used to relay a stop (either user/channel or caller initiated), barge-in, or other breaking event.
**/
class OutputStoppedException extends Exception
{
	/** Constructs an OutputStopped Exception with no specified detail message **/
	OutputStoppedException() { super(); }

	/** Constructs an OutputStopped Exception with the specified detail message **/
	OutputStoppedException(String s) { super(s); }

	/** Constructs an OutputStopped Exception with the specified detail
	*	message and cause
	**/
	OutputStoppedException(String s, Throwable t) { super(s,t); }

	/** Constructs an OutputStopped Exception with the specified cause **/
	OutputStoppedException(Throwable t) { super(t); }
}
