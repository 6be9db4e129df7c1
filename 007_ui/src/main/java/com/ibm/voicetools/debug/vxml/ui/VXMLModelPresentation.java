/*
 * Supplies the labels, icons, editor inputs and editor ids that the Eclipse debug views use to
 * show the VoiceXML debug model: targets, threads, stack frames, ECMAScript variables, expressions
 * and several kinds of breakpoints. getImage and getText check the element's type and hand it to a
 * specialised helper. Breakpoint markers are first resolved to breakpoints through the platform
 * breakpoint manager. Icons are built from a base descriptor plus adornment flag bits, and the
 * shared descriptor registry turns them into images. Display options set through setAttribute live
 * in one attribute map, which controls condensed names and type-name prefixes across the text
 * helpers.
 */
package com.ibm.voicetools.debug.vxml.ui;

import com.ibm.voicetools.debug.vxml.model.ECMAScriptValue;
import com.ibm.voicetools.debug.vxml.model.ECMAScriptVariable;
import com.ibm.voicetools.debug.vxml.model.URLStorage;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLStackFrame;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLConditionBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLVariableBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLConditionBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLLineBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLNewFileBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLVariableBreakpoint;

import java.text.MessageFormat;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IDisconnect;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.ITerminate;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Provides labels for the VoiceTools ECMAScript debug elements. 
 */
public class VXMLModelPresentation extends LabelProvider implements IDebugModelPresentation {
	
	/**
	 * Reference type name that selects the String icon in every scope branch of getVariableImage.
	 */
	private static final String fgStringName = "String"; //$NON-NLS-1$
	/**
	 * Presentation options received through setAttribute, keyed by attribute id.
	 * isShowCondensedData and isShowVariableTypeNames read them, and a missing key counts as
	 * false.
	 */
	protected HashMap fAttributes= new HashMap(3);
	/**
	 * Shared registry that turns the composed descriptors into images; every non-null image this
	 * class returns comes from it.
	 */
	protected ImageDescriptorRegistry fDebugImageRegistry= VXMLUIModelPlugin.getImageDescriptorRegistry();
	/**
	 * Each constructor call sets this field, so getDefault returns the most recently created
	 * presentation, or null before any exists.
	 */
	private static VXMLModelPresentation vmp = null;
	
	/**
	 * Constructs a specialized label provider to render ECMAScript model elements.
	 */
	public VXMLModelPresentation() {
		vmp = this;
	}
	
	public static VXMLModelPresentation getDefault() {
		return vmp;
	}
	
	/**
	 * @see IBaseLabelProvider#addListener(ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * @see IBaseLabelProvider#isLabelProperty(Object, String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means no property change is reported as affecting the labels this
		// provider gives.
		return false;
	}

	/**
	 * @see IBaseLabelProvider#removeListener(ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * @see ILabelProvider#getImage(Object)
	 */
	public Image getImage(Object element) {
		// A marker is resolved to its breakpoint first. Stack frames, threads, targets and
		// variables share one helper. Any CoreException, or any element of another type, yields
		// null, so no icon is shown.
		try {
			if (element instanceof IMarker) {
				// A marker whose breakpoint is missing or is not a VoiceXML breakpoint falls
				// through to the remaining type checks.
				IBreakpoint breakpoint= getBreakpoint((IMarker)element);
				if (breakpoint != null && breakpoint instanceof IVoiceXMLBreakpoint) {
					return getBreakpointImage((IVoiceXMLBreakpoint)breakpoint);
				}
			}			
			if (element instanceof IVoiceXMLBreakpoint) {
				return getBreakpointImage((IVoiceXMLBreakpoint)element);
			}		
			if (	element instanceof VoiceXMLStackFrame ||
					element instanceof VoiceXMLThread ||
					element instanceof VoiceXMLDebugTarget ||
					element instanceof ECMAScriptVariable) {
				return getDebugElementImage(element);
			}
		} catch (CoreException ce) {}
		return null;
	}
	
