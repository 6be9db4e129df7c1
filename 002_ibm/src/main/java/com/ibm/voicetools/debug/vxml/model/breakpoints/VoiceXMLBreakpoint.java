/*
 * Base behaviour for VoiceXML breakpoints that keep their state as workspace marker attributes: an
 * expired flag and a hit count, alongside an in-memory suspended flag and a numeric ID. Attaching
 * a marker through setMarker immediately runs configureAtStartup, so a marker restored in the
 * expired state comes back enabled and not expired. Changing the suspended flag notifies the debug
 * breakpoint manager. Equality depends only on the ID taken from a static counter at construction.
 * Subclasses add hit checks and override cleanupForThreadTermination, which does nothing here.
 */
package com.ibm.voicetools.debug.vxml.model.breakpoints;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;

public abstract class VoiceXMLBreakpoint extends Breakpoint implements
		IVoiceXMLBreakpoint {

	protected static final String EXPIRED = "com.ibm.voicetools.debug.vxml.model.attrib.expired"; //$NON-NLS-1$

	protected static final String HIT_COUNT = "com.ibm.voicetools.debug.vxml.model.attrib.hitCount"; //$NON-NLS-1$

	public static final String SOURCE_NAME = "com.ibm.voicetools.debug.vxml.model.attrib.sourceName"; //$NON-NLS-1$

	public boolean fSuspended = false;

	private static int nextID = 0;

	private int id = 0;

	public VoiceXMLBreakpoint() {
		super();
		// Each construction takes the next value of the shared static counter, so the first
		// breakpoint gets 1, the second 2, and equals depends on these values.
		id = ++nextID;
	}

	public String getModelIdentifier() {
		return VoiceXMLDebugModelPlugin.getUniqueIdentifier();
	}

	public void setMarker(IMarker marker) throws CoreException {
		super.setMarker(marker);
		configureAtStartup();
	}

	/**
	 * Passing true adds the breakpoint to the manager; passing false only clears the registered
	 * flag and does not remove it from the manager.
	 */
	public void register(boolean register) throws CoreException {
		if (register)
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(this);
		else
			setRegistered(false);
	}

	public boolean isExpired() throws CoreException {
		return ensureMarker().getAttribute(EXPIRED, false);
	}

	public boolean isSuspended() {
		return fSuspended;
	}

	public void setSuspended(boolean fSuspended) {
		// Returning early on an unchanged value means listeners get a changed event only on a real
		// transition.
		if (this.fSuspended == fSuspended)
			return;
		this.fSuspended = fSuspended;
		DebugPlugin.getDefault().getBreakpointManager().fireBreakpointChanged(
				this);
	}

	/**
	 * Runs r as a single workspace operation and rewraps any CoreException status as a
	 * DebugException, which is all the callers declare.
	 */
	protected void run(final IWorkspaceRunnable r) throws DebugException {
		try {
			ResourcesPlugin.getWorkspace().run(r, null);
		} catch (CoreException e) {
			throw new DebugException(e.getStatus());
		}
	}

	private void configureAtStartup() throws CoreException {
		List attributeNames = null;
		List attributeValues = null;
		// A marker not marked expired needs no change, so no attributes are written.
		if (isExpired()) {
			if (attributeNames == null) {
				attributeNames = new ArrayList(3);
				attributeValues = new ArrayList(3);
			}
			attributeNames.add(EXPIRED);
			attributeValues.add(Boolean.FALSE);
			attributeNames.add(IBreakpoint.ENABLED);
			attributeValues.add(Boolean.TRUE);
		}

		// Writing both attributes in one setAttributes call updates the marker once rather than
		// twice.
		if (attributeNames != null)
			setAttributes((String[]) attributeNames
					.toArray(new String[attributeNames.size()]), attributeValues
					.toArray());
	}

	public int getHitCount() throws CoreException {
		// Returns -1 when the attribute is absent, meaning no hit count is set.
		return ensureMarker().getAttribute(HIT_COUNT, -1);
	}

	public void setHitCount(final int count) throws CoreException {
		// Both branches store the count, clear expired and refresh the message together; a
		// disabled breakpoint given a count of 0 or more is also re-enabled.
		if (!isEnabled() && count > -1) {
			setAttributes(new String[] { HIT_COUNT, EXPIRED, IMarker.MESSAGE },
					new Object[] { new Integer(count), Boolean.FALSE,
							getMarkerMessage(count) });
			setEnabled(true);
		} else
			setAttributes(new String[] { HIT_COUNT, EXPIRED, IMarker.MESSAGE },
					new Object[] { new Integer(count), Boolean.FALSE,
							getMarkerMessage(count) });
	}

	protected String getMarkerMessage(int hc) throws CoreException {
		// Only positive counts produce text; for example, 3 formats the hit-count message with
		// "3", while 0 or -1 give a null message.
		if (hc > 0) {
			return MessageFormat.format(VoiceXMLBreakpointMessages
					.getString("VXMLBreakpoint._[Hit_Count__{0}]"),
					new String[] { Integer.toString(hc) });
		}
		return null;
	}

	public void setExpired(boolean expired) throws CoreException {
		setAttribute(EXPIRED, expired);
	}

	public void cleanupForThreadTermination(VoiceXMLThread myThread) {
	}
	
	public int getID() {
		return id;
	}
	
	/**
	 * Two breakpoints are equal only when their IDs match; marker contents are not compared.
	 */
	public boolean equals(Object o) {
		VoiceXMLDebugModelPlugin.debugMsg("**** VoiceXMLBreakpoint.equals() called...");
		if (!(o instanceof VoiceXMLBreakpoint)) return false;
		
		int thisID, oID;
		thisID = getID();
		oID = ((VoiceXMLBreakpoint)o).getID();
		VoiceXMLDebugModelPlugin.debugMsg("**** comparing ID1(" + thisID + ") ID2(" + oID + ")");
		if (thisID != oID) return false;
		return true;
	}
}
