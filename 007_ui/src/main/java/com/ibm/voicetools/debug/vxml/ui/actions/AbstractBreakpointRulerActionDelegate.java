package com.ibm.voicetools.debug.vxml.ui.actions;

import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;
import com.ibm.voicetools.editor.vxml.StructuredTextEditorVXML;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;

/**
 * Base class for ruler breakpoint action delegates.
 * Checks to make sure the action is applied to a VoiceXML editor.
 */
abstract class AbstractBreakpointRulerActionDelegate extends AbstractRulerActionDelegate {

	/**
	 * @see IMenuListener#menuAboutToShow(IMenuManager)
	 */
	public void menuAboutToShow(IMenuManager manager) {
		super.menuAboutToShow(manager);
	}

	/**
	 * @see IVerticalRulerListener#mouseDoubleClick(MouseEvent)
	 */
	public void mouseDoubleClick(MouseEvent event) {
		super.mouseDoubleClick(event);
	}

	/**
	 * @see IVerticalRulerListener#mouseDown(MouseEvent)
	 */
	public void mouseDown(MouseEvent event) {
		super.mouseDown(event);
	}

	/**
	 * @see IVerticalRulerListener#mouseUp(MouseEvent)
	 */
	public void mouseUp(MouseEvent event) {
		super.mouseUp(event);
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		super.run(action);
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart part) {
		IEditorPart p = part;
		if (p != null) {
			if (p instanceof StructuredTextEditorVXML) {
				p = (StructuredTextEditorVXML)p;
			} else {
				// not one of ours, clear
				p = null;
			}
		}
		
		if (p != null) {
			VXMLUIModelPlugin.debugMsg("Editor ID is " + p.getSite().getId());
		}
		super.setActiveEditor(action, p);
	}

}
