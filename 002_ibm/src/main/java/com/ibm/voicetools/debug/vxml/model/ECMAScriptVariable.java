/*
 * Models one ECMAScript variable of a suspended VoiceXML stack frame for the Eclipse debug views,
 * holding its name, type name and ECMAScriptValue. Fresh data arrives through updateVariable,
 * which copies type, name and value from a newly read variable, and each real change marks this
 * variable modified. Setting the modified flag climbs to the variable that owns the parent value,
 * clearing it walks down through the child variables, and a CONTENT change event fires only while
 * the frame is suspended. Editing a value sends an assignment to the target and then re-reads the
 * variable through the thread's variable manager.
 */
package com.ibm.voicetools.debug.vxml.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class ECMAScriptVariable extends VoiceXMLDebugElement implements IVariable {

	/**
	 * Variables parent (if any)
	 */
	private ECMAScriptValue parent = null;
	/**
	 * VoiceXMLStackFrame associated with this variable
	 */
	private VoiceXMLStackFrame stackFrame;
	
	private String name;
	private String typeName;
	private ECMAScriptValue value;
	/**
	 * Reported by hasValueChanged; becomes true when name, type or value changes and is reset only
	 * through setModified(false).
	 */
	private boolean fModified = false;
	/**
	 * Starts at 0; SUSPEND and BREAKPOINT below are the values this class defines for it, and they
	 * differ from the same-named codes in IDebugEventConstants.
	 */
	private int iImageProperty = 0;
	public static final int SUSPEND = 1;
	public static final int BREAKPOINT = 2;	
	/**
	 * Constructs a new empty variable contained in the given stack frame.
	 * 
	 * @param value the parent value, or null
	 * @param stackFrame
	 */
	public ECMAScriptVariable(ECMAScriptValue value, VoiceXMLStackFrame stackFrame) {
		// The debug target is taken from the frame, so a null stackFrame fails here.
		super(stackFrame.getVoiceXMLDebugTarget());
		this.stackFrame = stackFrame;
		setParent(value);
	}
	public void setParent(ECMAScriptValue value)
	{
		this.parent = value;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IVariable#getValue()
	 */
	public IValue getValue() throws DebugException {
		return value;
	}
	
	public void setName(String name) {		
		// Two nulls count as equal, so an unchanged name fires nothing; setModified's
		// DebugException is swallowed so this setter never throws it.
		if ((this.name == null) ? (name != null) : !(this.name.equals(name)))  {
			this.name = new String(name);			
			try {
				setModified(true);
			} catch (DebugException e) {
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IVariable#getName()
	 */
	public String getName() throws DebugException {
		return name;
	}

	/**
	 * Returns the name without its qualifying prefix when this variable has a parent.
	 */
	public String getDisplayName() throws DebugException {
		int index = 0;

		// Top-level variables keep their full name; with a parent, "a.b.c" becomes "c", and a name
		// without a dot gives index -1, so substring(0) returns the whole name.
		if (this.parent == null){
			return name;
		}
		try
		{
			index = name.lastIndexOf('.');
			return name.substring(index + 1);
		}
		catch (NullPointerException e) {
			return name;
		}
	}

	public void setReferenceTypeName(String typeName) {
		if ((this.typeName == null) ? (typeName != null) : !(this.typeName.equals(typeName)))  {
			this.typeName = (typeName == null) ? null : new String(typeName);
			try {
				setModified(true);
			} catch (DebugException e) {
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IVariable#getReferenceTypeName()
	 */
	public String getReferenceTypeName() throws DebugException {
		return typeName;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValueModification#hasValueChanged()
	 */
	public boolean hasValueChanged() throws DebugException {
		return fModified;
	}

	/**
	 * Sets whether this variable's value has been modified. If modified,
	 * notification of the change is sent to all debug event listeners.
	 * 
	 * @param modified whether this variable's value has been modified
	 * @exception DebugException if this method is called on a terminated thread,
	 *  or if this method is unable to update this variable's value in the target
	 */
	public void setModified(boolean modified) throws DebugException {		
		ECMAScriptVariable var = null;
		// Returning early when the flag already holds the value also ends the upward and downward
		// walks.
		if (fModified != modified)  {
			fModified = modified;
			// Only setting the flag fires an event; clearing it never does.
			if (fModified && stackFrame.isSuspended()) {
				fireChangeEvent(DebugEvent.CONTENT);
			}			
			// Check if child variables have modifications.
			if (!modified)
			{
				IValue value = this.getValue();
				if (value == null || !value.hasVariables())
					return;
				// Clearing spreads to every child, and the cast requires the value to return an
				// ECMAScriptVariable array.
				ECMAScriptVariable[] vars = (ECMAScriptVariable[])value.getVariables();
				for (int i = 0; i < vars.length; i++) {
					var = vars[i];
					var.setModified(modified);
				}
			}
			else// if modified is true
			{
				if (parent != null)	{
					// Setting spreads upward: marking "a.b" modified also marks the variable that
					// owns parent value "a".
					var = (ECMAScriptVariable)parent.getAdapter(ECMAScriptVariable.class);
					if (var != null) {
						var.setModified(modified);
					}
				}
			}
		}
	}

	/**
	 * Sets this variable's value
	 * @param valueExpression The value of the variable.
	 */
	public void setValue(String valueExpression) throws DebugException {
		// For name "x" and expression "5" the target evaluates "x=5".
		getVoiceXMLDebugTarget().eval(name+"="+valueExpression); //$NON-NLS-1$
		// Re-read the variable from the target to pick up the new value.
		VoiceXMLThread thread = ((VoiceXMLThread)stackFrame.getThread());
		ECMAScriptVariable var = thread.getVarManager().createVariable(getName());
		boolean newValue = updateVariable(var);
		// A prior true flag is never cleared here, so it stays set even if the re-read found
		// nothing new.
		if (newValue){
			setModified(newValue);
		}		
	}

	/**
	 * Update the value of this variable
	 */
	public void setValue(IValue value) throws DebugException {		
		if (value != null) {
			if (value instanceof ECMAScriptValue) {
				// An existing value object is updated in place, so holders of it see the new type,
				// raw value and children; this method itself marks the variable modified only when
				// a value is first attached or removed, and ignores IValue types other than
				// ECMAScriptValue.
				if (this.value != null) {
					this.value.setTypeName(value.getReferenceTypeName());
					this.value.setValue(((ECMAScriptValue)value).getValueRaw());
					this.value.setVariables(((ECMAScriptValue)value).getUnsortedVariables());
				} else {
					this.value = (ECMAScriptValue)value;
					setModified(true);	
				}
			}
		} else {	// no value
			if (this.value != null) {		
				this.value = null;
				setModified(true);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValueModification#supportsValueModification()
	 */
	public boolean supportsValueModification() {
		try {
			// Only leaf variables with a name and a value are editable; Object and Array type
			// names are refused even without children, and a DebugException counts as not
			// editable.
			if (("Object".equals(getReferenceTypeName())) || ("Array".equals(getReferenceTypeName()))){
				return false;
			}
		
			if (value != null && name != null) {
				if (value.getVariables() == null || value.getVariables().length == 0) { 
					return true;
				}
			}
			return false;
		} catch (DebugException e) {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValueModification#verifyValue(java.lang.String)
	 */
	public boolean verifyValue(String expression) throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("ECMAScriptVariable.verifyValue("+ expression +")"); //$NON-NLS-1$ //$NON-NLS-2$
		if (stackFrame.isSuspended() && null != name){
			// The expression itself is evaluated in the target; any result except null,
			// "undefined" or "null" is accepted.
			String value = getVoiceXMLDebugTarget().eval(expression);						
			if((value != null) && !value.equals("undefined") && !value.equals("null"))	//$NON-NLS-1$	//$NON-NLS-2$
				return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValueModification#verifyValue(org.eclipse.debug.core.model.IValue)
	 */
	public boolean verifyValue(IValue value) throws DebugException {		
		if (value instanceof ECMAScriptValue) {
			return true;
		}
		return false;
	}
			
	public Object getAdapter(Class adapter) {
		VoiceXMLDebugModelPlugin.debugMsg("ECMAScriptVariable.getAdapter("+ adapter.getName() +")"); //$NON-NLS-1$ //$NON-NLS-2$
		if (adapter.equals(IVariable.class)
			|| adapter.equals(ECMAScriptVariable.class))
			return this;

		// When reading the value throws, control falls through to the later checks and ends at the
		// superclass.
		if (adapter.equals(IValue.class)
			|| adapter.equals(ECMAScriptValue.class))
			try {
				return this.getValue();
			} catch (DebugException e) {
			}
		if (adapter.equals(VoiceXMLStackFrame.class))
			return stackFrame;
		
		if (adapter.equals(IResource.class)){
			try
			{
				// Gets the frame's source element from the launch's source locator; a null storage
				// or a NullPointerException along that chain falls back to the superclass.
				URLStorage urlStorage = (URLStorage)this.getLaunch().getSourceLocator().getSourceElement(stackFrame);
				if (urlStorage != null)
				{
					return urlStorage.getAdapter(adapter);
				}
			}
			catch (NullPointerException e) {
				return super.getAdapter(adapter);			
			}
		}
		return super.getAdapter(adapter);
	}	

	/**
	 * Returns true if the variable has changed
	 */
	public boolean updateVariable(ECMAScriptVariable tmpVar)
		throws DebugException {
		if (tmpVar != null) {
			// The flag returned may already have been true before this call, so true does not
			// prove this call changed anything; a null tmpVar only reports the current flag.
			setReferenceTypeName(tmpVar.getReferenceTypeName());
			setName(tmpVar.getName());
			setValue(tmpVar.getValue());
		}
		return hasValueChanged();
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer varStr = new StringBuffer();

		// A child Number named "a.n" holding 3 prints as "{Number a.n=3}"; a missing value or
		// value string prints undefined, and a DebugException appends ERROR and still closes the
		// brace.
		if (parent != null) 
			varStr.append('{');
		
		try {
			varStr.append(getReferenceTypeName());
			varStr.append(' ');
			varStr.append(getName());
			varStr.append('=');
			ECMAScriptValue value = (ECMAScriptValue)this.getValue();
			if (value == null) {
				varStr.append("undefined"); //$NON-NLS-1$
			}
			else if (!value.hasVariables())
			{
				String valueString = value.getValueString();
				if(valueString == null)
					varStr.append("undefined"); //$NON-NLS-1$
				else
					varStr.append(valueString);
			}
			else //has children variables
			{			
				varStr.append(value.toString());
			}
		} catch (DebugException e) {
			varStr.append("ERROR"); //$NON-NLS-1$
		}
		if (parent != null)
			varStr.append('}');

		return varStr.toString();	
	}
	public void setProperty(int iProperty)	{
		// Fires a CONTENT event on any real change, without the suspended check that setModified
		// makes.
		if (iImageProperty != iProperty) 	{
			iImageProperty = iProperty;
			fireChangeEvent(DebugEvent.CONTENT);	
		}
	}	
	public int getProperty() 	{
		return iImageProperty;
	}

}
