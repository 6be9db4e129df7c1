/*
 * Supplies the main tab of the launch dialog for JSV pages. It edits the page URL and a
 * hide-aggregator-source checkbox that is shown only in debug mode. When the SHOW_TEXT_INPUT_MODE
 * option is "1", it also offers a choice of audio, text or script-file speech input. The dialog
 * calls setDefaults or initializeFrom to load attributes into the widgets, and performApply to
 * write them back under fixed launcher keys. Each widget listener calls
 * updateLaunchConfigurationDialog, which makes the dialog call isValid; isValid caches its result
 * in fValidConfiguration, and canSave returns that cached value.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher.jsv;

import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;
import com.ibm.voicetools.debug.vxml.ui.VoiceXMLDebugImages;
import com.ibm.voicetools.debug.vxml.ui.launcher.LauncherMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Implements the main tab for JSV launcher
 */
public class JSVLaunchMainTab extends AbstractLaunchConfigurationTab {

	/**
	 * Result of the latest isValid call; canSave returns it, so saving follows whatever the last
	 * validation decided.
	 */
	protected boolean fValidConfiguration = false;
    /**
     * Suffixes that isValidURL accepts for file: URLs, compared against the lower-cased URL, so
     * "page.JSP" passes as well.
     */
    private String[] allowableExtensions = {".jsv",".jsp"};
    protected Label fProjLabel;
    protected Label fLocalFileLabel;
    protected Text fLocalFileText;
    protected Text fLocalProjText;
    protected Button fProjButton;
    protected Label fMainLabel;
    protected Text fURLFileText;
    /**
     * Backs ATTR_HIDE_AGGREGATOR_SOURCE; it is hidden outside debug mode, but performApply still
     * saves its selection.
     */
    protected Button fHideAggregatorSourceButton;

	/**
	 * Toggle for audio, dialog box or text speech input
	 */
	protected Button fSpeechInputAudioButton;
	/**
	 * Like the audio button, this field and the three below stay null unless
	 * fShowTextInputModeControls is true.
	 */
	protected Button fSpeechInputTextButton;
	protected Button fSpeechInputScriptButton;
	protected Text fSpeechInputScript;
	protected Button fSpeechInputBrowseButton;

    protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
    
    /**
     * Set once in the constructor; when false, the speech input widgets are never built, and each
     * place in this class that touches them is reached only when this flag is true.
     */
    private boolean fShowTextInputModeControls = false;
    public JSVLaunchMainTab() {
    	super();
    	// Any value other than exactly "1", including the default "0", leaves the speech input
    	// controls off.
    	String test_mode = VXMLUIModelPlugin.getDefault().getOption("SHOW_TEXT_INPUT_MODE", "0");
    	if ( (test_mode != null) && (test_mode.equals("1")) ) {
    		fShowTextInputModeControls = true;
    	}
    	
    }

