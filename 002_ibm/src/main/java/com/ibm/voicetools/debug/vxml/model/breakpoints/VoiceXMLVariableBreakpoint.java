package com.ibm.voicetools.debug.vxml.model.breakpoints;

import com.ibm.voicetools.debug.vxml.model.ECMAScriptVariable;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;

/**
 * 
 * Implementation of VoiceXML variable breakpoint.
 */
public class VoiceXMLVariableBreakpoint extends VoiceXMLBreakpoint implements IVoiceXMLVariableBreakpoint {

    public static final String VARMOD_NAME = "com.ibm.voicetools.debug.vxml.model.attrib.varName";
    public static final String VARMOD_VALUE = "com.ibm.voicetools.debug.vxml.model.attrib.varValue";
    public static final String VARMOD_CONDITION_ENABLED = "com.ibm.voicetools.debug.vxml.model.attrib.varModConditionEnabled";

    //Marker type for VoiceXML variable breakpoints
    public static final String VOICEXML_VARMOD_BREAKPOINT = "com.ibm.voicetools.debug.vxml.model.VoiceXMLVarModBreakpointMarker";
    private ECMAScriptVariable watchVar = null;

    /**
    * @see VoiceXMLVariableBreakpoint
    */
    public VoiceXMLVariableBreakpoint() throws DebugException {
    }

    public VoiceXMLVariableBreakpoint(final IResource resource, final Map attributes) throws DebugException {
        this(resource, attributes, VOICEXML_VARMOD_BREAKPOINT);
    }

    protected VoiceXMLVariableBreakpoint(final IResource resource, final Map attributes, final String markerType) throws DebugException {
        run(new IWorkspaceRunnable() {
            public void run(final IProgressMonitor monitor) throws CoreException {
                setMarker(resource.createMarker(markerType));
                ensureMarker().setAttributes(attributes);
                register(true);
                setExpired(false);
                setAttribute(IMarker.MESSAGE, getMarkerMessage());
            }
        });

    }

    /**
     * Return the appropriate string to use as a marker message depending upon 
     * the "cause" to use for suspending the breakpoint
     * @return java.lang.String  Variable modification message
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    public String getVarModConditionMessage() throws CoreException {
        if (isVarModConditionEnabled()) {
            return (MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLVariableBreakpoint.markerMessage"), new String[] { getVarName(), getVarValue()}));
        }
        return null;
    }

    /**
     * Create the marker message for this breakpoint
     * 
     * @return java.lang.String Marker message
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    protected String getMarkerMessage() throws CoreException {
        String msg = getSourceFile() + getVarModConditionMessage();
        if (isExpired()) {
            msg += VoiceXMLBreakpointMessages.getString("VXMLBreakpoint.markerMessage.expired"); //$NON-NLS-1$
        }
        return msg;

    }

    /**
     * Returns whether this breakpoint supports a variable modification condition
     * 
     * @return boolean always <code>true</code>
     */
    public boolean supportsVarModCondition() {
        return true;
    }

    /**
     * Returns whether this breakpoint names a variable to watch.
     */
    protected boolean hasVarModCondition() {
        try {
            String varName = this.getVarName();
            if ((varName != null) && (varName.length() > 0))
                return true;
            else
                return false;
        } catch (CoreException exception) {
            return false;
        }
    }

    /**
     * Returns the varName associated with this breakpoint
     * or <code>null</code> if none.
     */
    public String getVarName() throws CoreException {
        return ensureMarker().getAttribute(VARMOD_NAME, null);
    }

    /**
     * Sets the varName associated with this breakpoint
     */
    public void setVarName(String varName) throws CoreException {
        ensureMarker().setAttribute(VARMOD_NAME, varName);
    }

    /**
     * Returns the varValue associated with this breakpoint
     * or <code>null</code> if none.
     */
    public String getVarValue() throws CoreException {
        return ensureMarker().getAttribute(VARMOD_VALUE, null);
    }

    /**
     * Sets the variable name, value and message attributes together
     * @param varName
     * @param varValue
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    public void setVariableInfo(String varName, String varValue) throws CoreException {
        if (varName != null && varName.trim().length() == 0) {
            varName = null;
        }
        setAttributes(new String[] { VARMOD_NAME, VARMOD_VALUE }, new Object[] { varName, varValue });
        setAttribute(IMarker.MESSAGE, getMarkerMessage());
    }

    /**
     * The debug target for this thread is terminating. Clean up our flags
     * @param thread the thread that we are cleaning up for.
     */
    public void cleanupForThreadTermination(VoiceXMLThread thread) {
        super.cleanupForThreadTermination(thread);
        try {
            setExpired(true);
        } catch (Exception e) {
        }
    }

    /** 
     * Check to see if we should really stop here
     * @param thread   the thread that we are.
     * @param filename the name of the file we are checking
     * @param line     the line where we want to stop
     */
    public boolean checkBreakpoint(VoiceXMLThread thread, String filename, int line) {
        VoiceXMLDebugModelPlugin.debugMsg("Checking VARIABLE breakpoint:");
        setSuspended(false);
        try {
            if (!isEnabled() || isExpired()) {
                return false;
            }
            String originalValue = null; 
            String newValue = null; 
            String theSourceFile = null;
            try {
                theSourceFile = thread.getURLWorkspacePath(filename);
                if ((theSourceFile == null) || (theSourceFile.length() == 0)) {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
            if (!ensureMarker().getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.sourceName", "").equalsIgnoreCase(theSourceFile)) {
                VoiceXMLDebugModelPlugin.debugMsg("**** CheckBreakpoint - EXITING - Different source files");
                return false;
            }

            // Check to see if variable values match
            String varName = getVarName();
            originalValue = getVarValue();
            try {
                newValue = thread.getVarManager().variableToString(varName);
            } catch (NullPointerException ne) {
                newValue = null;
            }
            VoiceXMLDebugModelPlugin.debugMsg("     Variable(" + varName + ") OriginalValue(" + originalValue + ") CurrentValue(" + newValue + ")");
            if ((newValue != null) && newValue.equals(originalValue)) {
                return false;
            }
        } catch (DebugException funnelled) {} catch (CoreException coreEx) {}
        try {
            // Expire so this breakpoint only fires once
            setExpired(true);
        } catch (CoreException ex) {}
        return true;
    }
    public String getSourceFile() throws CoreException {
        return ensureMarker().getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.sourceName", null);
    }
    public boolean isVarModConditionEnabled() throws CoreException {

        return true;
    }
    public void setVarModConditionEnabled(boolean enabled) throws CoreException {

    }

    /**
     * @see VoiceXMLBreakpoint#setExpired(boolean)
     */
    public void setExpired(boolean expired) throws CoreException {
        super.setExpired(expired);
        setAttribute(IMarker.MESSAGE, getMarkerMessage());
        DebugPlugin.getDefault().getBreakpointManager().fireBreakpointChanged(this);
    }

    /**
     * Updates the watched variable's property to reflect
     * whether this breakpoint is suspended.
     */
    public void setSuspended(boolean suspended) {
        super.setSuspended(suspended);
        if (watchVar != null) {
            if (suspended) {
                watchVar.setProperty(1);
            } else {
                watchVar.setProperty(0);
            }
        }

    }

}
