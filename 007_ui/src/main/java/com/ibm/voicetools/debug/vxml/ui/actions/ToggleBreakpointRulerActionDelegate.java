/*
 * Gives the ruler an action that looks for a VoiceXML line breakpoint of this debug model on the
 * editor's resource at the clicked line. If one is there it is removed; otherwise a new line
 * breakpoint is created there. Only editor inputs that adapt to a workspace resource are handled.
 */
package com.ibm.voicetools.debug.vxml.ui.actions;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLLineBreakpoint;
import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Ruler action of the VoiceXML editor: adds a line breakpoint at the ruler line, or removes the one there.
 */
public class ToggleBreakpointRulerActionDelegate extends AbstractBreakpointRulerActionDelegate {

	protected IAction createAction(final ITextEditor editor, final IVerticalRulerInfo rulerInfo) {
		return new Action() {
			public void run() {
				// An input that does not adapt to a workspace resource gets no breakpoint.
				IResource res = editor.getEditorInput().getAdapter(IResource.class);
				if (res == null) {
					return;
				}
				// The ruler reports a 0-based line while breakpoints hold 1-based lines; e.g. a
				// click on the first line gives 0, which becomes 1.
				int line = rulerInfo.getLineOfLastMouseButtonActivity() + 1;
				try {
					IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
					IBreakpoint[] breakpoints = manager.getBreakpoints(VXMLUIModelPlugin.DEBUG_MODEL_ID);
					for (int i = 0; i < breakpoints.length; i++) {
						if (breakpoints[i] instanceof VoiceXMLLineBreakpoint
								&& res.equals(breakpoints[i].getMarker().getResource())
								&& ((VoiceXMLLineBreakpoint)breakpoints[i]).getLineNumber() == line) {
							manager.removeBreakpoint(breakpoints[i], true);
							// Returning after removing the first match means a toggle never both
							// removes and adds.
							return;
						}
					}
					VoiceXMLDebugModelPlugin.createLineBreakpoint(res, res.getFullPath().toString(), line, -1, -1, 0, true, null);
				} catch (CoreException e) {
					// A marker failure is logged rather than shown to the user.
					VXMLUIModelPlugin.log(e);
				}
			}
		};
	}
}
