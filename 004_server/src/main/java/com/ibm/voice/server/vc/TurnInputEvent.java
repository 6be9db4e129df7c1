/*
 * Event carrying one recognition turn. The grammars active at input time travel as the EventObject
 * source, together with the list of recognition results and an accepted flag. Each result entry is
 * expected to be a String[] of at least four elements, which toString reads as input, mode,
 * semantic interpretation and confidence.
 */
package com.ibm.voice.server.vc;

import java.util.EventObject;
import java.util.List;

/**
 * This is a notification that is expected to be implemented by a developer of the voice container.
 */
public class TurnInputEvent extends EventObject implements Eventable {
	public static final int TURN_INPUT = 601;
	/**
	 * List of String[] results, possibly null. It is held by reference, not copied.
	 */
	private List results;
	private boolean isAccepted;

	/**
	 * Constructs a new TurnInputEvent with the specified event, results and
	 * whether the input is accepted.
	 *
     * @param grammars active grammars when the input was received
	 * @param results list of String[] entries, each indexed 0-3 as input,
	 *            mode, semantic interpretation and confidence. This is the
	 *            result of speech recognition as a result of a grammar active
	 *            at input time.
	 * @param isAccepted indicates whether the input is accepted or reject.
	 */
	public TurnInputEvent(List grammars, List results, boolean isAccepted) {
		// grammars becomes the source, so EventObject rejects a null grammar list with
		// IllegalArgumentException.
		super(grammars);
		this.results = results;
		this.isAccepted = isAccepted;
	}

	/**
	 * Returns the resolved grammars.
     * 
     * @return The resolved grammar list.
     */
     public List getGrammars() {
		return (List) source;
	}

	/**
	 * Returns the results.
	 * @return the recognition results.
	 */
	public List getResults() {
		return results;
	}

	/**
	 * Returns the isAccepted Boolean.
	 * @return whether the input is accepted.
	 */
	public boolean isAccepted() {
		return isAccepted;
	}

	/**
	 * {@inheritDoc} {@link Eventable}
	 */
	public int getId() {
		return TURN_INPUT;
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
		StringBuffer sb = new StringBuffer("[TurnInputEvent ");
		sb.append("(grammars=").append(source).append(") ");
		if (results != null) {
			String[] result = null;
			sb.append("(results=");
			// Each entry is cast to String[] and its elements 0 to 3 are read, so an entry of
			// another type, or one with fewer than four elements, throws. Example: a single entry
			// {yes, voice, yes, 0.9} appends (result [0] input=yes mode=voice si=yes conf=0.9.
			for (int i = 0; i < results.size(); i++) {
				result = (String[]) results.get(i);
				sb.append("(result [").append(i).append(']');
				sb.append(" input=").append(result[0]);
				sb.append(" mode=").append(result[1]);
				sb.append(" si=").append(result[2]);
				sb.append(" conf=").append(result[3]);
			}
			sb.append(") ");
		} else {
			// A null results list is printed as (results=null).
			sb.append("(results=").append(results).append(") ");
		}
		sb.append("]");
		return sb.toString();
	}

}