	/**
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "debug_main");
		Composite comp = new Composite(parent, SWT.NONE);
		// Registers the composite as this tab's top-level control, so every widget below is
		// created inside it.
		setControl(comp);
		GridLayout topLayout = new GridLayout();
		comp.setLayout(topLayout);
		
		createVerticalSpacer(comp, 1);	
		
		Label label = new Label(comp, SWT.NONE);
		label.setText(LauncherMessages.getString("VXMLMainTab.JSV_URL"));  //$NON-NLS-1$ 
    	
		// Text field specifying the URL of the JSV page being debugged
		fURLFileText = new Text(comp, SWT.SINGLE | SWT.BORDER);
		fURLFileText.setToolTipText(LauncherMessages.getString("JSVMainTab.URLPathEditControl.tooltip"));	
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 15;
		fURLFileText.setLayoutData(data);
		// Each edit asks the dialog to refresh, which runs isValid again and updates the error
		// message and buttons.
		fURLFileText.addModifyListener(new ModifyListener() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		});
		
		createVerticalSpacer(comp, 1);
		
		// The radio buttons share the parent comp3, so SWT keeps them mutually exclusive; the
		// script field and Browse button sit in the nested comp2.
		if ( fShowTextInputModeControls ) {
			Composite comp3 = new Composite(comp, SWT.NONE);
			GridLayout topLayout3 = new GridLayout();
			topLayout3.numColumns = 1;
			topLayout3.marginHeight = 0;
			topLayout3.marginWidth = 0;
			comp3.setLayout(topLayout3);		
			comp3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			fSpeechInputAudioButton = createRadioButton(comp3, LauncherMessages.getString("VXMLMainTab.Speech_Input_Audio")); // $NON-NLS-1$
			fSpeechInputAudioButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.Speech_Input_Audio.tooltip"));
			GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
			fSpeechInputAudioButton.setLayoutData(data3);
			fSpeechInputAudioButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleSpeechInputAudioSelected();
				}
			});		
			fSpeechInputTextButton = createRadioButton(comp3, LauncherMessages.getString("VXMLMainTab.Speech_Input_Text")); // $NON-NLS-1$
			fSpeechInputTextButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.Speech_Input_Text.tooltip"));
			GridData data4 = new GridData(GridData.FILL_HORIZONTAL);
			fSpeechInputTextButton.setLayoutData(data4);
			fSpeechInputTextButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleSpeechInputTextSelected();
				}
			});
			fSpeechInputScriptButton = createRadioButton(comp3, LauncherMessages.getString("VXMLMainTab.Speech_Input_File")); // $NON-NLS-1$
			fSpeechInputScriptButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.Speech_Input_File.tooltip"));
			GridData data5 = new GridData(GridData.FILL_HORIZONTAL);
			fSpeechInputScriptButton.setLayoutData(data5);
			fSpeechInputScriptButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleSpeechInputScriptSelected();
				}
			});
			
			// Two columns place the script path field and its Browse button side by side.
			Composite comp2 = new Composite(comp3, SWT.NONE);
			GridLayout topLayout2 = new GridLayout();
			topLayout2.numColumns = 2;
			topLayout2.marginHeight = 0;
			topLayout2.marginWidth = 0;
			comp2.setLayout(topLayout2);		
			comp2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
			fSpeechInputScript = new Text(comp2, SWT.SINGLE | SWT.BORDER);
			fSpeechInputScript.setToolTipText(LauncherMessages.getString("VXMLMainTab.SpeechInputFileEditControl.tooltip"));	
			GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
			data2.horizontalIndent = 15;
			fSpeechInputScript.setLayoutData(data2);
			fSpeechInputScript.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateLaunchConfigurationDialog();
				}
			});
			// Opens a file dialog whose result is written into the script field, which in turn
			// fires that field's modify listener.
			fSpeechInputBrowseButton = createPushButton(comp2,LauncherMessages.getString("VXMLMainTab.BrowseSpeechInputFile"), null);  //$NON-NLS-1$
			fSpeechInputBrowseButton.setToolTipText(LauncherMessages.getString("VXMLMainTab.SpeechInputFileBrowseButton.tooltip"));
			fSpeechInputBrowseButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					chooseSpeechInputFile();
				}
			});
			createVerticalSpacer(comp2, 1);
		}
    	
		// create a border which will group the hide aggregator button  ( very lightly )
		// only relevant in debug mode.
		Composite comp4 = new Composite(comp, SWT.NONE);
		GridLayout topLayout4 = new GridLayout();
		topLayout4.numColumns = 1;
		topLayout4.marginHeight = 0;
		topLayout4.marginWidth = 0;
		comp4.setLayout(topLayout4);   
		comp4.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fHideAggregatorSourceButton = new Button(comp4, SWT.CHECK);
		fHideAggregatorSourceButton.setText(LauncherMessages.getString("JSVMainTab.HideAggregatorSource")); // $NON-NLS-1$
		fHideAggregatorSourceButton.setToolTipText(LauncherMessages.getString("JSVMainTab.HideAggregatorSource.tooltip")); // $NON-NLS-1$
		// Checked here only as a starting state; initializeFrom replaces it with the stored
		// attribute.
		fHideAggregatorSourceButton.setSelection(true);
		fHideAggregatorSourceButton.setEnabled(true);
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		data3.horizontalIndent = 15;
		fHideAggregatorSourceButton.setLayoutData(data3);
		fHideAggregatorSourceButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				updateLaunchConfigurationDialog();
			}
		});
		
		// The checkbox is still created in run mode so that initializeFrom and performApply can
		// read and write it without null checks.
		if ( !isDebugMode() ) {
			fHideAggregatorSourceButton.setVisible(false);
		}
	}
    
	/**
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// New configurations start in audio mode with an empty VXML_SOURCE, so isValid rejects
		// them until a URL is typed.
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_AUDIO",true);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL",false);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE",true);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE", true);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR", LauncherMessages.getString("tempWorkspaceBaseDirectory"));
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", EMPTY_STRING);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE",true);
	}

	/**
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration config) {
		// These starting values are what the widgets receive when reading the configuration fails
		// before they are overwritten.
		boolean b_hide_aggregator_source = true;
		String s_url = EMPTY_STRING ;
		// speech input mode: 0 = audio, 1 = text, 2 = script file
		int i_speech_audio_mode = 0;
		String s_speech_script_file = EMPTY_STRING ;
		// On a CoreException the finally block still pushes whatever was read so far: if reading
		// the hide flag fails, the URL already read is shown and the checkbox falls back to true.
		try {
			config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", false);
			s_url=config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", EMPTY_STRING);
			config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE", true);
			config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", true);
			b_hide_aggregator_source = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE", true);
			if ( fShowTextInputModeControls ) {
				i_speech_audio_mode = config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0);
				s_speech_script_file=config.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_SPEECH_INPUT_FILE", EMPTY_STRING);
			}
		}
		catch (CoreException ce) {
			setErrorMessage(LauncherMessages.getString("VXMLMainTab.Exception_reading_configuration")); //$NON-NLS-1$
		}
		finally {
			fURLFileText.setText(s_url);
			fHideAggregatorSourceButton.setSelection(b_hide_aggregator_source);
			if ( fShowTextInputModeControls ) {
				// Maps the stored mode to the radio buttons; a value outside 0 to 2, say 5,
				// selects none, and a later performApply then stores 2.
				fSpeechInputAudioButton.setSelection(i_speech_audio_mode==0);
				fSpeechInputTextButton.setSelection(i_speech_audio_mode==1);
				fSpeechInputScriptButton.setSelection(i_speech_audio_mode==2);
				fSpeechInputScript.setText(s_speech_script_file);
				// Programmatic setSelection sends no selection event in SWT, so this call brings
				// the script field and Browse button into line with the restored mode.
				handleSpeechInputScriptSelected();
			}
		}
	}

	/**
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		
		// MODE_LOCAL, BREAK_ON_NEW_FILE, the temp workspace directory and delete-on-terminate are
		// written with fixed values whatever the user did.
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", false);
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE",fURLFileText.getText());		
		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", true);
		
		config.setAttribute(
				"com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR", 
				LauncherMessages.getString("tempWorkspaceBaseDirectory")); //$NON-NLS-1$
		
		config.setAttribute(
				"com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE", 
			true);

		config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE",fHideAggregatorSourceButton.getSelection());
		
		if ( fShowTextInputModeControls ) {
			// Set Speech Audio Mode here: 0 = audio, 1 = text, 2 = script file
			int speech_mode;
			// Converts the radio buttons back into the 0/1/2 mode number; when neither audio nor
			// text is selected, the result is 2.
			if (fSpeechInputAudioButton.getSelection() ) {
				speech_mode = 0;
			} else  if (fSpeechInputTextButton.getSelection() ) {
					speech_mode = 1;
			} else {
				speech_mode = 2;
			}
			config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", speech_mode);
			config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_SPEECH_INPUT_FILE", fSpeechInputScript.getText());
		}
		else {
			// Without the speech controls the mode is always forced to audio, and
			// ATTR_SPEECH_INPUT_FILE is left as it was.
			config.setAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0);
		}
	}

	/**
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return LauncherMessages.getString("VXMLMainTab.TabName");  //$NON-NLS-1$
	}

	public Image getImage() {
		return VoiceXMLDebugImages.getImage("com.ibm.voicetools.debug.vxml.ui.jsv_obj.gif");
	}

	/**
	 * @see ILaunchConfigurationTab#dispose()
	 */
	public void dispose() {
		super.dispose();
	}
	/**
	 * @see ILaunchConfigurationTab#isValid(ILaunchConfiguration)
	 */
	public boolean isValid(ILaunchConfiguration config) {
		// Caches the result so that canSave reports the same answer without validating again.
		fValidConfiguration = isValidConfiguration(config);
		return fValidConfiguration;
	}
	
