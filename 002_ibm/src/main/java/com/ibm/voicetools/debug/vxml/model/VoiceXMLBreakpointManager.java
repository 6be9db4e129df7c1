/*
 * Keeps one debug thread's view of the VoiceXML breakpoints registered in Eclipse and decides
 * which of them fire at a given line. It listens to the platform breakpoint manager and files each
 * breakpoint into a two-level map. The first level is the lowercased source name or a global key;
 * each entry holds a pair of lists per breakpoint kind, one with all breakpoints and one with only
 * enabled, unexpired ones. checkBreakpoints queries the active lists for a source and records
 * hits, showSuspendedBreakpoints marks those hits and their watched variables, and
 * clearSuspendedBreakpointList undoes both. dispose unregisters the listener and empties the map.
 */
package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLVariableBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLVariableBreakpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.model.IBreakpoint;

public class VoiceXMLBreakpointManager implements IBreakpointListener {

	/**
	 * Key for breakpoints that apply to every document: new-file breakpoints, and any breakpoint
	 * whose marker has no source name attribute.
	 */
	private static final String GLOBAL_BP_MAP = "GLOBAL_BREAKPOINT_MAP";
	
	/**
	 * List names inside each per-source map, one all/active pair per breakpoint kind. The all
	 * lists feed getBreakpointList() and dispose; the active lists feed checkBreakpoints.
	 */
	private static final String LIST_NEWFILE_ALL = "NEWFILE"; 
	private static final String LIST_NEWFILE_ACTIVE = "NEWFILE_ACTIVE"; 
	private static final String LIST_LINE_ALL = "LINE"; 
	private static final String LIST_LINE_ACTIVE = "LINE_ACTIVE"; 
	private static final String LIST_VARIABLE_ALL = "VARIABLE"; 
	private static final String LIST_VARIABLE_ACTIVE = "VARIABLE_ACTIVE"; 
	private static final String LIST_CONDITION_ALL = "CONDITION";
	private static final String LIST_CONDITION_ACTIVE = "CONDITION_ACTIVE";
	
	/**
	 * Maps a source key to a HashMap of list name to List. Both levels are created lazily by
	 * getHeadMap and the list lookups, and getBreakpointList() relies on the inner maps being
	 * HashMaps.
	 */
	private Map bpManagerMap = new HashMap(4);
	/**
	 * Holds the breakpoints that matched in checkBreakpoints and the variables flagged for them;
	 * clearSuspendedBreakpointList empties both.
	 */
	private List bpHitList = new ArrayList(4);
	private List varHitList = new ArrayList(4);

	/**
	 * Owning thread, used to resolve documents, translate URLs and find variables. The no-argument
	 * constructor leaves it null and also skips loading existing breakpoints.
	 */
	VoiceXMLThread parent;

	public VoiceXMLBreakpointManager() {
		super();
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
	}

	public VoiceXMLBreakpointManager(VoiceXMLThread thread) {
		super();
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
		parent = thread;
		resetList();
	}

	public void dispose() {
		// The listener is removed first so no platform event can refill the map during cleanup.
		// Each known breakpoint is then told the thread is ending before the lists are emptied.
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);	
			
		IVoiceXMLBreakpoint tempBreakpointList[] =  getBreakpointList(); 
		for (int i = 0; i < tempBreakpointList.length; i++) { 
			VoiceXMLBreakpoint tempBreakpoint = (VoiceXMLBreakpoint)tempBreakpointList[i];
			tempBreakpoint.cleanupForThreadTermination(parent);
		}
			
