/*
 * Event object describing a container transition. It carries an integer id naming the kind of
 * transition, the old and new state values, and an optional error cause. All fields are set once
 * in the constructor and are only read afterwards. paramString maps the id to a label and toString
 * appends the source, giving log text such as (CONTAINER_STOPPED)(source=...).
 */
package com.ibm.voice.server.vc;

import java.util.EventObject;

/**
 * Container State Event class is used by the vxi client to notify 
 * the server regarding the vxi client state. The server also uses 
 * this event to notify the vxi client regarding the server state.
 */
public class ContainerStateEvent extends EventObject implements Eventable {
	/**
	 * The kind of event, one of the CONTAINER_* ids; getId exposes it to satisfy Eventable.
	 */
	protected int id;
    /**
     * Container allocated event id
     */
	public static final int CONTAINER_ALLOCATED = 501;
	/**
     * Container deallocated event id
     */
	public static final int CONTAINER_DEALLOCATED = 503;
	/**
     * Container processing event id
     */
	public static final int CONTAINER_PROCESSING = 507; // RUN
	/**
     * Container stopped event id
     */	
	public static final int CONTAINER_STOPPED = 506; // DONE
    /**
     * Container error event id
     */    
	public static final int CONTAINER_ERROR = 511;

    /**
     * New state of the container
     */
    protected long newState;
    /**
     * Old state of the container
     */
    protected long oldState;
    /**
     * Stores the throwable object from the container when an error occurs.
     */
    protected Throwable cause;

    /**
     * Constructs a ContainerStateEvent object.
     *
     * @param source the object from which this event originated
     * @param id the event id
     * @param oldState old state of the container
     * @param newState new state of the container
     * @param cause the error cause
     */
    public ContainerStateEvent(Object source, int id, long oldState, long newState, Throwable cause) {
		// EventObject rejects a null source with IllegalArgumentException, so every event has a
		// source for toString to print.
		super(source);	
		this.id = id;
        this.oldState = oldState;
		this.newState = newState;
        // cause may be null when no error occurred; getThrowable returns it unchanged.
        this.cause = cause;
	}

	/**
     * Returns the new state of the container.
     *
     * @return newState long value that represents new state of the container.
     */
    public long getNewState() {
		return newState;
	}

	/**
     * Returns the old state of the container.
     *
     * @return oldState long value that represents old state of the container.
     */    
    public long getOldState() {
		return oldState;
	}

	/**
	 * Returns a parameter string that identifies this event. 
     * This method is useful for event-logging and for debugging.
     * 
     * @return A string identifying the event and its attributes.
	 */
	public String paramString() {
		// The label is built from the id alone. Only the five ids handled below get a label; any
		// other id yields the empty string.
		StringBuffer sb = new StringBuffer();
		switch (id) {
			case CONTAINER_ALLOCATED:
				sb.append("(CONTAINER_ALLOCATED)");
				break;
			case CONTAINER_DEALLOCATED:
				sb.append("(CONTAINER_DEALLOCATED)");
				break;
			case CONTAINER_PROCESSING:
				sb.append("(CONTAINER_PROCESSING)");
				break;
			case CONTAINER_STOPPED:
				sb.append("(CONTAINER_STOPPED)");
				break;
			case CONTAINER_ERROR:
				sb.append("(CONTAINER_ERROR)");
				break;
		}
		return sb.toString();
	}

	/**
     * Returns the id.
     *
     * @return id integer value that represents the id.
     */    
    public int getId() {
		return id;
	}

	/**
     * Returns the throwable object.
     *
     * @return cause the throwable object.
     */    
    public Throwable getThrowable() {
        return cause;
    }

    /**
	 * Returns a String representation of this object.
     * 
     * @return The string.
	 */
	public String toString() {
		// getSource does not return null here, because the constructor required a non-null source.
		return new StringBuffer(paramString()).append("(source=").append(
                getSource().toString()).append(")").toString();
	}

}
