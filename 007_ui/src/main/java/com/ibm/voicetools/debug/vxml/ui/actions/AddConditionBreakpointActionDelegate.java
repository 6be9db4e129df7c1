/*
 * Enables an action only while the tracked editor is a StructuredTextEditorVXML whose input
 * resource has a VoiceXML extension. When run, it opens a breakpoint properties dialog prefilled
 * with default condition-breakpoint attributes and creates the breakpoint from the edited
 * attributes. init registers the delegate as a part listener, and init(IViewPart) reaches it
 * through the active window. partActivated, partOpened and partClosed then keep the tracked editor
 * current, and each change recomputes enablement. The first selectionChanged call stores the
 * action and seeds the state from the already active editor.
 */
package com.ibm.voicetools.debug.vxml.ui.actions;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLConditionBreakpoint;
import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;
import com.ibm.voicetools.debug.vxml.ui.dialogs.VoiceXMLBreakpointPropertiesDialog;
import com.ibm.voicetools.editor.vxml.StructuredTextEditorVXML;

import java.util.HashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Delegate for the Add Condition Breakpoint action.
 */
public class AddConditionBreakpointActionDelegate implements IWorkbenchWindowActionDelegate,
		IViewActionDelegate, IPartListener {

	/**
	 * Guards the one-time setup in selectionChanged, which is the first point at which this
	 * delegate receives its IAction.
	 */
	private boolean fInitialized= false;

	// Action we delegate to
	private IAction fAction = null;
	/**
	 * Editor currently tracked; set by part events and read by both enablement and resource
	 * lookup.
	 */
	private IEditorPart fEditorPart = null;		
	private IWorkbenchWindow fWorkbenchWindow = null;
	

	public void run(IAction action) {
		
		try {
			
			
			// Null when the editor input adapts to neither IFile nor IResource, in which case the
			// action does nothing.
			IResource res = getResource();
			if(res != null){
				
				// The workspace full path becomes the breakpoint's source name attribute.
				String theSource = res.getFullPath().toString();
				
				VXMLUIModelPlugin.debugMsg("Source file: " + theSource);


			 	Shell theShell = VXMLUIModelPlugin.getActiveWorkbenchShell();
		
				// Default attributes: enabled, empty and disabled condition, evaluation type 1;
				// the dialog lets the user change them before anything is created.
				HashMap att = new HashMap(10);
			 	
		
				att.put(IBreakpoint.ID, VXMLUIModelPlugin.DEBUG_MODEL_ID);
				att.put(IBreakpoint.ENABLED, new Boolean(true));
				att.put("com.ibm.voicetools.debug.vxml.model.attrib.sourceName",new String(theSource));
				att.put("com.ibm.voicetools.debug.vxml.model.attrib.condition",new String(""));
				att.put("com.ibm.voicetools.debug.vxml.model.attrib.conditionEnabled",new Boolean(false));
				att.put("com.ibm.voicetools.debug.vxml.model.attrib.evalType",new Integer(1));
				
				// Only an OK result creates a breakpoint; cancelling discards the attribute map.
				VoiceXMLBreakpointPropertiesDialog  tempDlg = new VoiceXMLBreakpointPropertiesDialog(theShell, "com.ibm.voicetools.debug.vxml.model.VoiceXMLConditionBreakpointMarker", att);

				if (tempDlg.open() == Window.OK) {
					// The cast assumes createConditionBreakpoint returns a
					// VoiceXMLConditionBreakpoint; if the user left evaluation type 0, the
					// breakpoint is marked not persisted, so it is not saved with the workspace.
					IVoiceXMLBreakpoint bp = VoiceXMLDebugModelPlugin.createConditionBreakpoint(res,tempDlg.getAttributes());
					VoiceXMLConditionBreakpoint temp = (VoiceXMLConditionBreakpoint)bp;
					if ( temp.getEvaluationType() == 0 ) {
						bp.setPersisted(false);
					}
					
				}
			}
			
		} catch (CoreException e) {
			// Core failures from breakpoint creation or setPersisted are logged, not rethrown, so
			// the action ends without a message.
			VXMLUIModelPlugin.log(e);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		// A view contribution supplies no window, so the active workbench window is used; this
		// also registers the part listener.
		init(VXMLUIModelPlugin.getActiveWorkbenchWindow());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// On the first call, store the action and adopt an already active VXML editor, because no
		// partActivated event arrives for an editor activated before listening began.
		if (!fInitialized) {
			setAction(action);
			// Added to pick up this event immediately
			if (getWorkbenchWindow() != null) {
				IWorkbenchPage page = getWorkbenchWindow().getActivePage();
				if (page != null) {
					IEditorPart part = page.getActiveEditor();
					if (part instanceof StructuredTextEditorVXML || part instanceof StructuredTextEditorVXML) {
						setEditorPart(part);
						// Set initial state
						update(getTextEditor().getSelectionProvider().getSelection());															
					}
				}
			}
			fInitialized= true;
		}
		// Every call, including the first, recomputes enablement from the tracked editor; the
		// selection itself is ignored.
		update(selection);		
	}	

	protected void update(ISelection selection) {
		setEnabledState(getEditorPart());
	}

	/**
	 * Enables the action whenever any text editor is tracked, without the VoiceXML extension check
	 * that setEnabledState applies.
	 */
	protected void update() {
		IAction action = getAction();
		if (action != null) {
			action.setEnabled(getTextEditor() != null);
		}
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		// Removes the listener added in init, so init must have set the window first.
		getWorkbenchWindow().getPartService().removePartListener(this);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		setWorkbenchWindow(window);
		// From here on, part events keep fEditorPart current.
		window.getPartService().addPartListener(this);
	}


	// ------ IPartListener
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partActivated(IWorkbenchPart part) {
		// Activating a non-VXML part leaves the previous editor tracked, so the action stays tied
		// to the last VXML editor.
		if (part instanceof StructuredTextEditorVXML || part instanceof StructuredTextEditorVXML) {
			setEditorPart((IEditorPart)part);

		}

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
		// Do nothing
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partClosed(IWorkbenchPart part) {
		// Closing any part other than the tracked editor has no effect.
		if (part == getEditorPart()) {
			setEditorPart(null);
			if (getAction() != null) {
				getAction().setEnabled(false);
			}
		}

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partDeactivated(IWorkbenchPart part) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partOpened(IWorkbenchPart part) {
		// An opened VXML editor is adopted only when none is tracked, so opening further editors
		// does not move the action off the current one.
		if ((part instanceof StructuredTextEditorVXML || part instanceof StructuredTextEditorVXML) && getTextEditor() == null) {
			setEditorPart((IEditorPart)part);
		}

	}

	/**
	 * Returns the tracked editor as an ITextEditor, or null when none is tracked.
	 */
	protected ITextEditor getTextEditor() {
		ITextEditor editor = null;
		if (fEditorPart != null) {
			if (fEditorPart instanceof StructuredTextEditorVXML) {
				editor = (StructuredTextEditorVXML)fEditorPart;
			} else if(!(fEditorPart instanceof StructuredTextEditorVXML)) {
				editor = (ITextEditor) fEditorPart;
			}

		}
		return editor;
	}
		
	protected IEditorPart getEditorPart() {
		return fEditorPart;
	}

	protected void setEditorPart(IEditorPart p) {
			fEditorPart = p;
			// Every change of editor, including to null, immediately recomputes enablement.
			setEnabledState(fEditorPart);

	}
	
	protected void setEnabledState(IEditorPart p) {
		if ( getAction() != null) {
			// For example, after the tracked editor closes, p is null and the action is disabled
			// without the resource being looked up.
			boolean state = p != null && (p instanceof StructuredTextEditorVXML) && isVoiceXMLInput();
			getAction().setEnabled(state);
		}
	}
	
	protected IAction getAction() {
		return fAction;
	}
	protected void setAction(IAction action) {
		fAction = action;
	}
	
	
	/**
	 * Returns the workbench window.
	 * 
	 * @return the workbench window
	 */
	protected IWorkbenchWindow getWorkbenchWindow() {
		return fWorkbenchWindow;
	}

	/**
	 * Sets the workbench window.
	 * 
	 * @param workbenchWindow the workbench window
	 */
	protected void setWorkbenchWindow(IWorkbenchWindow workbenchWindow) {
		fWorkbenchWindow = workbenchWindow;
	}
	
	 /**
	  * Class objects, loaded lazily and shared across instances, used as adapter keys for the
	  * editor input.
	  */
	 static Class fileClassCache = null;
	 static Class resourceClassCache = null;
	protected IResource getResource() {		
		// Requires a tracked editor; with none, getTextEditor returns null and this line throws a
		// NullPointerException.
		IEditorInput input = getTextEditor().getEditorInput();
		 Class clazz = fileClassCache;
		 if (fileClassCache == null) {
			 try {
				 clazz = Class.forName("org.eclipse.core.resources.IFile");
				 fileClassCache = clazz;
			 } catch (ClassNotFoundException e) {
				 // A missing class surfaces as an Error, which the CoreException handler in run
				 // does not catch.
				 throw new NoClassDefFoundError(e.getMessage());
			 }
		 }
		// The input is tried as a file first, then as any resource.
		IResource resource = (IResource)input.getAdapter(clazz);

		if (resource == null) {
			 clazz = resourceClassCache;
			 if (resourceClassCache == null) {
				 try {
					 clazz = Class.forName("org.eclipse.core.resources.IResource");
					 resourceClassCache = clazz;
				 } catch (ClassNotFoundException e) {
					 throw new NoClassDefFoundError(e.getMessage());
				 }
			 }			
			resource = (IResource) input.getAdapter(clazz);
		}
		return resource;
	}	
	
	/**
	 * Return whether the input that the current editor contains a VoiceXML document.
	 * @return boolean	True for VoiceXML, False otherwise.
	 */
	private boolean isVoiceXMLInput() {
		// The full path string is what the extension check tests.
		IResource resource = getResource();
		if (resource != null) {
			String name = resource.getFullPath().toString();
			return VXMLUIModelPlugin.hasVoiceXMLExtension(name);
		}
		return false;
	}

}
