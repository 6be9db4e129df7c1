/*
 * Keeps the view it is installed in so the view's shell can parent the dialog. run does nothing
 * unless the model plug-in has a debug target. The expression is added to the expression manager
 * only when the dialog closes with OK.
 */
package com.ibm.voicetools.debug.vxml.ui.actions;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.ui.dialogs.VoiceXMLExpressionDialog;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Action of the Expressions view: opens the VoiceXML expression dialog and adds the expression
 * to the expressions of the debug session.
 */
public class AddExpressionActionDelegate implements IViewActionDelegate {

	private IViewPart fView;

	public void init(IViewPart view) {
		fView = view;
	}

	public void run(IAction action) {
		if (VoiceXMLDebugModelPlugin.getDefault().getDebugTarget() == null) {
			return;
		}
		VoiceXMLExpressionDialog dialog = new VoiceXMLExpressionDialog(fView.getSite().getShell(), null);
		if (dialog.open() == Window.OK) {
			DebugPlugin.getDefault().getExpressionManager().addExpression(dialog.getExpression());
		}
	}

	/**
	 * The action's enablement does not depend on the selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
