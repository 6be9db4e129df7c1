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
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;

/**
 * 
 * Implementation of VoiceXML line breakpoint.
 * 
 * A VoiceXML line breakpoint extends a VoiceXML breakpoint.
 * This type of breakpoint can also specify a boolean condition value (equals true) over a
 * corresponding VoiceXML line in a VoiceXML file editor. If one of these breakpoint is caught
 * we evaluate the condition and check to see if it has the value 'true'. If it does, we suspend;
 * if not, we resume.
 * 
 */
public class VoiceXMLLineBreakpoint extends VoiceXMLBreakpoint implements ILineBreakpoint, IVoiceXMLConditionBreakpoint, IVoiceXMLVariableBreakpoint {
    public static final String CONDITION = "com.ibm.voicetools.debug.vxml.model.attrib.condition";
    public static final String CONDITION_ENABLED = "com.ibm.voicetools.debug.vxml.model.attrib.conditionEnabled";
    public static final String EVALUATION_TYPE = "com.ibm.voicetools.debug.vxml.model.attrib.evalType";
    public static final String EVALUATION_RESULT = "com.ibm.voicetools.debug.vxml.model.attrib.evalResult";

    public static final String VARMOD_NAME = "com.ibm.voicetools.debug.vxml.model.attrib.varName";
    public static final String VARMOD_VALUE = "com.ibm.voicetools.debug.vxml.model.attrib.varValue";
    public static final String VARMOD_CONDITION_ENABLED = "com.ibm.voicetools.debug.vxml.model.attrib.varModConditionEnabled";

    //Marker type for VoiceXML line breakpoints
    public static final String VOICEXML_LINE_BREAKPOINT = "com.ibm.voicetools.debug.vxml.model.VoiceXMLLineBreakpointMarker";
    private ECMAScriptVariable watchVar = null;

    /**
     * @see ILineBreakpoint
     */
    //Constructor for breakpoints
    public VoiceXMLLineBreakpoint() throws DebugException {
    }

    public VoiceXMLLineBreakpoint(final IResource resource, final String sourceName, final int lineNumber, final int charStart, final int charEnd, final int hitCount, final boolean add, final Map attributes) throws DebugException {
        this(resource, sourceName, lineNumber, charStart, charEnd, hitCount, add, attributes, VOICEXML_LINE_BREAKPOINT);
    }

    protected VoiceXMLLineBreakpoint(final IResource resource, final String sourceName, final int lineNumber, final int charStart, final int charEnd, final int hitCount, final boolean add, final Map attributes, final String markerType) throws DebugException {
        run(new IWorkspaceRunnable() {
            public void run(final IProgressMonitor monitor) throws CoreException {
                setMarker(resource.createMarker(markerType));
                addLineBreakpointAttributes(attributes, getModelIdentifier(), true, lineNumber, charStart, charEnd);
                addSourceNameAndHitCount(attributes, sourceName, hitCount);
                ensureMarker().setAttributes(attributes);
                setAttribute(IMarker.MESSAGE, getMarkerMessage(hitCount));
                register(add);
                setExpired(false);
            }
        });

    }

    /**
     * @see ILineBreakpoint#getLineNumber()
     */
    public int getLineNumber() throws CoreException {
        return ensureMarker().getAttribute(IMarker.LINE_NUMBER, -1);
    }

    /**
     * @see ILineBreakpoint#getCharStart()
     */
    public int getCharStart() throws CoreException {
        return ensureMarker().getAttribute(IMarker.CHAR_START, -1);
    }

    /**
     * @see ILineBreakpoint#getCharEnd()
     */
    public int getCharEnd() throws CoreException {
        return ensureMarker().getAttribute(IMarker.CHAR_END, -1);
    }

    public void addLineBreakpointAttributes(final Map attributes, final String modelIdentifier, final boolean enabled, final int lineNumber, final int charStart, final int charEnd) {
        attributes.put(IBreakpoint.ID, modelIdentifier);
        attributes.put(IBreakpoint.ENABLED, new Boolean(enabled));
        attributes.put(IMarker.LINE_NUMBER, new Integer(lineNumber));
        attributes.put(IMarker.CHAR_START, new Integer(charStart));
        attributes.put(IMarker.CHAR_END, new Integer(charEnd));
    }

    public void addSourceNameAndHitCount(final Map attributes, final String sourceName, final int hitCount) {
        attributes.put("com.ibm.voicetools.debug.vxml.model.attrib.sourceName", sourceName);
        if (hitCount > 0) {
            attributes.put("com.ibm.voicetools.debug.vxml.model.attrib.hitCount", new Integer(hitCount));
            attributes.put("com.ibm.voicetools.debug.vxml.model.attrib.expired", Boolean.FALSE);
        }
    }

