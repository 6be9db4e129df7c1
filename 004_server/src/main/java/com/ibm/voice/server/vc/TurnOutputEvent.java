/*
 * Event for the output side of a turn. The list of output descriptors is stored as the EventObject
 * source and read back by getOutputQ, and the id is always TURN_OUTPUT.
 */
package com.ibm.voice.server.vc;

import java.util.EventObject;
import java.util.List;

/**
 * This is a notification that is expected to be implemented  by
 * developer of the voice container. The outputQ structure 
 * contains the output descriptors making up the output portion of 
 * the current turn, if any.
 */
public class TurnOutputEvent extends EventObject implements Eventable {

	public static final int TURN_OUTPUT = 701;

	/**
	 * Constructs a new TurnOutputEvent with the specified list.
     * 
     * @param outputQ list of output descriptors.
	 */
	public TurnOutputEvent(List outputQ) {
		// outputQ becomes the source, so it must not be null or EventObject throws
		// IllegalArgumentException. The list is kept by reference.
		super(outputQ);
	}

	/**
	 * Returns the outputQ list.
     * 
     * @return outputQ which represents the list of output descriptors.
	 */
	public List getOutputQ() {
		return (List) source;
	}

	/**
	 * {@inheritDoc} {@link Eventable}
	 */
	public int getId() {
		return TURN_OUTPUT;
	}

        /**
	 * Provides the toString representation of this class. This will end up in
	 * the log. since it is primarily for logging, this representation is
	 * useful. The string object is created every time the toString is invoked.
	 * So, for the frequent updates of messages, this method is not recommended 
     * to use. not localized.
     * 
     * @return the String representation of this class.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("[TurnOutputEvent ");
		// The list is printed through its own toString; for example, an empty ArrayList gives
		// [TurnOutputEvent (outputQ=[]) ].
		sb.append("(outputQ=").append(source).append(") ");
		sb.append("]");
		return sb.toString();
	}

}
