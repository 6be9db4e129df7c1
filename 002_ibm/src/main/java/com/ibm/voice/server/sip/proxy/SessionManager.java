/*
 * Tracks proxy sessions by call ID in a synchronized Hashtable and relays their lifecycle to one
 * optional Listener. addSession registers the manager as a property-change listener on each
 * Session and removeSession unregisters it. Each status change a session reports is forwarded as
 * sessionStatusChanged with its old and new int values.
 */
package com.ibm.voice.server.sip.proxy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Map;

public class SessionManager implements PropertyChangeListener
{
	public interface Listener
	{
		void sessionAdded(String callID);
		void sessionRemoved(String callID);
		void sessionStatusChanged(String callID, int oldStatus, int newStatus);
	}
		
	private Hashtable sessions;
	private Listener listener = null;
	
	public SessionManager()
	{
		sessions = new Hashtable(5);
	}
	
	public void setListener(Listener listener)
	{
		this.listener = listener;	
	}
	
	final void addSession(String callID, Session session)
	{
		// A duplicate call ID is rejected before any listener is attached, so the existing entry
		// and its registration stay untouched.
		if(sessions.containsKey(callID)) throw new IllegalArgumentException("Session already exists:"+callID);
		session.addListener(this);
		sessions.put(callID, session);
		if(listener!=null) listener.sessionAdded(callID);
	}

	final void removeSession(String callID)
	{
		// The call ID must belong to a registered session, because the returned Session is used
		// without a null check.
		Session session = (Session)sessions.remove(callID);
		session.removeListener(this);
		if(listener!=null) listener.sessionRemoved(callID);
	}

	final Session getSession(String callID)
	{
		return (Session)sessions.get(callID);
	}

	final boolean isSessionCreated(String callID)
	{
		return sessions.containsKey(callID);
	}

	public final Map getSessions()
	{
		// Callers receive the internal table itself, so changes they make through it bypass the
		// listener notifications.
		return sessions;
	}
	
	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// The event source is taken to be the Session, and both values must be Integers or the
		// casts below throw ClassCastException.
		Session session = (Session)evt.getSource();
		if(listener!=null) listener.sessionStatusChanged(session.getCallId(), 
			((Integer)evt.getOldValue()).intValue(), 
			((Integer)evt.getNewValue()).intValue()
		);
	}

}