	/**
	 * Returns the image for the given VoiceTools breakpoint.
	 */
	public Image getBreakpointImage(IVoiceXMLBreakpoint breakppoint) throws CoreException {
		// Compute adornent flags specific to the breakpoint.
		int adornmentFlags= computeBreakpointAdornmentFlags(breakppoint);
		// The adornment flags are computed first and applied whatever the state; isEnabled only
		// chooses between the enabled and the disabled base icon.
		ImageDescriptor descriptor= null;
		if (breakppoint.isEnabled()) {
			descriptor= new VoiceXMLImageDescriptor(DebugUITools.getImageDescriptor("IMG_OBJS_BREAKPOINT"), adornmentFlags); //$NON-NLS-1$
		} else {
			descriptor= new VoiceXMLImageDescriptor(DebugUITools.getImageDescriptor("IMG_OBJS_BREAKPOINT_DISABLED"), adornmentFlags); //$NON-NLS-1$
		}
		// The image comes from the shared registry rather than being created here.
		return fDebugImageRegistry.get(descriptor);
	}

	/**
	 * Returns the image for the given VoiceTools variable.
	 */
	public Image getVariableImage(ECMAScriptVariable variable) {
		// The property bits pick the overlay flags. Bit 1 sets flags to 1056, which equals 0x400 |
		// 0x20, the same two bits computeBreakpointAdornmentFlags sets for suspended and enabled.
		// Bit 2 adds 0x200, so property 3 gives 1056 | 0x200 = 1568, and property 0 gives flags 0.
		int property= variable.getProperty();
		int flags= 0;
		if ((property & 1) != 0) {
			flags= 1056;
		}
		if ((property & 2) != 0) {
			flags |= 0x200;
		}
		
		ImageDescriptor descriptor=null;
		String vartypeName=null;
		String varName=null;
		
		try {
			// Within each scope family the type name chooses the icon: String, Number, Undefined,
			// Array and Boolean each have their own, and any other type name gets the Object icon.
			vartypeName=variable.getReferenceTypeName();
			// Pick the icon family from the variable's scope prefix
			varName=variable.getName().toLowerCase();
			
			// The name is lower-cased before the prefix tests, so "Application.x" also matches
			// this branch. A name with none of the five prefixes goes to the final else branch.
			if (varName.startsWith("application.")) { //$NON-NLS-1$
				// Each comparison puts the constant first and is case-sensitive, so a null type
				// name does not throw and falls to the Object icon.
				if (VXMLModelPresentation.fgStringName.equals(vartypeName))
					descriptor=VoiceXMLDebugImages.DESC_OBJS_APPLICATION_STRING;
				else if ("Number".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_APPLICATION_NUMBER;
				else if ("Undefined".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_APPLICATION_UNKNOWN;
				else if ("Array".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_APPLICATION_ARRAY;
				else if ("Boolean".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_APPLICATION_BOOLEAN;
				else
					descriptor=VoiceXMLDebugImages.DESC_OBJS_APPLICATION_OBJECT;
				
			} else if (varName.startsWith("session.")) { //$NON-NLS-1$
				if (VXMLModelPresentation.fgStringName.equals(vartypeName))
					descriptor=VoiceXMLDebugImages.DESC_OBJS_SESSION_STRING;
				else if ("Number".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_SESSION_NUMBER;
				else if ("Undefined".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_SESSION_UNKNOWN;
				else if ("Array".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_SESSION_ARRAY;
				else if ("Boolean".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_SESSION_BOOLEAN;
				else 
					descriptor=VoiceXMLDebugImages.DESC_OBJS_SESSION_OBJECT;
			} else if (varName.startsWith("document.")) { //$NON-NLS-1$
				if (VXMLModelPresentation.fgStringName.equals(vartypeName))
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DOCUMENT_STRING;
				else if ("Number".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DOCUMENT_NUMBER;
				else if ("Undefined".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DOCUMENT_UNKNOWN;
				else if ("Array".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DOCUMENT_ARRAY;
				else if ("Boolean".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DOCUMENT_BOOLEAN;
				else
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DOCUMENT_OBJECT;
			} else if (varName.startsWith("dialog.")) { //$NON-NLS-1$
				if (VXMLModelPresentation.fgStringName.equals(vartypeName))
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DIALOG_STRING;
				else if ("Number".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DIALOG_NUMBER;
				else if ("Undefined".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DIALOG_UNKNOWN;
				else if ("Array".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DIALOG_ARRAY;
				else if ("Boolean".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DIALOG_BOOLEAN;
				else
					descriptor=VoiceXMLDebugImages.DESC_OBJS_DIALOG_OBJECT;
			} else if (varName.startsWith("anonymous.")) { //$NON-NLS-1$
				if (VXMLModelPresentation.fgStringName.equals(vartypeName))
					descriptor=VoiceXMLDebugImages.DESC_OBJS_ANONYMOUS_STRING;
				else if ("Number".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_ANONYMOUS_NUMBER;
				else if ("Undefined".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_ANONYMOUS_UNKNOWN;
				else if ("Array".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_ANONYMOUS_ARRAY;
				else if ("Boolean".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_ANONYMOUS_BOOLEAN;
				else
					descriptor=VoiceXMLDebugImages.DESC_OBJS_ANONYMOUS_OBJECT;
			} else {
				// Other global variables. Send them the "Unknown" logo for now.
				if (VXMLModelPresentation.fgStringName.equals(vartypeName))
					descriptor=VoiceXMLDebugImages.DESC_OBJS_UNKNOWN_STRING;
				else if ("Number".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_UNKNOWN_NUMBER;
				else if ("Undefined".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_UNKNOWN_UNKNOWN;
				else if ("Array".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_UNKNOWN_ARRAY;
				else if ("Boolean".equals(vartypeName)) //$NON-NLS-1$
					descriptor=VoiceXMLDebugImages.DESC_OBJS_UNKNOWN_BOOLEAN;
				else
					descriptor=VoiceXMLDebugImages.DESC_OBJS_UNKNOWN_OBJECT;
			}
		} catch (DebugException de) {
			// If reading the name or the type fails, the generic unknown icon is used, but the
			// flags derived from the property bits are kept.
			descriptor=VoiceXMLDebugImages.DESC_OBJS_UNKNOWN_UNKNOWN;
		}
	
		// The descriptor keeps the property-derived flags.
		VoiceXMLImageDescriptor imageDescriptor= new VoiceXMLImageDescriptor(descriptor, flags);
		return fDebugImageRegistry.get(imageDescriptor);
	}
	
	/**
	 * Returns an image for the given debug element.
	 * @param element The debug element for which we need
	 * 	an icon.
	 * @return Image The icon for the debug element.
	 */
	protected Image getDebugElementImage(Object element) {
		ImageDescriptor descriptor= null;
		// Thread state is checked in the order suspended, terminated, running, so a thread
		// reporting both suspended and terminated gets the suspended icon.
		if (element instanceof VoiceXMLThread) {
			VoiceXMLThread thread= (VoiceXMLThread)element;
			if (thread.isSuspended()) {
				descriptor= DebugUITools.getImageDescriptor("IMG_OBJS_THREAD_SUSPENDED"); //$NON-NLS-1$
			} else if (thread.isTerminated()) {
				descriptor= DebugUITools.getImageDescriptor("IMG_OBJS_THREAD_TERMINATED"); //$NON-NLS-1$
			} else {
				descriptor= DebugUITools.getImageDescriptor("IMG_OBJS_THREAD_RUNNING"); //$NON-NLS-1$
			}
		} else if (element instanceof ECMAScriptVariable) {
			// Variables return here and skip the zero-flag wrapping below, because their flags
			// come from their property bits.
			return getVariableImage((ECMAScriptVariable)element);
		} else {
			// Stack frames and debug targets use the platform's default debug icon for the
			// element.
			descriptor= DebugUITools.getDefaultImageDescriptor(element);
		}
		// If the platform has no default icon for the element, no image is returned.
		if (descriptor == null) {
			return null;
		}
		// Elements other than variables get no adornment (flags 0).
		VoiceXMLImageDescriptor imageDescriptor= new VoiceXMLImageDescriptor(descriptor, 0);
		return fDebugImageRegistry.get(imageDescriptor);
	}
	
	/**
	 * @see ILabelProvider#getText(Object)
	 */
	public String getText(Object element) {
		// Order matters: IVariable is tested before IValue, and a marker before a breakpoint. Text
		// for targets and threads is built in a buffer so a terminated or disconnected prefix can
		// be inserted in front. A CoreException gives the not-responding message, and an
		// unrecognised element gives null.
		try {
			if (element instanceof VoiceXMLStackFrame) {
				return getStackFrameText((VoiceXMLStackFrame)element);
			}
			if (element instanceof IVariable) {
				return getVariableText((IVariable)element);
			}
			if (element instanceof IValue) {
				return getValueText((IValue)element);
			}
			if (element instanceof IMarker) {
				return getBreakpointText((IMarker)element);
			}
			if (element instanceof IVoiceXMLBreakpoint) {
				return getBreakpointText((IVoiceXMLBreakpoint)element);
			}
			if (element instanceof IExpression) {
				return getExpressionText((IExpression)element);
			} else {
				StringBuffer result= new StringBuffer();
				if (element instanceof IDebugTarget) {
					result.append(getDebugTargetText((IDebugTarget)element));
				} else if (element instanceof VoiceXMLThread) {
					result.append(getThreadText((VoiceXMLThread)element));
				}
				// Terminated is checked before disconnected, so at most one prefix is added. An
				// element that has neither target nor thread text still gets the prefix alone.
				if (element instanceof ITerminate && ((ITerminate)element).isTerminated()) {
					result.insert(0, DebugUIMessages.getString("VoiceXMLModelPresentation.<terminated>")); //$NON-NLS-1$
					return result.toString();
				} else if (element instanceof IDisconnect && ((IDisconnect)element).isDisconnected()) {
					result.insert(0, DebugUIMessages.getString("VoiceXMLModelPresentation.<disconnected>")); //$NON-NLS-1$
					return result.toString();
				}
				// Any other element that is neither terminated nor disconnected yields null.
				if (result.length() > 0) {
					return result.toString();
				}
				return null;
			}
		} catch (CoreException e) {}
		return DebugUIMessages.getString("VoiceXMLModelPresentation.<not_responding>"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the name of the source file containing the code for this stack frame.
	 */
	protected String getSourceFileName(VoiceXMLStackFrame stackFrame) throws DebugException {
		// A null frame or a null URI gives null. Otherwise the URI is shortened to its last path
		// segment when condensed data is on.
		if (stackFrame != null) {
			String sourceFileName = stackFrame.getURI();
			if (sourceFileName != null) {
				return getQualifiedName(sourceFileName);
			}
		}
		return null;
	}

	/**
	 * Returns text for the given debug target.
	 */
	protected String getDebugTargetText(IDebugTarget target) throws DebugException {
		// A target that is still running gets a suffix: "ready" when it has no threads and "call
		// in progress" when it has any. A terminated target shows only its name, and getText adds
		// the terminated prefix.
		String name= target.getName();
		if (!target.isTerminated()) {
			if (!target.hasThreads()) {
				name += DebugUIMessages.getString("VoiceXMLModelPresentation.target_ready"); //$NON-NLS-1$
			} else {
				name += DebugUIMessages.getString("VoiceXMLModelPresentation.target_call_in_progress"); //$NON-NLS-1$
			}
		}
		return name;
	}
	
	/**
	 * Returns text for the given thread.  If the thread is suspended due
	 * to a breakpoint the line number is included.
	 */
	protected String getThreadText(VoiceXMLThread thread) throws DebugException {
		// State checks run in the order terminated, stepping, not suspended. Only a suspended
		// thread goes on to the file and line lookup.
		if (thread.isTerminated()) {
			return DebugUIMessages.getString("VoiceXMLModelPresentation.Thread_(Terminated)"); //$NON-NLS-1$
		} else if (thread.isStepping()) {
			return DebugUIMessages.getString("VoiceXMLModelPresentation.Thread_(Stepping)"); //$NON-NLS-1$
		} else if (!thread.isSuspended()) {
			return DebugUIMessages.getString("VoiceXMLModelPresentation.Thread_(Running)"); //$NON-NLS-1$
		}
		
		int lineNumber= 0;
		String sourceFileName="";
		VoiceXMLStackFrame frame= (VoiceXMLStackFrame)thread.getTopStackFrame();
		if (frame != null) {
			lineNumber= frame.getLineNumber();
			sourceFileName= getSourceFileName(frame);
		}
		
		IBreakpoint[] breakpoints= thread.getBreakpoints();
		if (breakpoints.length > 0 && breakpoints[0] instanceof IVoiceXMLBreakpoint) {
				return getFormattedString(DebugUIMessages.getString("VoiceXMLModelPresentation.Thread_(Suspended_[file_{0}]_[line_{1}]_[breakpoint])"), new String[]{sourceFileName, String.valueOf(lineNumber)}); //$NON-NLS-1$
		}
		return getFormattedString(DebugUIMessages.getString("VoiceXMLModelPresentation.Thread_(Suspended_[file_{0}]_[line_{1}])"), new String[]{sourceFileName, String.valueOf(lineNumber)}); //$NON-NLS-1$
	}
	
	/**
	 * Returns the text for this variable.
	 */
	protected String getVariableText(IVariable variable) throws DebugException {
		// With condensed data on, the display name is cut after the last dot, so
		// "application.count" becomes "count".
		String name= getQualifiedVariableName(((ECMAScriptVariable)variable).getDisplayName());
		if (name == null) {
			return null;
		}

		// When type names are shown, the label starts with the type, or "Undefined" if the type
		// name is empty, followed by a space.
		boolean showDelimiter= isShowVariableTypeNames();
		StringBuffer buffer= new StringBuffer();
		
		String className= variable.getReferenceTypeName();
		ECMAScriptValue value = (ECMAScriptValue) variable.getValue();
		if (showDelimiter) {
			
			if (className.length() > 0) {
				buffer.append(className);				
			} else {
				buffer.append("Undefined");				
			}
			buffer.append(' ');
		}
		buffer.append(name);
		
		// Arrays show their element count in brackets, taken from the number of the value's child
		// variables; a null value gives empty brackets. Example: a three-element array named list
		// gives "list[3]", or "Array list[3]" with type names on.
		if (className.equals("Array")) {
			buffer.append('[');
			if (value != null) {
				buffer.append(value.getVariables().length);
			}			
			buffer.append(']');
		}		
		
		// Values that have child variables get no " = value" part. A null value shows " =
		// undefined", because getValueText maps null to that text.
		if (value == null || !value.hasVariables()) {
			String valueText = getValueText(value);
			if (valueText != null && valueText.length() > 0) {
				buffer.append(" = ");
				buffer.append(valueText);
				
			}
		}		
				
		return buffer.toString();
	}

	/**
	 * Returns the text for the given value, or "undefined" when there is no value.
	 */
	protected String getValueText(IValue value) throws DebugException {
		return (value == null) ? "undefined" : value.getValueString();
	}
	
	/**
	 * Returns whether names should be shown in condensed form
	 */
	protected boolean isShowCondensedData() {
		// Condensed data is off unless a Boolean true was stored under this key through
		// setAttribute.
		Boolean b= (Boolean)fAttributes.get("com.ibm.voicetools.debug.vxml.ui.show_condensed_data");
		return (b == null) ? Boolean.FALSE.booleanValue() : b.booleanValue();
	}
	
	/**
	 * Returns whether variable type names should be shown
	 */
	protected boolean isShowVariableTypeNames() {
		// Type names are shown only when the platform's display-type-names attribute was set to
		// true through setAttribute.
		Boolean b= (Boolean)fAttributes.get(IDebugModelPresentation.DISPLAY_VARIABLE_TYPE_NAMES);
		return (b == null) ? Boolean.FALSE.booleanValue() : b.booleanValue();
	}
	
	/**
	 * Returns the text for the given expression and value.  The value is
	 * represented as: (value's type) value
	 */
	protected String getExpressionText(IExpression expression) throws DebugException {
		// The expression text is wrapped in double quotes, so x+1 becomes "x+1".
		String name= new StringBuffer(String.valueOf('"')).append(expression.getExpressionText()).append('"').toString();
		if (name == null) {
			return null;
		}

		boolean showDelimiter= isShowVariableTypeNames();
		StringBuffer buffer= new StringBuffer();
		
		// Without a value, the type shown is "undefined".
		String className= "undefined";
		IValue value= expression.getValue();
		if (value != null) {
			className= value.getReferenceTypeName();
		}
		if (showDelimiter) {
			// The type name is also cut after its last slash when condensed data is on. If it ends
			// up empty, it is left out together with its parentheses.
			String q= getQualifiedName(className);
			if (q.length() > 0) {
				buffer.append('(');
				buffer.append(q);
				buffer.append(')');
				buffer.append(' ');
			}
		}
		// A null value shows as "undefined".
		String txt= getValueText(value);
		if (txt.length() > 0) {
			buffer.append(txt);
		}
		String details= buffer.toString();
		// The quoted name fills {0} and the "(type) value" details fill {1} of the dialog message;
		// for example, "x" and "(Number) 3".
		return getFormattedString(DebugUIMessages.getString("VoiceXMLExpressionDialog.expression.details"), new String[]{name, details}); //$NON-NLS-1$
	}
	
	/**
	 * Returns the text to associate with the given marker. The marker is first mapped to
	 * its corresponding <code>IBreakpoint</code> object.
	 * @exception CoreException if an exception occurs while accessing properties of the marker.
	 */
	protected String getBreakpointText(IMarker marker) throws CoreException {
		// The marker is resolved through the platform breakpoint manager. A missing breakpoint, or
		// one that is not a VoiceXML breakpoint, gives null.
		IBreakpoint bp= DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(marker);
		if (bp != null && bp instanceof IVoiceXMLBreakpoint) {
			return getBreakpointText((IVoiceXMLBreakpoint)bp);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the text to associate with the given breakpoint.
	 * @exception CoreException if an exception occurs while accessing properties of the marker.
	 */
	protected String getBreakpointText(IVoiceXMLBreakpoint breakpoint) throws CoreException {
		StringBuffer label= new StringBuffer();
		
		// The kinds are tested in this order, so an object matching several of them is labelled as
		// the first one that matches. An unmatched kind gives an empty string, not null.
		if (breakpoint instanceof VoiceXMLLineBreakpoint)	{ 
			label.append(getLineBreakpointText((VoiceXMLLineBreakpoint)breakpoint));
		} else if (breakpoint instanceof VoiceXMLVariableBreakpoint) {
			label.append(getVariableBreakpointText((VoiceXMLVariableBreakpoint)breakpoint));
		} else if (breakpoint instanceof VoiceXMLConditionBreakpoint) {
			label.append(getConditionBreakpointText((VoiceXMLConditionBreakpoint)breakpoint));
		} else if (breakpoint instanceof VoiceXMLNewFileBreakpoint) {
			label.append(getNewFileBreakpointText((VoiceXMLNewFileBreakpoint)breakpoint));	
		}
		return label.toString();
	}
	
	/**
	 * Parts are appended in this order: file name, line, variable condition, condition, expired
	 * marker.
	 */
	protected String getLineBreakpointText(VoiceXMLLineBreakpoint lineBreakpoint) throws CoreException {
		String sourceFileName= getQualifiedName(lineBreakpoint.getSourceFile());
		
		StringBuffer label= new StringBuffer();
		label.append(sourceFileName);
		appendLineNumber(lineBreakpoint, label);
		appendVarConditional(lineBreakpoint, label);
		appendConditional(lineBreakpoint, label);
		appendExpired(lineBreakpoint, label);
		return label.toString();
	}
	
	protected StringBuffer appendLineNumber(VoiceXMLLineBreakpoint lineBreakpoint, StringBuffer label) throws CoreException {
		int lineNumber= lineBreakpoint.getLineNumber();
		// A line number of zero or less adds nothing to the label.
		if (lineNumber > 0){
			label.append(MessageFormat.format(DebugUIMessages.getString("VXMLModelPresentation.line.label"), new Integer(lineNumber))); //$NON-NLS-1$
		}
		return label;
	}
	
	protected void appendConditional(IVoiceXMLConditionBreakpoint bp, StringBuffer label) throws CoreException {
		// A null condition message adds nothing.
		String cond = bp.getConditionMessage();
		if (cond != null)
			label.append(cond);
	}
	
	protected void appendExpired(VoiceXMLBreakpoint bp, StringBuffer label) throws CoreException {
		if (bp.isExpired())
			label.append(DebugUIMessages.getString("VXMLModelPresentation.breakpoint.expired.label")); //$NON-NLS-1$
	}
	
	
	protected void appendID(IVoiceXMLBreakpoint bp, StringBuffer label) throws CoreException {
		// The breakpoint id is formatted into the id label message and appended to the label.
		label.append(getFormattedString(DebugUIMessages.getString("VXMLModelPresentation.breakpoint.id.label"), new String[]{String.valueOf(bp.getID())})); // $NON-NLS-1$
	}
	
	protected void appendVarConditional(IVoiceXMLVariableBreakpoint bp, StringBuffer label) throws CoreException {
		String cond = bp.getVarModConditionMessage();
		if (cond != null)
			label.append(cond);
	}	

	/**
	 * Variable breakpoints show the file, the variable condition and the expired marker, with no
	 * line number.
	 */
	protected String getVariableBreakpointText(VoiceXMLVariableBreakpoint bp) throws CoreException {
		String sourceFileName= getQualifiedName(bp.getSourceFile());
		
		StringBuffer label= new StringBuffer();
		label.append(sourceFileName);
		appendVarConditional(bp, label);
		appendExpired(bp, label);
		return label.toString();
	}
	
	/**
	 * Condition breakpoints show the file, the condition and the expired marker, with no line
	 * number.
	 */
	protected String getConditionBreakpointText(VoiceXMLConditionBreakpoint bp) throws CoreException {
		String sourceFileName= getQualifiedName(bp.getSourceFile());
		
		StringBuffer label= new StringBuffer();
		label.append(sourceFileName);
		appendConditional(bp, label);
		appendExpired(bp, label);
		return label.toString();
	}	
	
	protected String getNewFileBreakpointText(VoiceXMLNewFileBreakpoint newFileBreakpoint) throws CoreException {
		// New-file breakpoints always show one fixed label, with no file or line.
		return DebugUIMessages.getString("VXMLModelPresentation.newFileBP.label"); //$NON-NLS-1$
	}
	
	protected String getStackFrameText(VoiceXMLStackFrame stackFrame) throws DebugException {
		if (stackFrame == null) {
			return null;
		}
		int lineNumber = stackFrame.getLineNumber();
		String sourceFileName= getSourceFileName(stackFrame);
		return getFormattedString(DebugUIMessages.getString("VoiceXMLModelPresentation.StackFrame.file_{0}_at_line_{1}"), new String[]{sourceFileName, String.valueOf(lineNumber)}); //$NON-NLS-1$
	}
	
	/**
	 * @see IDebugModelPresentation#getEditorInput(Object)
	 */
	public IEditorInput getEditorInput(Object item) {
		
		// Markers and breakpoints are reduced to the resource of their marker, and a file then
		// becomes a file input. A marker with no breakpoint leaves item null, which matches none
		// of the checks and gives null.
		IEditorInput result = null;
		if (item instanceof IMarker) {
			item = getBreakpoint((IMarker)item);
		}
		if (item instanceof IVoiceXMLBreakpoint) {
			item = ((IVoiceXMLBreakpoint)item).getMarker().getResource();
		}		
		
		if (item instanceof IFile) {
			result = new FileEditorInput((IFile)item);
		} else if (item instanceof URLStorage) {
			URLStorage extGStorage = (URLStorage) item;
			// A workspace file is preferred when the URL storage can be adapted to one; otherwise
			// a storage input wraps the storage itself.
			IFile iFile = (IFile) extGStorage.getAdapter(IFile.class);
			if (iFile != null)
				result = new FileEditorInput(iFile);
			else
				result = new StorageEditorInput((URLStorage)item);
		}
		return result;
	}

	/**
	 * @see IDebugModelPresentation#getEditorId(IEditorInput, Object)
	 */
	public String getEditorId(IEditorInput input, Object item) {
		// Only file and storage inputs have an associated editor.
		if (input instanceof FileEditorInput || input instanceof StorageEditorInput) {
			// The choice rests only on the input name's suffix, compared case-sensitively. A name
			// ending in ".vxml" opens in the VXML editor, and every other file or storage name,
			// including one ending in ".VXML", opens in the JSV editor.
			if (input.getName().endsWith(".vxml"))
				return "com.ibm.voicetools.editor.vxml.StructuredTextEditorVXML";
			else
				return "com.ibm.voicetools.editor.jsv.StructuredTextEditorJSV";
		}
		return null;
	}
	
	/**
	 * @see IDebugModelPresentation#setAttribute(String, Object)
	 */
	public void setAttribute(String attribute, Object value) {
		// Null values are ignored, so a stored attribute cannot be removed through this method,
		// only overwritten.
		if (value == null) {
			return;
		}
		fAttributes.put(attribute, value);
	}
	
	/**
	 * No detail is computed here, and the listener is not notified.
	 */
	public void computeDetail(IValue value, IValueDetailListener listener) {
	}
	
	private int computeBreakpointAdornmentFlags(IVoiceXMLBreakpoint breakpoint) {
		// Flags start at 0 and are OR-ed: 0x400 when the breakpoint is suspended, 0x20 when it is
		// enabled, and 0x40 when any kind of condition is enabled. An enabled conditional line
		// breakpoint gives 0x20 | 0x40 = 0x60. On a CoreException the error is logged and the
		// flags gathered so far are returned.
		int adornmentFlags= 0;
		try {
			// Determine what adornments to use: suspended, enabled, conditional.
			if (breakpoint.isSuspended()) {
				adornmentFlags |= 0x400;
			}
			if (breakpoint.isEnabled()) {
				adornmentFlags |= 0x20;
			}
			// A line breakpoint counts as conditional when either its condition or its
			// variable-modification condition is enabled. The next two checks set the same bit, so
			// a breakpoint that matches more than one of them is unaffected.
			if (breakpoint instanceof VoiceXMLLineBreakpoint && ((((VoiceXMLLineBreakpoint)breakpoint).isConditionEnabled()) || ((VoiceXMLLineBreakpoint)breakpoint).isVarModConditionEnabled())) {
				adornmentFlags |= 0x40;
			}
			if (breakpoint instanceof IVoiceXMLVariableBreakpoint && ((IVoiceXMLVariableBreakpoint) breakpoint).isVarModConditionEnabled())
				adornmentFlags |= 0x40;
			if (breakpoint instanceof IVoiceXMLConditionBreakpoint && ((IVoiceXMLConditionBreakpoint) breakpoint).isConditionEnabled())
				adornmentFlags |= 0x40;
		} catch (CoreException e) {
			VXMLUIModelPlugin.log(e);
		}
		return adornmentFlags;
	}
	
	protected String getQualifiedName(String name) {
		// The name is cut only when condensed data is on and a slash exists: "dir/main.vxml"
		// becomes "main.vxml", and a name without a slash is returned whole.
		if (isShowCondensedData()) {
			int index= name.lastIndexOf('/');
			if (index >= 0) {
				return name.substring(index + 1);
			}
		}
		return name;
	}
	
	protected String getQualifiedVariableName(String name) {
		if (isShowCondensedData()) {
			// Same rule as getQualifiedName, but cutting at the last dot: "session.id" becomes
			// "id".
			int index= name.lastIndexOf('.');
			if (index >= 0) {
				return name.substring(index + 1);
			}
		}
		return name;
	}	
	
	/**
	 * Convenience overload that wraps the single argument in a one-element array.
	 */
	public static String getFormattedString(String string, String arg) {
		return getFormattedString(string, new String[]{arg});
	}	
	
	/**
	 * Gets a message and formats it.
	 * @return the formatted string
	 */
	public static String getFormattedString(String pattern, String[] args) {
		// MessageFormat fills the {0}, {1} placeholders in order and treats single quotes in the
		// pattern as quoting.
		return MessageFormat.format(pattern, args);
	}
	
	/**
	 * Returns the breakpoint associated with an <code>IMarker</code>.
	 * @param marker the marker which is associated with the breakpoint
	 * @return The breakpoint associated with the marker
	 */
	protected IBreakpoint getBreakpoint(IMarker marker) {
		// Returns null when no breakpoint is registered for the marker; the callers check the
		// result's type before using it.
		return DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(marker);
	}	
}