		clear(bpManagerMap);
	}
	
	/**
	 * Rebuilds the map from the platform's current breakpoints of this debug model by replaying
	 * them through breakpointAdded, which also sorts them into the active lists.
	 */
	public void resetList() {
		clear(bpManagerMap);
		String tempModelName = VoiceXMLDebugModelPlugin.getUniqueIdentifier();
		IBreakpoint breakpoints[] = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(tempModelName);
		for (int i = 0; i < breakpoints.length; i++) {
			if (breakpoints[i] instanceof IVoiceXMLBreakpoint) {
				breakpointAdded(breakpoints[i]);
			}
		}
		
	}
	
	/**
	 * Empties nested maps and lists recursively before clearing the container itself; other values
	 * are left alone.
	 */
	private void clear(Object o) {
		if (o instanceof Map) {
			Map m = (Map) o;
			Object[] values = m.values().toArray();
			for (int i = 0; i < values.length; i++) {
				clear(values[i]);
			}
			m.clear();
		}
		else if (o instanceof List) {
			List l = (List) o;
			l.clear();
		}
	}
	
	public void breakpointAdded(IBreakpoint breakpoint) {
		if (breakpoint == null) return;
		if (breakpoint instanceof VoiceXMLBreakpoint) {
			VoiceXMLBreakpoint vxmlBP = (VoiceXMLBreakpoint) breakpoint;
			List listAll = null;
			List listActive = null;
			// Both lookups share one try, so a failure in either, including a null marker, leaves
			// both lists null and the breakpoint is ignored.
			try {
				listAll = getAllBPsList(vxmlBP.getMarker());
				listActive = getActiveBPsList(vxmlBP.getMarker());
			} catch (Exception e) {
				listAll = null;
				listActive = null;
			}
			if (listAll != null) {
				// The contains check keeps a breakpoint from appearing twice when it arrives both
				// through resetList and through a platform event.
				if (! listAll.contains(vxmlBP)) {
					VoiceXMLDebugModelPlugin.debugMsg("BREAKPOINT ADD TO ALL LIST");//DEBUG
					listAll.add(vxmlBP);
				}
			}
			if (listActive != null) {
				// Only enabled, unexpired breakpoints enter the active list; breakpointChanged
				// moves them in and out later.
				if (isActive(vxmlBP)) {
					if (! listActive.contains(vxmlBP)) {
						VoiceXMLDebugModelPlugin.debugMsg("BREAKPOINT ADD TO ACTIVE LIST");//DEBUG
						listActive.add(vxmlBP);
					}
				}
			}
		}
	}

	/**
	 * The marker's type and source name choose the lists. If the type cannot be read, both lookups
	 * return null and nothing is removed.
	 */
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (breakpoint == null) return;
		if (breakpoint instanceof VoiceXMLBreakpoint) {
			VoiceXMLBreakpoint vxmlBP = (VoiceXMLBreakpoint) breakpoint;
			List listAll = null;
			List listActive = null;
			try {
				listAll = getAllBPsList(vxmlBP.getMarker());
				listActive = getActiveBPsList(vxmlBP.getMarker());
			} catch (Exception e) {
				listAll = null;
				listActive = null;
			}
			if (listAll != null) {
				if (listAll.contains(vxmlBP)) {
					VoiceXMLDebugModelPlugin.debugMsg("BREAKPOINT REMOVE FROM ALL LIST");//DEBUG
					listAll.remove(vxmlBP);
				}
			}
			if (listActive != null) {
				if (listActive.contains(vxmlBP)) {
					VoiceXMLDebugModelPlugin.debugMsg("BREAKPOINT REMOVE FROM ACTIVE LIST");//DEBUG
					listActive.remove(vxmlBP);
				}
			}
		}
	}

	/**
	 * Re-evaluates the active state on every change, adding the breakpoint to or removing it from
	 * the active list. It is also added to the all list if missing.
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (breakpoint == null) return;
		if (breakpoint instanceof VoiceXMLBreakpoint) {
			VoiceXMLBreakpoint vxmlBP = (VoiceXMLBreakpoint) breakpoint;
			List listAll = null;
			List listActive = null;
			try {
				listAll = getAllBPsList(vxmlBP.getMarker());
				listActive = getActiveBPsList(vxmlBP.getMarker());
			} catch (Exception e) {
				listAll = null;
				listActive = null;
			}
			if (listAll != null) {
				if (! listAll.contains(vxmlBP)) {
					listAll.add(vxmlBP);
				}
			}
			if (listActive != null) {
				if (isActive(vxmlBP)) {
					if (! listActive.contains(vxmlBP)) {
						listActive.add(vxmlBP);
					}
				}
				else {
					if (listActive.contains(vxmlBP)) {
						listActive.remove(vxmlBP);
					}
				}
			}
		}
	}
	
	/**
	 * Collects every breakpoint from the all lists under every key, the global one included, in
	 * the map's iteration order.
	 */
	public IVoiceXMLBreakpoint[] getBreakpointList() {
		List returnedList = new ArrayList();
		HashMap[] bpLists = (HashMap[])bpManagerMap.values().toArray(new HashMap[bpManagerMap.size()]);
		for (int i = 0; i < bpLists.length; i++) {
			Map tempMap = bpLists[i];
			if (tempMap != null) {
				List list = (List)tempMap.get(LIST_NEWFILE_ALL);
				if (list != null) returnedList.addAll(list);
				list = (List)tempMap.get(LIST_LINE_ALL);
				if (list != null) returnedList.addAll(list);
				list = (List)tempMap.get(LIST_VARIABLE_ALL);
				if (list != null) returnedList.addAll(list);
				list = (List)tempMap.get(LIST_CONDITION_ALL);
				if (list != null) returnedList.addAll(list);
			}
		}
		IVoiceXMLBreakpoint[] returnArray = new IVoiceXMLBreakpoint[returnedList.size()];
		returnArray = (IVoiceXMLBreakpoint[])returnedList.toArray(returnArray);
		return returnArray;
	}
	
	/**
	 * Returns the active breakpoints that apply to one document: the global ones first, then those
	 * under sourceNameKey. The key must already be lowercased to match the stored keys.
	 */
	public IVoiceXMLBreakpoint[] getBreakpointList(String sourceNameKey) {
		List returnedList = new ArrayList();
		Map tempMap = (Map)bpManagerMap.get(GLOBAL_BP_MAP);
		if (tempMap != null) {
			List newFileList = (List)tempMap.get(LIST_NEWFILE_ACTIVE);
			if (newFileList != null) returnedList.addAll(newFileList);
			List lineList = (List)tempMap.get(LIST_LINE_ACTIVE);
			if (lineList != null) returnedList.addAll(lineList);
			List varList = (List)tempMap.get(LIST_VARIABLE_ACTIVE);
			if (varList != null) returnedList.addAll(varList);
			List condList = (List)tempMap.get(LIST_CONDITION_ACTIVE);
			if (condList != null) returnedList.addAll(condList);
		}
		tempMap = (Map)bpManagerMap.get(sourceNameKey);
		if (tempMap != null) {
			List newFileList = (List)tempMap.get(LIST_NEWFILE_ACTIVE);
			if (newFileList != null) returnedList.addAll(newFileList);
			List lineList = (List)tempMap.get(LIST_LINE_ACTIVE);
			if (lineList != null) returnedList.addAll(lineList);
			List varList = (List)tempMap.get(LIST_VARIABLE_ACTIVE);
			if (varList != null) returnedList.addAll(varList);
			List condList = (List)tempMap.get(LIST_CONDITION_ACTIVE);
			if (condList != null) returnedList.addAll(condList);
		}
		IVoiceXMLBreakpoint[] returnArray = new IVoiceXMLBreakpoint[returnedList.size()];
		returnArray = (IVoiceXMLBreakpoint[])returnedList.toArray(returnArray);
		return returnArray;
	}
	
	private boolean isActive(VoiceXMLBreakpoint vxmlBP) {
		boolean returnBool = false;
		try {
			// A breakpoint whose state cannot be read counts as inactive.
			returnBool = vxmlBP.isEnabled() && ( !vxmlBP.isExpired());
		} catch (CoreException e) {
			returnBool = false;
		}
		return returnBool;
	}
	
	/**
	 * New-file breakpoints always go under the global key. Others use the marker's source name
	 * attribute, lowercased so a.vxml and A.VXML share one entry, or the global key when the
	 * attribute is missing. A marker whose type cannot be read gives null.
	 */
	private Map getHeadMap(IMarker marker) {
		String type = null;
		try {
			type = marker.getType();
		} catch (CoreException e2) {
		}
		if (type == null) return null;
		
		String sourceName;
		if (type.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLNewFileBreakpointMarker")) {
			sourceName = GLOBAL_BP_MAP;
		}
		else {
			sourceName = marker.getAttribute(
							"com.ibm.voicetools.debug.vxml.model.attrib.sourceName", GLOBAL_BP_MAP);
			if (! GLOBAL_BP_MAP.equals(sourceName)) {
				sourceName = sourceName.toLowerCase(); //Need to insure that case difference are not used as different docs in map; want to convert everything to lowercase
			}
		}
		// Creates the per-source map on first use, so even a removal lookup can add an empty
		// entry.
		if (! bpManagerMap.containsKey(sourceName)) {
			bpManagerMap.put(sourceName, new HashMap(4));
		}
		return (Map)bpManagerMap.get(sourceName);
	}
	
	/**
	 * Maps the four known marker types to their all list, creating the list on first use. Any
	 * other type returns null, which makes the listener methods ignore the breakpoint.
	 */
	private List getAllBPsList(IMarker marker) {//Method assumes good marker
		String type = null;
		try {
			type = marker.getType();
		} catch (CoreException e2) {
		}
		if (type == null) return null;
		
		String listName;
		if (type.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLNewFileBreakpointMarker")) {
			listName = LIST_NEWFILE_ALL;
		}
		else if (type.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLLineBreakpointMarker")) {
			listName = LIST_LINE_ALL;
		}
		else if (type.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLVarModBreakpointMarker")) {
			listName = LIST_VARIABLE_ALL;
		}
		else if (type.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLConditionBreakpointMarker")) {
			listName = LIST_CONDITION_ALL;
		}
		else {
			return null;
		}

		Map myMap = getHeadMap(marker);
		if (myMap == null) return null;
		if (! myMap.containsKey(listName)) {
			myMap.put(listName, new ArrayList());
		}
		return (List)myMap.get(listName);		
	}

	/**
	 * Same mapping as getAllBPsList, but to the active lists, so a breakpoint's two lists always
	 * sit in the same per-source map.
	 */
	private List getActiveBPsList(IMarker marker) {//Method assumes good marker
		String type = null;
		try {
			type = marker.getType();
		} catch (CoreException e2) {
		}
		if (type == null) return null;
		
		String listName;
		if (type.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLNewFileBreakpointMarker")) {
			listName = LIST_NEWFILE_ACTIVE;
		}
		else if (type.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLLineBreakpointMarker")) {
			listName = LIST_LINE_ACTIVE;
		}
		else if (type.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLVarModBreakpointMarker")) {
			listName = LIST_VARIABLE_ACTIVE;
		}
		else if (type.equals("com.ibm.voicetools.debug.vxml.model.VoiceXMLConditionBreakpointMarker")) {
			listName = LIST_CONDITION_ACTIVE;
		}
		else {
			return null;
		}

		Map myMap = getHeadMap(marker);
		if (myMap == null) return null;
		if (! myMap.containsKey(listName)) {
			myMap.put(listName, new ArrayList());
		}
		return (List)myMap.get(listName);		
	}
	
	public boolean checkBreakpoints(String sourceName, int lineNum) {
		boolean returnBool = false;
		String tempPathName = "";
		// The document manager's workspace path is preferred. A null anywhere in that chain falls
		// back to the thread's URL translation, and if that fails too, the raw source name is
		// used.
		try {
			tempPathName = parent.getVoiceXMLDebugTarget().getDocManager().getDocument(sourceName).getFullPath().toString();
		} catch (NullPointerException e1) {
			try {
				tempPathName = parent.urlToWorkspacePath(sourceName);
			} catch (CoreException e) {
				tempPathName = sourceName;
			}
		}
		// Lowercased to match the keys built in getHeadMap. Every matching breakpoint is recorded,
		// not just the first, so several can be reported for one stop.
		IVoiceXMLBreakpoint[] bpList = getBreakpointList(tempPathName.toLowerCase());
		for (int i = 0; i < bpList.length; i++) {
			if (bpList[i].checkBreakpoint(parent, sourceName, lineNum)) {
				addToSuspendedBreakpointList(bpList[i]);
				returnBool = true;
			}
		}
		return returnBool;
	}
	
	/**
	 * Undoes showSuspendedBreakpoints: each hit breakpoint is unmarked and each flagged variable
	 * reset to property 0, leaving both lists empty.
	 */
	public void clearSuspendedBreakpointList() {
		while (bpHitList.size() > 0) {
			VoiceXMLBreakpoint bp = (VoiceXMLBreakpoint)bpHitList.remove(0);
			bp.setSuspended(false);
		}
		while (varHitList.size() > 0) {
			ECMAScriptVariable v = (ECMAScriptVariable)varHitList.remove(0);
			v.setProperty(0);//no hit condition
		}
	}
	
	/**
	 * Adds without a duplicate check, so a breakpoint hit twice before clearing appears twice.
	 */
	public void addToSuspendedBreakpointList(IVoiceXMLBreakpoint bp) {
		bpHitList.add(bp);
	}

	public VoiceXMLBreakpoint[] getSuspendedBreakpoints() {
		VoiceXMLBreakpoint[] returnedList = 
			(VoiceXMLBreakpoint[])bpHitList.toArray(new VoiceXMLBreakpoint[bpHitList.size()]);
		return returnedList;
	}
	
	/**
	 * Marks each recorded hit as suspended. For a variable breakpoint with its modification
	 * condition enabled, the named variable is looked up in the thread, set to property 1 and
	 * remembered so clearSuspendedBreakpointList can reset it. A lookup failure skips that
	 * breakpoint's variable.
	 */
	public void showSuspendedBreakpoints() {
		VoiceXMLBreakpoint[] vxmlBP = getSuspendedBreakpoints();
		for (int i = 0; i < vxmlBP.length; i++) {
			vxmlBP[i].setSuspended(true);
			if (vxmlBP[i] instanceof VoiceXMLVariableBreakpoint) {
				IVoiceXMLVariableBreakpoint varBP = (IVoiceXMLVariableBreakpoint)vxmlBP[i];
				try {
					if (varBP.isVarModConditionEnabled()) {
						ECMAScriptVariable var = parent.findVariable(varBP.getVarName());
						if (var != null) {
							var.setProperty(1);//hit condition met
							varHitList.add(var);
						}
					}
				} catch (DebugException e) {
				} catch (CoreException e) { 
				}
			}
		}
		return;
	}
	
}
