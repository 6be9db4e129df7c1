package com.ibm.voice.server.vc;

/**
 * All the Event classes are assumed to implement this interface.
 * TurnInputEvent and TurnOutputEvent objects carry the vxi client information
 * across different layers and also to the application
 */
public interface Eventable {
	/**
	 * All the events are uniquely defined through an id.
	 * @return id of the event.
     */
    public int getId();
}
