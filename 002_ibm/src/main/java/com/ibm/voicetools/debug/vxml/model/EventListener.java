/*
 * Logs every debug event the Eclipse debug plug-in broadcasts, from the moment start registers
 * this listener until stop removes it. For each event it names the source's model type, or the
 * source's class for anything else, and appends kind and detail labels looked up in two maps built
 * once in the constructor. A kind or detail number missing from those maps yields null, which the
 * string concatenation prints as "null".
 */
package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;

import java.util.HashMap;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;

/**
 * Listens for debug events.
 * 
 */
public class EventListener implements IDebugEventSetListener {
	
	// Display names of debug event kinds and details
	HashMap fEventKindMap = null;
	HashMap fEventDetailMap = null;
	
	public EventListener() {
		
		fEventKindMap = createEventKindMap();
		fEventDetailMap = createEventDetailMap();
	}
	
	/**
	 * Start the listener.
	 */
	public void start() {		
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	/**
	 * Stop the listener.
	 */
	public void stop() {		
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}

	/**
	 * @see IDebugEventSetListener#handleDebugEvents(DebugEvent[])
	 */
	public void handleDebugEvents(DebugEvent[] events) {	
			
		// Events are handled independently in array order, giving one debug message per event.
		for (int i = 0; i < events.length; i++) {
			String message = "";
			StringBuffer sb = new StringBuffer();
			
			// The object that has changed
			Object o = events[i].getSource();
		
			// The first matching instanceof test wins, so a source implementing several of these
			// types is named by the earliest one.
			if (o instanceof VoiceXMLStackFrame)
			{
				sb.append("VoiceXMLStackFrame");
			}
			else if (o instanceof ECMAScriptVariable)
			{
				sb.append("ECMAScriptVariable");
			}
			else if (o instanceof ECMAScriptValue)
			{
				sb.append("ECMAScriptValue");
			}
			else if (o instanceof IVoiceXMLBreakpoint)
			{
				sb.append("IVoiceXMLBreakpoint");
			}
			else if (o instanceof VoiceXMLDebugTarget)
			{
				sb.append("VoiceXMLDebugTarget");
			}
			else if (o instanceof VoiceXMLThread)
			{
				sb.append("VoiceXMLThread");
			}
			else
		    {
				// Class.toString adds a "class " or "interface " prefix to the full name.
				sb.append(o.getClass().toString());
			}
			// A CONTENT change on a variable prints "**** ECMAScriptVariable KIND(CHANGE)
			// DETAIL(CONTENT)"; each label begins with a space, which separates the parts.
			message = "**** " + sb.toString() +  getEventKind(events[i]) + getEventDetail(events[i]);
			VoiceXMLDebugModelPlugin.debugMsg(message);
		}
	}

	/**
	  * Create a HashMap of the DebugEvent kinds.
	  */
	private HashMap createEventKindMap(){
	
		 // Six entries, one for each kind constant mapped here.
		 HashMap kindMap = new HashMap(6);
		 kindMap.put(new Integer(DebugEvent.CHANGE), " KIND(CHANGE)");
		 kindMap.put(new Integer(DebugEvent.CREATE), " KIND(CREATE)");
		 kindMap.put(new Integer(DebugEvent.RESUME), " KIND(RESUME)");
		 kindMap.put(new Integer(DebugEvent.SUSPEND), " KIND(SUSPEND)");
		 kindMap.put(new Integer(DebugEvent.TERMINATE), " KIND(TERMINATE)");
		 kindMap.put(new Integer(DebugEvent.UNSPECIFIED), " KIND(UNSPECIFIED)");
		
		 return kindMap;
	}

	/**
	  * Create a HashMap of the DebugEvent details.
	  */
	private HashMap createEventDetailMap(){
		
		 // Ten entries, one for each detail constant mapped here.
		 HashMap detailMap = new HashMap(10);
		 detailMap.put(new Integer(DebugEvent.BREAKPOINT), " DETAIL(BREAKPOINT)");
		 detailMap.put(new Integer(DebugEvent.CLIENT_REQUEST), " DETAIL(CLIENT_REQUEST)");
		 detailMap.put(new Integer(DebugEvent.CONTENT), " DETAIL(CONTENT)");
		 detailMap.put(new Integer(DebugEvent.EVALUATION), " DETAIL(EVALUATION)");
		 detailMap.put(new Integer(DebugEvent.EVALUATION_IMPLICIT), " DETAIL(EVALUATION_IMPLICIT)");
		 detailMap.put(new Integer(DebugEvent.STATE), " DETAIL(STATE)");
		 detailMap.put(new Integer(DebugEvent.STEP_END), " DETAIL(STEP_END)");
		 detailMap.put(new Integer(DebugEvent.STEP_INTO), " DETAIL(STEP_INTO)");
		 detailMap.put(new Integer(DebugEvent.STEP_OVER), " DETAIL(STEP_OVER)");
		 detailMap.put(new Integer(DebugEvent.STEP_RETURN), " DETAIL(STEP_RETURN)");
		
		 return detailMap;
	}

	/**
	  * Get the DebugEvent kind.
	  */
	private String getEventKind(DebugEvent debugEvent){
	
		// Any other kind, such as the codes in IDebugEventConstants, finds no entry and returns
		// null.
		Integer kind = new Integer(debugEvent.getKind());
			
		return (String)fEventKindMap.get(kind);
	}

	/**
	  * Get the DebugEvent detail.
	  */
	private String getEventDetail(DebugEvent debugEvent){
	
		Integer detail = new Integer(debugEvent.getDetail());
			
		return (String)fEventDetailMap.get(detail);
	}
}
