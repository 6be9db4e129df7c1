/*
 * Provides a dialog for entering a new ECMAScript expression or editing an existing one during
 * VoiceXML debugging. A null expression passed to the constructor means add mode, which picks the
 * add title and makes okPressed create a new expression; otherwise the given object is updated in
 * place. The text field revalidates on every edit so that blank input is reported as an error. On
 * OK the text is evaluated by the plugin's debug target, and only a non-null result closes the
 * dialog, after which getExpression returns the result.
 */
package com.ibm.voicetools.debug.vxml.ui.dialogs;

import com.ibm.voicetools.debug.vxml.model.ECMAScriptExpression;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget;
import com.ibm.voicetools.debug.vxml.ui.DebugUIMessages;
import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class VoiceXMLExpressionDialog extends AbstractDialog {
	
	/**
	 * Null until OK succeeds in add mode; in edit mode it is the caller's object, which okPressed
	 * changes in place.
	 */
	ECMAScriptExpression exp = null;
	Text exprEditControl = null;
	/**
	 * Captured when the dialog area is built and handed to any expression created in okPressed.
	 */
	VoiceXMLDebugTarget debugTarget;

	public VoiceXMLExpressionDialog(Shell parentShell,ECMAScriptExpression exp) {
		super(parentShell);
		this.exp = exp;
		// Must run after exp is assigned, since the title depends on whether it is null.
		setTitle();
	}

	protected void setExpression(ECMAScriptExpression exp) {
		this.exp = exp;
	}
	
	public ECMAScriptExpression getExpression() {
		return exp;
	}
	
	protected void setTitle() {
		if (exp == null) {
			setTitle(DebugUIMessages.getString("VoiceXMLExpressionDialog.add.title")); 	//$NON-NLS-1$
		} else {
			setTitle(DebugUIMessages.getString("VoiceXMLExpressionDialog.edit.title")); //$NON-NLS-1$
		}
	}
		
	protected Control createDialogArea(Composite parent) {
        // attach the debugger help context to the dialog area
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "debug_main"); //$NON-NLS-1$
		debugTarget = VoiceXMLDebugModelPlugin.getDefault().getDebugTarget();
		
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		mainComposite.setLayout(compositeLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 400;
		mainComposite.setLayoutData(gridData);
		
		Composite composite = new Composite(mainComposite, SWT.NONE);
		GridLayout compositeLayout2 = new GridLayout();
		compositeLayout2.numColumns = 1;
		composite.setLayout(compositeLayout2);
		
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label promptLabel = new Label(composite, SWT.NONE);
		promptLabel.setText(DebugUIMessages.getString("VoiceXMLExpressionDialog.Expression.label"));  //$NON-NLS-1$
		promptLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		exprEditControl = new Text(composite, SWT.SINGLE | SWT.BORDER);
		String exprText = null;
		if (exp != null)
			exprText = exp.getExpressionText();
		
		if ( exprText != null) {
			exprEditControl.setText(exprText);
		}
		GridData gridDataAll = new GridData( GridData.FILL_HORIZONTAL);
		
		exprEditControl.setLayoutData(gridDataAll);
		exprEditControl.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {				
				updateOKButtonStatus();
			}
		});
		// Validates once up front, so prefilled edit text starts with OK status and an empty add
		// field starts in error.
		updateOKButtonStatus();
		return mainComposite;
	}
				
	protected void updateOKButtonStatus() {
	    IStatus status = null;
	    String expText = exprEditControl.getText();
	    // Whitespace-only text counts as empty: "  " trims to length 0 and yields the error
	    // status.
	    if (expText == null || expText.trim().length() == 0) {
	    	status = new Status(IStatus.ERROR, VXMLUIModelPlugin.getUniqueIdentifier(), 0, DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.errorMsg.invalidCondition"), null); //$NON-NLS-1$
	    } else {
	        status = new Status(IStatus.OK, VXMLUIModelPlugin.getUniqueIdentifier(), 0, " ", null); //$NON-NLS-1$
	    }
	    updateStatus(status);
	}

	
	protected void okPressed() {
		String expText = exprEditControl.getText();
 
		// A null result means the expression could not be evaluated, so the error is shown and the
		// early return keeps the dialog open for the text to be corrected.
		Object obj = VoiceXMLDebugModelPlugin.getDefault().getDebugTarget().eval(expText);
		if ( obj == null) { //can not evaluate specified expression
			IStatus status = new Status(IStatus.ERROR, VXMLUIModelPlugin.getUniqueIdentifier(), 0, DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.errorMsg.unableToEvaluate"), null); //$NON-NLS-1$
			updateStatus(status);
			return;
		} else {
			if (exp == null) {
				exp = new ECMAScriptExpression(debugTarget, expText);
			} else
				exp.setExpressionText(expText);
			super.okPressed();
		}

	}
}