	public boolean isValidConfiguration(ILaunchConfiguration config) {
	    // Clears the messages from the previous run first, so a corrected field does not keep
	    // showing an old error.
	    setErrorMessage(null);
	    setMessage(null);
	    String s;
		
		// Validation works on the trimmed text, while performApply saves the text exactly as
		// typed.
		s = fURLFileText.getText().trim();
		if (s.length() == 0) {
			setErrorMessage(LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL"));  //$NON-NLS-1$
			return false;
		}
		// isValidURL returns null when the URL is acceptable and an error message otherwise.
		s = isValidURL(s);
		if ( s != null ) {
			setErrorMessage(s);
			return false;
		}
		// Only checks the script file when the speech controls exist; isValidSpeechScript itself
		// ignores the path unless script mode is selected.
		if ( fShowTextInputModeControls ) {
			s = isValidSpeechScript(fSpeechInputScript.getText());
			if ( s != null ) {
				setErrorMessage(s);
				return false;
			}
		}
		return true;
	}
	
	protected String isValidURL(String url) {

		try {
			URL u = new URL(url);
			// XXX only testing local file URLs at this point
			if (url.startsWith("file:")) {
				boolean validFilespec = false;
				for (int i=0; i<allowableExtensions.length; i++) {
					if (url.toLowerCase().endsWith(allowableExtensions[i])) {
						validFilespec = true;
						break;
					}
				}
				if (validFilespec == false) {
					return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_Filename");
				}
				// Opening and closing the stream proves the file can be read; a missing file
				// throws IOException, which is reported as an invalid URL.
				InputStream is = u.openStream();
				if (is != null) {
					is.close();
				}
				else {
					return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
				}
			}
			return null;
		}
		catch (MalformedURLException e) {
			return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
		}
		catch (IOException e) {
			return LauncherMessages.getString("VXMLMainTab.Invalid_VoiceXML_URL");
		}
	}
	
	/**
	 * Returns null when script mode is off or the path names an existing file; otherwise, and on
	 * any exception from the check, it returns the invalid-script message.
	 */
	protected String isValidSpeechScript(String sScriptFile) {
		try {
			if ( fSpeechInputScriptButton.getSelection() ) {
				File f = new File(sScriptFile);
				if ( f.exists() ) return null;
				return LauncherMessages.getString("VXMLMainTab.Invalid_Speech_Script");
			}
			return null;
		}
		catch ( Exception e ) {
			return LauncherMessages.getString("VXMLMainTab.Invalid_Speech_Script");
		}
	}
	
	/**
	 * @see ILaunchConfigurationTab#canSave()
	 */
	public boolean canSave() {
		// Relies on isValid having run first; before that, the field still holds its initial
		// false.
		return fValidConfiguration;
	}

	/**
	 * Determines whether we are in debug mode or not.
	 * @return true if in debug mode, false otherwise
	 */
	protected boolean isDebugMode() {
		// Compares the dialog's launch mode with the debug mode constant, so it needs the tab to
		// be attached to a dialog.
		return getLaunchConfigurationDialog().getMode().equals(ILaunchManager.DEBUG_MODE);
	}

	protected void chooseSpeechInputFile() {
		String s = null;
		final FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
		dlg.setText(LauncherMessages.getString("Open_10")); //$NON-NLS-1$
		// FileDialog.open returns null when the user cancels, which leaves the current path
		// untouched.
		s = dlg.open();
		if (s != null) {
			fSpeechInputScript.setText(s);
		}
	}
	
	/**
	 * Audio mode needs no script, so the path field and Browse button are disabled.
	 */
	protected void handleSpeechInputAudioSelected() {
		fSpeechInputScript.setEnabled(false);
		fSpeechInputBrowseButton.setEnabled(false);
		updateLaunchConfigurationDialog();
	}

	protected void handleSpeechInputTextSelected() {
		fSpeechInputScript.setEnabled(false);
		fSpeechInputBrowseButton.setEnabled(false);
		updateLaunchConfigurationDialog();
	}

	/**
	 * SWT also sends a selection event to the radio button that loses its selection, so the
	 * handler reads the current state instead of assuming it was just checked.
	 */
	protected void handleSpeechInputScriptSelected() {
		if (fSpeechInputScriptButton.getSelection()) {
		    fSpeechInputScript.setEnabled(true);
			fSpeechInputBrowseButton.setEnabled(true);
		}
		else {
			fSpeechInputScript.setEnabled(false);
			fSpeechInputBrowseButton.setEnabled(false);
		}	
		updateLaunchConfigurationDialog();
	}
}
