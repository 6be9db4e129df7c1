package com.ibm.voicetools.debug.vxml.model;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * <p>This class models a value for a ECMAScript variable within a debug
 * session of a VoiceXML page.</p>
 */
public class ECMAScriptValue extends VoiceXMLDebugElement implements IValue, java.util.Comparator
{
	// variable types as defined by JavaScript
	public final static String UNDEFINED = "undefined";
	public final static String NULL = "null";
	public final static String VALUE_TRUE = "true";
	public final static String VALUE_FALSE = "false";
	public final static String TYPE_STRING = "String";
	public final static String TYPE_NUMBER = "Number";
	public final static String TYPE_OBJECT = "Object";
	public final static String TYPE_ARRAY = "Array";
	public final static String TYPE_BOOLEAN = "Boolean";
	public final static String TYPE_UNKNOWN = "Undefined";

	private static final IVariable[] EMPTY_VARIABLE_LIST = new ECMAScriptVariable[0];

	private ECMAScriptVariable parent = null;
	private String typeName = null;
	private String value = null;
	private IVariable[] variables = EMPTY_VARIABLE_LIST;	
	private IVariable[] sortedVariables = EMPTY_VARIABLE_LIST;

public ECMAScriptValue(ECMAScriptVariable var, VoiceXMLDebugTarget dt) 
{
	super(dt);

	setParent(var);
}
public void setParent(ECMAScriptVariable var)
{
	parent = var;
}
public String getReferenceTypeName() throws DebugException
{
	return typeName;
}
public String getValueString() throws DebugException
{
	if (value == null)
	{
		return UNDEFINED;
	}
	if (TYPE_STRING.equals(getReferenceTypeName()))
	{
		return "'" + value + "'";
	}
	return value;

}
public String getValueString(String val) throws DebugException
{
	if (val != null && (val.equals(NULL) || val.equals(UNDEFINED)))
	{
		return val;
	}
	if (TYPE_STRING.equals(getReferenceTypeName()))
	{
		return "'" + val + "'";
	}
	return val;

}

public boolean isAllocated() throws DebugException
{
	return false;
}
public IVariable[] getVariables() throws DebugException
{
	return sortedVariables;
}

protected IVariable[] getUnsortedVariables() throws DebugException
{
	return variables;
}

public boolean hasVariables() throws DebugException 
{
	if (variables != null && variables.length > 0) 
	{
		return true;
	} 
	else 
	{
		return false;
	}
}
public String toString()
{
	try
	{
		// A value that represents an Object still stores the name of
		// the type, so retrieve it and store it in case we need it.
		String typeN = getReferenceTypeName();
		if (hasVariables())
		{
			ECMAScriptVariable[] vars = (ECMAScriptVariable[])variables;
			int numChildren = 0;
			if (variables != null)
			{
				numChildren = variables.length;
			}
		    
			if (numChildren > 0) // it's a object and has more than 0 field
			{
				StringBuffer sb = new StringBuffer();
				
				for (int i=0; i<numChildren; i++)
				{
					sb.append(vars[i].toString());
				}
				return sb.toString();
			}
			else
			{
				return (UNDEFINED); 
			}
		}
		else // value is string or number. no children.
		{
			String valStr = getValueString();
			if(valStr == null) {
				return UNDEFINED;
			} else {
				return valStr;	
			}
		}
	}
	catch (DebugException e)
	{
		return "ERROR";
	}
}
/**
 * <p>Adapts to IValue or ECMAScriptValue with this value, and to IVariable or
 * ECMAScriptVariable with the parent variable.</p>
 */
public Object getAdapter(Class adapter)
{
	VoiceXMLDebugModelPlugin.debugMsg("ECMAScriptValue.getAdapter("+adapter.getName()+")");
	if (adapter.equals(IValue.class)
		|| adapter.equals(ECMAScriptValue.class)
		) // must retrun a IValue 
	{
		return this;
	}
	if (adapter.equals(IVariable.class)
		|| adapter.equals(ECMAScriptVariable.class)
		)
	{
		return parent;
	}
	return super.getAdapter(adapter);
}
public void setTypeName(String reftype) 
{
	boolean modified= (typeName == null) ? (reftype != null) : !typeName.equals(reftype);
	if (modified) 
	{
		if (reftype != null)
		{
			typeName= new String(reftype);
		}
		else
		{
			typeName= reftype;
		}
		try 
		{
			if (parent != null)
			{
				parent.setModified(true);
			}
		} 
		catch (DebugException e) 
		{
		}
	}	
}
public void setValue(String val) 
{
	boolean modified= (value == null) ? (val != null) : !value.equals(val);
	if (modified) 
	{
		if (val != null)
		{
			value= new String(val);
		}
		else
		{
			value= val;
		}
		try 
		{
			if (parent != null)
			{
				parent.setModified(true);
			}
		} 
		catch (DebugException e) 
		{
		}
		if (val != null)
		{
			variables = EMPTY_VARIABLE_LIST;
			sortedVariables = EMPTY_VARIABLE_LIST;
		}
	}	
}
public String getValueRaw()
{
	return value;
}
// think about whether they really always return the same order
public void setVariables(IVariable[] vars) throws DebugException 
{
	boolean modified = (variables == null) ? (vars != null) : (vars == null);
	if (vars == null)
	{
		variables = vars;
		sortedVariables = createSortedVarArray(vars);
		return;
	}
	else if (!modified && variables != null && vars != null) 
	{ // variables arrays are not null
		ECMAScriptVariable[] oldVars = (ECMAScriptVariable[])variables;
		int numOldVars = variables.length;
		int numVars = vars.length;
		if (numOldVars != numVars) 
		{
			modified = true; // number of variables don't match, they've been modified
		}
		ECMAScriptVariable[] tempVars = new ECMAScriptVariable[numVars];
		for (int i = 0; i < numVars; i++) 
		{
			if (i < numOldVars) 
			{
				tempVars[i] = oldVars[i];
				tempVars[i].updateVariable((ECMAScriptVariable)vars[i]);
			} 
			else 
			{ 
				tempVars[i] = (ECMAScriptVariable)vars[i];
			}
			modified |= tempVars[i].hasValueChanged(); // must do this, a previous false value would stop updating of modified
		}
		variables = tempVars;
	}
	else
	{
		variables = vars;
	}
	if (variables != null && variables.length > 0) 
	{
		// The value of this newly allocated object is no longer valid...
		// set the value to be null so that we can return the correct value
		// of this object.
		setValue(null);
	}
	if (modified && parent != null) 
	{
		parent.setModified(true);
	}
	sortedVariables = createSortedVarArray(variables);
}

private IVariable[] createSortedVarArray(IVariable[] vars)
{
	if (vars == null)
	{
		return EMPTY_VARIABLE_LIST;
	}
	int len = vars.length;
	ECMAScriptVariable[] sorted = new ECMAScriptVariable[len];

	for (int i=0; i<len; i++)
	{
		sorted[i] = (ECMAScriptVariable)vars[i];
	}

	java.util.Arrays.sort(sorted, this);
	
	return sorted;
}

protected ECMAScriptVariable findVariable(String varName, ECMAScriptVariable[] varsRef) 
{
	for (int i = 0; i < varsRef.length; i++) 
	{
		ECMAScriptVariable var = varsRef[i];
		try 
		{
			String varNameRef = var.getName();
			if (varName.equals(varNameRef))
			{
				return var;
			}
		} 
		catch (DebugException e) 
		{
		}
	}
	return null;
}

/**
 * <p>Orders variables by name, ignoring case.</p>
 */
public int compare(Object o1, Object o2)
{
	int result = 0;
	if (o1 instanceof ECMAScriptVariable && o2 instanceof ECMAScriptVariable)
	{
		ECMAScriptVariable 	var1 = (ECMAScriptVariable)o1;
		ECMAScriptVariable 	var2 = (ECMAScriptVariable)o2;
		
		String name1 = "";
		String name2 = "";
		try
		{
			name1 = var1.getName();
			name2 = var2.getName();
		}
		catch (DebugException dbe)
		{
			dbe.printStackTrace();
		}
		
		result = name1.compareToIgnoreCase(name2);
	}
	else
	{
		throw new ClassCastException();
	}
	return result;
}





}
