/*
 * Works on a copy of the breakpoint's attributes. createDialogArea fills the check box, the text
 * field and the radio buttons from the copy, and missing attributes default to enabled and
 * break-when-true. okPressed writes the entries back into the copy, which the caller reads through
 * getAttributes. The OK button follows the status set by updateOKButtonStatus, which rejects an
 * enabled but blank condition. For a break on change, pressing OK evaluates the condition on the
 * current debug target and stores its value as the starting result. When there is no target or no
 * value, the dialog stays open with an error.
 */
package com.ibm.voicetools.debug.vxml.ui.dialogs;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget;
import com.ibm.voicetools.debug.vxml.ui.DebugUIMessages;
import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the condition of a condition breakpoint: the ECMAScript expression, whether it is in force,
 * and whether to break when it is true (evaluation type 1) or when its value changes (type 0).
 */
public class VoiceXMLBreakpointPropertiesDialog extends AbstractDialog {

	/**
	 * These keys are the names under which the dialog reads and writes each value in the attribute
	 * map.
	 */
	private static final String CONDITION = "com.ibm.voicetools.debug.vxml.model.attrib.condition"; //$NON-NLS-1$
	private static final String CONDITION_ENABLED = "com.ibm.voicetools.debug.vxml.model.attrib.conditionEnabled"; //$NON-NLS-1$
	private static final String EVALUATION_TYPE = "com.ibm.voicetools.debug.vxml.model.attrib.evalType"; //$NON-NLS-1$
	private static final String EVALUATION_RESULT = "com.ibm.voicetools.debug.vxml.model.attrib.evalResult"; //$NON-NLS-1$

	private String markerType;
	private Map attributes;

	private Text conditionText;
	private Button enabledButton;
	private Button trueButton;
	private Button changedButton;

	public VoiceXMLBreakpointPropertiesDialog(Shell parentShell, String markerType, Map attributes) {
		super(parentShell);
		this.markerType = markerType;
		// Copying the map means Cancel leaves the caller's map untouched; the edits are seen only
		// through getAttributes.
		this.attributes = new HashMap(attributes);
		setTitle(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.title")); //$NON-NLS-1$
	}

	public Map getAttributes() {
		return attributes;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 400;
		composite.setLayoutData(gridData);

		enabledButton = new Button(composite, SWT.CHECK);
		enabledButton.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.enableCondition.label")); //$NON-NLS-1$
		Object enabled = attributes.get(CONDITION_ENABLED);
		// An absent flag counts as enabled; a value that is not a Boolean would throw
		// ClassCastException here.
		enabledButton.setSelection(enabled == null || ((Boolean)enabled).booleanValue());

		Label label = new Label(composite, SWT.NONE);
		label.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.condition.label")); //$NON-NLS-1$

		conditionText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		conditionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Object condition = attributes.get(CONDITION);
		if (condition != null) {
			conditionText.setText((String)condition);
		}

		trueButton = new Button(composite, SWT.RADIO);
		trueButton.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.conditionIsTrue.label")); //$NON-NLS-1$
		changedButton = new Button(composite, SWT.RADIO);
		changedButton.setText(DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.valueChanges.label")); //$NON-NLS-1$
		Object type = attributes.get(EVALUATION_TYPE);
		// Absent means break when true, and any stored type other than 1 selects break on change.
		boolean whenTrue = type == null || ((Integer)type).intValue() == 1;
		trueButton.setSelection(whenTrue);
		changedButton.setSelection(!whenTrue);

		conditionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateOKButtonStatus();
			}
		});
		enabledButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateOKButtonStatus();
			}
		});
		// Run once so that OK starts disabled when the condition is enabled and empty.
		updateOKButtonStatus();
		return composite;
	}

	protected void updateOKButtonStatus() {
		IStatus status;
		String text = conditionText.getText();
		// A disabled condition may be blank; a text of only whitespace counts as blank.
		if (enabledButton.getSelection() && text.trim().length() == 0) {
			status = new Status(IStatus.ERROR, VXMLUIModelPlugin.getUniqueIdentifier(), 0, DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.errorMsg.invalidCondition"), null); //$NON-NLS-1$
		} else {
			status = new Status(IStatus.OK, VXMLUIModelPlugin.getUniqueIdentifier(), 0, " ", null); //$NON-NLS-1$
		}
		updateStatus(status);
	}

	protected void okPressed() {
		// The stored condition is trimmed, matching the blank check.
		String text = conditionText.getText().trim();
		int type = trueButton.getSelection() ? 1 : 0;
		// Evaluation happens only for an enabled change condition. A when-true or disabled
		// condition keeps any earlier EVALUATION_RESULT in the map.
		if (type == 0 && enabledButton.getSelection()) {
			// a break on change starts from the value the condition has now
			VoiceXMLDebugTarget target = VoiceXMLDebugModelPlugin.getDefault().getDebugTarget();
			String result = (target == null) ? null : target.eval(text);
			if (result == null) {
				updateStatus(new Status(IStatus.ERROR, VXMLUIModelPlugin.getUniqueIdentifier(), 0, DebugUIMessages.getString("VoiceXMLBreakpointPropertiesDialog.errorMsg.unableToEvaluate"), null)); //$NON-NLS-1$
				// Returning without super.okPressed keeps the dialog open and writes nothing.
				return;
			}
			attributes.put(EVALUATION_RESULT, result);
		}
		// The entries are written only after the evaluation succeeds, so a failed OK leaves the
		// copy unchanged.
		attributes.put(CONDITION, text);
		attributes.put(CONDITION_ENABLED, Boolean.valueOf(enabledButton.getSelection()));
		attributes.put(EVALUATION_TYPE, Integer.valueOf(type));
		super.okPressed();
	}
}