    /**
     * Return the appropriate string to use as a marker message depending upon 
     * the "cause" to use for suspending the breakpoint
     * @return java.lang.String  Condition message
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    public String getConditionMessage() throws CoreException {
        if (isConditionEnabled()) {
            String condition = getCondition();
            String evaluationResult = getEvaluationResult();
            boolean condition_results_true = (getEvaluationType() == 1);
            if (condition_results_true) {
                return MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLConditionBreakpoint.markerMessage.conditionResultsTrue"), new String[] { condition });
            } else {
                return MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLConditionBreakpoint.markerMessage.conditionResultsModified"), new String[] { condition, evaluationResult });
            }
        }
        return null;
    }
    /**
     * Return the appropriate string to use as a marker message depending upon 
     * the "cause" to use for suspending the breakpoint
     * @return java.lang.String Variable modification message
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    public String getVarModConditionMessage() throws CoreException {
        if (isVarModConditionEnabled()) {
            return MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLVariableBreakpoint.markerMessage"), new String[] { getVarName(), getVarValue()});
        }
        return null;
    }

    /**
     * Return the appropriate string to use as a marker message depending upon 
     * the "cause" to use for suspending the breakpoint
     * @param conditionEnabled
     * @param condition
     * @param hitCount
     * @return java.lang.String  Condition message or the default marker message
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    protected String getMarkerMessage(boolean conditionEnabled, String condition, int hitCount) throws CoreException {
        if (conditionEnabled && (condition != null)) {
            String msg = getSourceFile();
            if (msg == null) {
                msg = ""; //$NON-NLS-1$
            }
            msg += MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLLineBreakpoint._[Condition__{0}]"), new String[] { condition }); //$NON-NLS-1$
            return msg;
        } else {
            return super.getMarkerMessage(hitCount);
        }
    }

    /**
     * @see VoiceXMLBreakpoint#getMarkerMessage(int)
     */
    protected String getMarkerMessage(int hitCount) throws CoreException {
        return getMarkerMessage(isConditionEnabled(), getCondition(), hitCount);
    }

    /**
     * Returns <code>true</code> if this breakpoint supports conditional enablement,
     * otherwise returns <code>false</code>.
     * 
     * @return <code>true</code> if this breakpoint supports conditional
     *  enablement, otherwise <code>false</code>
     */
    public boolean supportsCondition() {
        return true;
    }

    protected boolean hasCondition() {
        try {
            String condition = this.getCondition();
            if ((isConditionEnabled()) && (condition != null) && (condition.length() > 0))
                return true;
            else
                return false;
        } catch (CoreException exception) {
            return false;
        }
    }
    public String getEvaluationResult() throws CoreException {
        return ensureMarker().getAttribute(EVALUATION_RESULT, null);
    }

    public int getEvaluationType() throws CoreException {
        return ensureMarker().getAttribute(EVALUATION_TYPE, 0);
    }

