package com.ibm.voicetools.debug.vxml.model.breakpoints;

import com.ibm.voicetools.debug.vxml.model.IVTLocation;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;

public class VoiceXMLNewFileBreakpoint extends VoiceXMLBreakpoint {
    private String sSavedSourceFilename = null;
    //Marker type for VoiceXML new file breakpoints
    public static final String VOICEXML_NEWFILE_BREAKPOINT = "com.ibm.voicetools.debug.vxml.model.VoiceXMLNewFileBreakpointMarker";
    /**
    * @see Breakpoint
    */
    public VoiceXMLNewFileBreakpoint() throws DebugException {
    }

    public VoiceXMLNewFileBreakpoint(final IResource resource, final boolean add, final Map attributes) throws DebugException {
        this(resource, add, attributes, VOICEXML_NEWFILE_BREAKPOINT);
    }

    /**
     * customizable method if additional attributes needed
     */
    protected VoiceXMLNewFileBreakpoint(final IResource resource, final boolean add, final Map attributes, final String markerType) throws DebugException {
        run(new IWorkspaceRunnable() {
            public void run(final IProgressMonitor monitor) throws CoreException {
                setMarker(resource.createMarker(markerType));
                attributes.put(IBreakpoint.ID, getModelIdentifier());
                attributes.put(IBreakpoint.ENABLED, new Boolean(true));
                ensureMarker().setAttributes(attributes);
                setAttribute(IMarker.MESSAGE, getMarkerMessage());
                register(add);
            }
        });

    }

    /**
     * This breakpoint has no info to display, it is always the same  
     * @return java.lang.String The marker's message to display in UI
     * @exception org.eclipse.core.runtime.CoreException The exception description.
     */
    protected String getMarkerMessage() throws CoreException {
        return "";
    }

    /*
    * Helper method returning the file at the top of the target's stack
    @param debugTarget The connected debug target
    @param thread      The debug thread
    @return java.lang.String the current file
    */
    private String getRunningSourceFilename(VoiceXMLDebugTarget debugTarget, VoiceXMLThread thread) {
        String theSourceFilename = null;
        IVTLocation[] theStack = debugTarget.getStack();
        if ((theStack != null) && (theStack.length > 0)) {
            theSourceFilename = theStack[0].getURI();
        }
        return theSourceFilename;
    }

    /**
     * The debug target for this thread is terminating. Clean up our flags
     * @param thread the thread that we are cleaning up for.
     */
    public void cleanupForThreadTermination(VoiceXMLThread thread) {
        super.cleanupForThreadTermination(thread);
        setSourceFilename(null);
    }

    private String getSourceFilename() {
        return sSavedSourceFilename;
    }

    public void setSourceFilename(String newSourceFilename) {
        sSavedSourceFilename = newSourceFilename;
    }

    public boolean checkBreakpoint(VoiceXMLThread thread, String filename, int line) {
        VoiceXMLDebugModelPlugin.debugMsg("Checking NEW FILE breakpoint:");
        setSuspended(false);
        try {
            if (!isEnabled()) {
                return false;
            }
        } catch (CoreException ce) {
        }

        // Check to see if a new file has been hit
        String originalValue = getSourceFilename();
        VoiceXMLDebugModelPlugin.debugMsg("     Previous file (" + originalValue + ")");
        VoiceXMLDebugModelPlugin.debugMsg("     Current  file (" + filename + ")");

        if ((filename != null) && (!filename.equals(originalValue))) {
            setSourceFilename(filename);
            return true;
        }
        return false;
    }

}
