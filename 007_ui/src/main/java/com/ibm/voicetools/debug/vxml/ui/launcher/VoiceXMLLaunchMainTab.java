/*
 * Extends the JSV launch tab with a choice between a local VoiceXML file and the URL field, plus a
 * break-on-new-file checkbox shown only in debug mode. createControl adds these widgets above the
 * inherited ones and removes two inherited controls; initializeFrom, performApply and
 * isValidConfiguration read and write MODE_LOCAL, VXML_SOURCE and BREAK_ON_NEW_FILE. The
 * aggregator option is hidden and stored as false.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;
import com.ibm.voicetools.debug.vxml.ui.VoiceXMLDebugImages;
import com.ibm.voicetools.debug.vxml.ui.launcher.jsv.JSVLaunchMainTab;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Main tab of a VoiceXML launch: the document as a workspace file or file-system path (MODE_LOCAL),
 * or as a URL, and the speech input mode. The URL field and the speech input controls are the JSV tab's.
 */
public class VoiceXMLLaunchMainTab extends JSVLaunchMainTab {

	protected Button fLocalButton;
	protected Button fURLButton;
	protected Button fBreakOnNewFileButton;

	public void createControl(Composite parent) {
		// The JSV tab's controls must exist first, because the code below hides, reorders and
		// disposes some of them.
		super.createControl(parent);
		Composite comp = (Composite)getControl();
		fHideAggregatorSourceButton.setVisible(false);

		Composite fileComp = new Composite(comp, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fileComp.setLayout(layout);
		fileComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// moveAbove(null) puts the new composite first among the children, so the grid lays it out
		// at the top of the tab.
		fileComp.moveAbove(null);

		// Span 2 gives the radio its own row in the two-column grid, with the text field and
		// Browse button on the row below.
		fLocalButton = createRadioButton(fileComp, LauncherMessages.getString("VXMLMainTab.VoiceXML_File")); //$NON-NLS-1$
		((GridData)fLocalButton.getLayoutData()).horizontalSpan = 2;
		fLocalFileText = new Text(fileComp, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 15;
		fLocalFileText.setLayoutData(data);
		fLocalFileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		fProjButton = createPushButton(fileComp, LauncherMessages.getString("VXMLMainTab.Browse"), null); //$NON-NLS-1$
		fProjButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				chooseWorkspaceFile();
			}
		});
		fURLButton = createRadioButton(fileComp, LauncherMessages.getString("VXMLMainTab.JSV_URL")); //$NON-NLS-1$
		((GridData)fURLButton.getLayoutData()).horizontalSpan = 2;
		// Only the URL radio has a listener: SWT also sends a selection event to the radio that
		// loses the selection, so switching either way reaches handleModeSelected.
		fURLButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleModeSelected();
			}
		});
		// the JSV tab's spacer and label above the URL field give way to the radio button
		Control[] children = comp.getChildren();
		// Since fileComp was moved to the front, indexes 1 and 2 are the first two controls the
		// JSV tab created; reordering those controls changes what is disposed here.
		children[1].dispose();
		children[2].dispose();

		fBreakOnNewFileButton = new Button(comp, SWT.CHECK);
		fBreakOnNewFileButton.setText(LauncherMessages.getString("VXMLMainTab.BreakOnNewFile")); //$NON-NLS-1$
		fBreakOnNewFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		// In run mode the checkbox still exists and its value is still saved; it is only
		// invisible.
		fBreakOnNewFileButton.setVisible(isDebugMode());
		// Needed because controls were added, moved and disposed after the page was first built.
		comp.layout(true);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		super.setDefaults(config);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", true); //$NON-NLS-1$
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE", false); //$NON-NLS-1$
	}

	public void initializeFrom(ILaunchConfiguration config) {
		super.initializeFrom(config);
		// These defaults apply if reading fails; the error is shown but the widgets are still
		// filled.
		boolean local = true;
		boolean breakOnNewFile = true;
		try {
			local = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", true); //$NON-NLS-1$
			breakOnNewFile = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", true); //$NON-NLS-1$
		} catch (CoreException ce) {
			setErrorMessage(LauncherMessages.getString("VXMLMainTab.Exception_reading_configuration")); //$NON-NLS-1$
		}
		// In local mode whatever the URL field now holds is moved into the file field and the URL
		// field is emptied; in URL mode the file field starts empty.
		fLocalFileText.setText(local ? fURLFileText.getText() : EMPTY_STRING);
		if (local) {
			fURLFileText.setText(EMPTY_STRING);
		}
		fLocalButton.setSelection(local);
		fURLButton.setSelection(!local);
		fBreakOnNewFileButton.setSelection(breakOnNewFile);
		handleModeSelected();
	}

	public void performApply(ILaunchConfigurationWorkingCopy config) {
		super.performApply(config);
		boolean local = fLocalButton.getSelection();
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", local); //$NON-NLS-1$
		// This runs after super.performApply, so in local mode the trimmed path replaces any
		// VXML_SOURCE already written; in URL mode that attribute is left to the JSV tab.
		if (local) {
			config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", fLocalFileText.getText().trim()); //$NON-NLS-1$
		}
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", fBreakOnNewFileButton.getSelection()); //$NON-NLS-1$
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE", false); //$NON-NLS-1$
	}

	public boolean isValidConfiguration(ILaunchConfiguration config) {
		// Cleared first so an error from an earlier check does not outlive its cause.
		setErrorMessage(null);
		setMessage(null);
		if (fLocalButton.getSelection()) {
			if (!VXMLUIModelPlugin.hasVoiceXMLExtension(fLocalFileText.getText().trim())) {
				setErrorMessage(LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_Filename")); //$NON-NLS-1$
				return false;
			}
		} else {
			String url = fURLFileText.getText().trim();
			try {
				new URL(url);
			} catch (MalformedURLException e) {
				setErrorMessage(LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL")); //$NON-NLS-1$
				return false;
			}
		}
		// The null test lets validation run when no speech script button exists; the script file
		// must exist only when that option is selected.
		if (fSpeechInputScriptButton != null && fSpeechInputScriptButton.getSelection()
				&& !new File(fSpeechInputScript.getText()).exists()) {
			setErrorMessage(LauncherMessages.getString("VXMLMainTab.Invalid_Speech_Script")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	public Image getImage() {
		return VoiceXMLDebugImages.getImage("com.ibm.voicetools.debug.vxml.ui.vxml_obj.gif"); //$NON-NLS-1$
	}

	protected void handleModeSelected() {
		boolean local = fLocalButton.getSelection();
		fLocalFileText.setEnabled(local);
		fProjButton.setEnabled(local);
		fURLFileText.setEnabled(!local);
		updateLaunchConfigurationDialog();
	}

	// picks a VoiceXML file of the workspace; its workspace path goes into the file field
	protected void chooseWorkspaceFile() {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new TreeLabelProvider(), new TreeContentProvider());
		dialog.setTitle(LauncherMessages.getString("Open_10")); //$NON-NLS-1$
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setAllowMultiple(false);
		// Only a file is taken; a selected folder or project, or Cancel, leaves the field
		// unchanged. The path is workspace-relative, such as /proj/app.vxml.
		if (dialog.open() == Window.OK && dialog.getFirstResult() instanceof IFile) {
			fLocalFileText.setText(((IFile)dialog.getFirstResult()).getFullPath().toString());
		}
	}
}