    /**
     * Returns the conditional expression associated with this breakpoint
     * or <code>null</code> if none.
     * @return java.lang.String Breakpoint condition expression
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    public String getCondition() throws CoreException {
        return ensureMarker().getAttribute(CONDITION, null);
    }

    /**
     * Sets the expression associated with this breakpoint.
     * @param exp The expression
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    public void setCondition(String exp) throws CoreException {
        if (exp != null && exp.trim().length() == 0) {
            exp = null;
        }
        setAttributes(new String[] { CONDITION, IMarker.MESSAGE }, new Object[] { exp, getMarkerMessage(isConditionEnabled(), exp, getHitCount())});
    }

    /**
     * Returns if this breakpoint has a condition that is enabled.
     * @return boolean Whether breakpoint condition is enabled
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    public boolean isConditionEnabled() throws CoreException {
        return ensureMarker().getAttribute(CONDITION_ENABLED, false);
    }

    /**
     * Sets the enabled state of the breakpoint condition.
     * @param enabled Whether condition is enabled
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    public void setConditionEnabled(boolean enabled) throws CoreException {
        setAttributes(new String[] { CONDITION_ENABLED, IMarker.MESSAGE }, new Object[] { new Boolean(enabled), getMarkerMessage(enabled, getCondition(), getHitCount())});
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
     * Returns whether a variable modification condition is enabled
     * and names a variable.
     */
    protected boolean hasVarModCondition() {
        try {
            String varName = this.getVarName();
            if ((isVarModConditionEnabled()) && (varName != null) && (varName.length() > 0))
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
     * Returns the varValue associated with this breakpoint
     * or <code>null</code> if none.
     */
    public String getVarValue() throws CoreException {
        return ensureMarker().getAttribute(VARMOD_VALUE, null);
    }

    /**
     * Sets the varName associated with this breakpoint
     */
    public void setVarName(String varName) throws CoreException {
        if (varName != null && varName.trim().length() == 0) {
            varName = null;
        }
        setAttributes(new String[] { VARMOD_NAME, IMarker.MESSAGE }, new Object[] { varName, getMarkerMessage(getHitCount())});
    }

    public boolean isVarModConditionEnabled() throws CoreException {
        return ensureMarker().getAttribute(VARMOD_CONDITION_ENABLED, false);
    }

    public void setVarModConditionEnabled(boolean varModConditionEnabled) throws CoreException {
        setAttributes(new String[] { VARMOD_CONDITION_ENABLED, IMarker.MESSAGE }, new Object[] { new Boolean(varModConditionEnabled), getMarkerMessage(getHitCount())});
    }

    /**
     * The debug target for this thread is terminating. Clean up our flags
     * @param thread the thread that we are cleaning up for.
     */
    public void cleanupForThreadTermination(VoiceXMLThread thread) {
        super.cleanupForThreadTermination(thread);
        try {
            if ((isVarModConditionEnabled()) || ((isConditionEnabled()) && (getEvaluationType() == 0)))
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
        setSuspended(false);
        try {
            if (!isEnabled() || isExpired()) {
                VoiceXMLDebugModelPlugin.debugMsg("**** CheckBreakpoint - EXITING - BP NOT Enabled");
                return false;
            }
            String sourceName;
            try {
                sourceName = thread.getURLWorkspacePath(filename);
                if ((sourceName == null) || (sourceName.length() == 0)) {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
            // Check to see if the filename matches
            if (!ensureMarker().getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.sourceName", "").equalsIgnoreCase(sourceName)) {
                VoiceXMLDebugModelPlugin.debugMsg("**** CheckBreakpoint - EXITING - Different source files");
                return false;
            }
            VoiceXMLDebugModelPlugin.debugMsg("**** CheckBreakpoint - StackFrame(line=" + line + ") Breakpoint(line=" + this.getLineNumber() + ")");
            if (getLineNumber() != line) {
                VoiceXMLDebugModelPlugin.debugMsg("**** CheckBreakpoint - EXITING - Line numbers do NOT match");
                return false;
            }
            boolean bSuspend = true;
            boolean bExpire = false;
            if (hasVarModCondition()) {
                // Check to see if variable values match
                String newValue;
                try {
                    newValue = thread.getVarManager().variableToString(getVarName());
                } catch (NullPointerException ne) {
                    newValue = null;
                }
                if ((newValue != null) && (newValue.equals(getVarValue()))) {
                    bSuspend = false;
                }
            } // VarMod Check
            else if (hasCondition()) {
                // Check to see if the condition is met
                boolean condition_results_true = (getEvaluationType() == 1);
                String condition_expression = getCondition();
                if (condition_expression != null) {
                    String condition_result = thread.getVoiceXMLDebugTarget().eval(condition_expression);
                    if (condition_result != null) {
                        if (condition_results_true) {
                            // If condition not met, then keep going
                            if (condition_result.equals("true") == false) {
                                VoiceXMLDebugModelPlugin.debugMsg("**** CheckBreakpoint - EXITING - Condition met");
                                bSuspend = false;
                            }
                        } else if (condition_result.equals(getEvaluationResult())) {
                            // If condition is unchanged we don't suspend
                            VoiceXMLDebugModelPlugin.debugMsg("**** CheckBreakpoint - EXITING - Condition met");
                            bSuspend = false;
                        }
                    }
                } // Condition Check
            }
            if (!bSuspend) {
                return false;
            }
            if (bExpire) {
                setExpired(true);
            }
        } catch (DebugException funnelled) {} catch (CoreException coreX) {}

        return true;

    }
    /**
    * Returns the marker type of this breakpoint.
    *
    * @return String The marker type for breakpoint
    */
    public static String getMarkerType() {
        return VOICEXML_LINE_BREAKPOINT;
    }

    /**
         * 
         * @return String
         * @exception CoreException
         */
    public String getSourceFile() throws CoreException {
        return ensureMarker().getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.sourceName", null);
    }

    /**
     * @see VoiceXMLBreakpoint#setSuspended(boolean)
     */
    public void setSuspended(boolean suspended) {
        super.setSuspended(suspended);
        if (suspended) {
            if (watchVar != null) {
                watchVar.setProperty(1);
            }
        } else {
            if (watchVar != null) {
                watchVar.setProperty(0);
            }
        }
    }

}
