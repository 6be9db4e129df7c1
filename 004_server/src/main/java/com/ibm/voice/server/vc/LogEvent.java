/*
 * Wraps a single log message string as an event whose id is always LOG, with the message stored as
 * the EventObject source.
 */
package com.ibm.voice.server.vc;

import java.util.EventObject;

/**
 * This is a notification, implemented by a voice application developer within 
 * a voice container, to log events.
 */
public class LogEvent extends EventObject implements Eventable {
	public static final int LOG = 801;

	/**
	 * Constructs a new LogEvent with the specified message.
	 * 
     * @param logMsg data of the LogEvent
	 */
	public LogEvent(String logMsg) {
		// The message becomes the source, so EventObject rejects a null message with
		// IllegalArgumentException.
		super(logMsg);
	}

	/**
	 * Returns the log message.
     * 
     * @return The log message.
	 */
	public String getLogMessage() {
		// The cast holds because the only constructor stores a String as the source.
		return (String) source;
	}

	/**
	 * {@inheritDoc} {@link Eventable}
	 */
	public int getId() {
		return LOG;
	}

   /**
	 * Provides the toString representation of this class. This will end up in
	 * the log. since it is primarily for logging, this representation is
	 * useful. The string object is created every time the toString is invoked.
	 * So, for the frequent updates of messages, this method is not recommended 
     * to use. not localized.
     * 
     * @return String which represents this class.
	 */
	public String toString() {
		// Example: a message of disk full yields [LogEvent (logMsg=disk full) ].
		StringBuffer sb = new StringBuffer("[LogEvent ");
		sb.append("(logMsg=").append(source).append(") ");
		sb.append("]");
		return sb.toString();
	}

}
