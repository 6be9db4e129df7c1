/*
 * Lets subclasses report property changes to listeners through fireEvent, with registration and
 * delivery handled by one PropertyChangeSupport per instance.
 */
package com.ibm.voice.server.sip.proxy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class for objects whose property changes are reported to
 * PropertyChangeListeners.
 */
public class PropertyChangeHandler {

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	public void addListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	protected void fireEvent(Object source, String propertyName, Object oldValue, Object newValue) {
		// The event's source is the given object, not this handler; PropertyChangeSupport drops
		// the event when the old and new values are equal and non-null.
		support.firePropertyChange(new java.beans.PropertyChangeEvent(source, propertyName, oldValue, newValue));
	}
}
