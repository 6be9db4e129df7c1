package com.ibm.voicetools.debug.vxml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

/**
 * VoiceXMLVariableManager class creates an abstraction layer to manage ECMAScript variables.
 * Its main responsibilities are: 
 * 1 - maintain a variable map of the current variable state back to the interpreter
 * 2 - holds a variables cache
 * 3 - parses the variable string returned from the interpreter
 * 4 - creates Java variable objects
 */
public class VoiceXMLVariableManager {

	private static final int APPLICATION = 0;
	private static final int SESSION = 1;
	private static final int DOCUMENT = 2;
	private static final int DIALOG = 3;
	private static final int ANONYMOUS = 4;

	VoiceXMLDebugTarget debugTarget;
	VoiceXMLThread parent;
	private Map varMap = new HashMap(8);
	private ECMAScriptVariable[] fVariables = null;
	private String[] rootVarNameList = null;
	private String[] varTypeFilters = null;
	private String[] varScopeFilters = null;
	private boolean fFilterByScope = false;
	private boolean fHighOrderScope = true;

    /**
     * Constructor for VoiceXMLVariableManager
     */
    public VoiceXMLVariableManager(VoiceXMLThread parent) {
		this.parent = parent;
		this.debugTarget = parent.getVoiceXMLDebugTarget();
		varTypeFilters = getVariableTypeFilters();
		varScopeFilters = getVariableScopeFilters();
		fFilterByScope = VoiceXMLDebugModelPlugin.getDefault().getOption("FILTER_VARIABLE_SCOPE", "FALSE").equals("TRUE");
		fHighOrderScope = VoiceXMLDebugModelPlugin.getDefault().getOption("VARIABLE_SCOPE_HIGH", "TRUE").equals("TRUE");
    }	
	/**
	 * Method getTopStackFrame.
	 * @return VoiceXMLStackFrame
	 */
	public VoiceXMLStackFrame getTopStackFrame() {
		VoiceXMLStackFrame frame = null;
		try {
			frame = (VoiceXMLStackFrame) parent.getTopStackFrame();
		} catch (DebugException dbe) {
			return null;
		}
		return frame;
	}	

    public void clear() {
		varMap.clear();
    }

	/**
	 * Creates variable tree from initial variables set.
	 */
	public void buildVariableTree() {
		rootVarNameList = getVariableNames();	
		if(rootVarNameList == null){
			return;
		}
		for(int i = 0; i < rootVarNameList.length; i++) {
			String varName = rootVarNameList[i];
			ECMAScriptVariable rootVar = createVariable(varName);
			varMap.put(varName, rootVar);
		}
		updateVariables();
	}
	
	/**
	 * Creates ECMAScriptVariable via variable manager using variable name.
	 * @return ECMAScriptVariable
	 */
	public ECMAScriptVariable createVariable(String name) {
		varMap.remove(name);
		return stringToVariable(variableToString(name));
	}

	/**
	 * Grab variable string from map; if not cached as a string, evaluate it
	 * in the interpreter and cache the result.
	 * @param name java.lang.String
	 * @return java.lang.String
	 */
	public String variableToString(String name) {
		String varStr = null;
		Object varObject = varMap.get(name);
		if(varObject != null && varObject instanceof String){
			varStr = (String) varObject;
		}
		else {
			StringBuffer buffer = new StringBuffer("application.com_ibm_voicetools_printVar(\"");
			buffer.append(name).append("\", ").append(name).append(")");
			String evaluated = debugTarget.eval(buffer.toString());
			varStr = evaluated;
			varMap.put(name, varStr);
		}
		return varStr;
	}

	/**
	 * stringToVariable method creates an ECMAScriptVariable via parsing a
	 * string of the form "type name=value", where value is either a plain
	 * value or a list of child entries enclosed in braces:
	 *
	 * type name={ {type name=value} {type name=value} }
	 * 
	 * @return ECMAScriptVariable 
	 */
	private ECMAScriptVariable stringToVariable(String mementoString) {
		if(mementoString == null){
			return null;
		}
		String attr = null;
		String name = null;
		mementoString = mementoString.trim();
		Object value = null;

		ECMAScriptVariable variable = new ECMAScriptVariable(null, getTopStackFrame());
		StringBuffer memento = new StringBuffer(mementoString);
		int spaceIndex = -1;
		spaceIndex = memento.toString().indexOf(' ');
		if(spaceIndex == -1){
			return null;
		}
		int startIndex = 0;
		int endIndex = spaceIndex;
		attr = memento.substring(startIndex, endIndex).toString().trim();
		memento.delete(startIndex, endIndex);
		memento.deleteCharAt(0);
		//parse the value if there is one
		startIndex = 0;
		int equalsIndex = memento.toString().indexOf('=');		
		if(equalsIndex == -1){
			return null;
		}
		endIndex = equalsIndex;
		name = memento.substring(startIndex, endIndex).toString().trim();
		memento.delete(startIndex, endIndex);
		memento.deleteCharAt(0);
		
		char withChar = (char) 0x00;
		if(memento.length() > 0)
		  withChar = memento.charAt(0);
		ECMAScriptValue varValue = new ECMAScriptValue(variable, getVoiceXMLDebugTarget());
		if(withChar == '{') {
			String[] childMementos = getChildMementos(memento);
			if(childMementos.length > 0){
				List children = new ArrayList(childMementos.length);
				for(int j = 0; j < childMementos.length; j++){
					ECMAScriptVariable var = stringToVariable(childMementos[j]);
					if(var != null){
						var.setParent(varValue);
						children.add(var);
					}
				}
				value = children;
			}
		}
		else{
			value = memento.toString().trim();
		}
			
			
		variable.setReferenceTypeName(attr);
		variable.setName(name);
		varValue.setTypeName(attr);

		String strValue;
		if(value instanceof String){
			strValue = (String)value;
			if (attr.equals("String") && strValue.startsWith("'") && strValue.endsWith("'")) {
				strValue = strValue.substring(1, strValue.length()-1);
			}
			varValue.setValue(strValue);
		}
		else if(value instanceof List) {
			List children = (List)value;
			try {
				varValue.setVariables((IVariable[]) children.toArray(new ECMAScriptVariable[children.size()]));
			} catch (DebugException dbe) {}
		}
		try {
			variable.setValue(varValue);
		} catch (DebugException dbe) {}
		return variable;	
	}

	/**
	 * Method getChildMementos.
	 * @param memento
	 * @return String[]
	 */
	protected String[] getChildMementos(StringBuffer memento) {
		ArrayList list = new ArrayList(10);
		StringBuffer testString = null;
		int startIndex = 0;
		int endIndex = 0;
		do {
			while(memento.length() > 0 && Character.isWhitespace(memento.charAt(0)))
				memento.deleteCharAt(0);
			if(memento.length() == 0)
				break;
			int charCount = 0;
			int leftCurlCount = 0, rightCurlCount = 0;
			do{
				char ch = memento.charAt(charCount++);
				if(ch == '{')
					leftCurlCount ++;
				else if(ch == '}')
					rightCurlCount ++;
			}while(leftCurlCount != rightCurlCount && charCount < memento.length());
			if(leftCurlCount != rightCurlCount || charCount < 2)
				break;
			
			endIndex = charCount;
			testString = new StringBuffer(memento.substring(startIndex, endIndex));
			memento.delete(startIndex, endIndex);
			// delete both { and }
			testString.deleteCharAt(testString.length()-1);
			testString.deleteCharAt(0);
			list.add(testString.toString().trim());
		} while(memento.length() > 0);
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * updateVariables method
	 *   This method should have the job of syncing the ecmascript engine's variables scope
	 * with the variables in fVariables.  It should create a new fVariables array from the variables 
	 * in the current scope.
	 *
	 */
	private void updateVariables(){
		ArrayList variablesList = new ArrayList(rootVarNameList.length);

		for(int i = 0; i < rootVarNameList.length; i++) {
			String varName = rootVarNameList[i];
			ECMAScriptVariable ecmaScriptVar;
			Object varObject = null;
			varObject = varMap.get(varName);
			if(varObject instanceof ECMAScriptVariable){
				ecmaScriptVar = (ECMAScriptVariable) varObject;
				//OK, so it has been created. Find it if it exists in the list
				//of variables already available (via oldFVars) and update it
				//else use new variable
				ECMAScriptVariable oldFVar = findVariable(varName, fVariables);
				if(oldFVar != null){ //update
					try{
						oldFVar.setModified(false);
						oldFVar.updateVariable(ecmaScriptVar);
					} catch (DebugException dbe) {}
					ecmaScriptVar = oldFVar;
				}
				variablesList.add(ecmaScriptVar);
			}
		} // end for(int i = 0; i < rootVarNameList.length; i++)
		fVariables = (ECMAScriptVariable[]) variablesList.toArray(new ECMAScriptVariable[variablesList.size()]);

		fVariables = filterVariables(fVariables);

		VoiceXMLDebugModelPlugin.debugMsg("New variables list");
		for(int i=0; i<fVariables.length; i++){
			VoiceXMLDebugModelPlugin.debugMsg(fVariables[i].toString());
		}
	}//end updateVariables() method
	/**
	 * Method findVariable.
	 * @param str
	 * @param oldFVars
	 * @return ECMAScriptVariable
	 */
	protected ECMAScriptVariable findVariable(String str, ECMAScriptVariable[] oldFVars) {
		if(oldFVars == null || str == null){
			return null;
		}
		for(int i = 0; i < oldFVars.length; i++){
			try {
				String oldVarName = oldFVars[i].getName();
				if(str.equals(oldVarName)){
					return oldFVars[i];
				}
			} catch (DebugException dbe) {}
		}
		return null;
	}
	/**
	 * detect the name of the scope.
	 *  application.x ----> APPLICATION
	 *  session.x    ----> SESSION
	 *  document.x   ----> DOCUMENT
	 *  dialog.x     ----> DIALOG
	 *  x            ----> ANONYMOUS
	 *
	 *  return 0(application), 1(session), 2(document),3(dialog) or 4(anonymous)
	 */
	protected int getScope(String str) {
		if (str.startsWith("application")) {
			return VoiceXMLVariableManager.APPLICATION;
		} else if (str.startsWith("session")) {
			return VoiceXMLVariableManager.SESSION;
		} else if (str.startsWith("document")) {
			return VoiceXMLVariableManager.DOCUMENT;
		} else if (str.startsWith("dialog")) {
			return VoiceXMLVariableManager.DIALOG;
		}
		return VoiceXMLVariableManager.ANONYMOUS;
	}
		
	/**
	 * Method getVariableNames.
	 * @return String[]
	 */
	protected String[] getVariableNames() {
		String[] rootVars = (String[])null;
		List list = new ArrayList();
		List shortVarName = new ArrayList();
		int vCount[] = new int[5];	
		int vBase[] = new int[5];

		try {
			rootVars = getVoiceXMLDebugTarget().getPropertyNames(null);
			if(rootVars != null) {
				for(int i = 0; i < rootVars.length; i++){
					if (!filterVariableName(rootVars[i])) {
						int dotIndex = rootVars[i].indexOf('.');
						int scope = getScope(rootVars[i]);
						String varName = rootVars[i].substring(dotIndex+1);
						int duplicateIndex = -1;
						if (fFilterByScope) {
							duplicateIndex = shortVarName.indexOf(varName);
						}
						if (duplicateIndex == -1) {
							list.add(rootVars[i]);
							shortVarName.add(varName);
							vCount[scope]++;
						} else {
							int oldScope = getScope((String)list.get(duplicateIndex));
							boolean replace = false;
							if (fHighOrderScope) {
								if (scope < oldScope) {
									replace = true;
								}
							} else {
								if (scope > oldScope) {
									replace = true;
								}
							}
							if (replace) {
								list.set(duplicateIndex,rootVars[i]);
								vCount[scope]++;
								vCount[oldScope]--;
							}
						}
						VoiceXMLDebugModelPlugin.debugMsg("Variable("+rootVars[i]+") was added to variables list");
					}
				}				
			}
		} catch (Exception mfe) {
			mfe.printStackTrace();
		}
		Collections.sort(list, new Comparator() {
			public int compare(Object a, Object b) {
				String s1 = (String) a, s2 = (String) b;
				boolean anon1 = getScope(s1) == ANONYMOUS, anon2 = getScope(s2) == ANONYMOUS;
				if (anon1 != anon2) {
					return anon1 ? -1 : 1;
				}
				return s1.compareTo(s2);
			}
		});
		int base = 0;
		vBase[ANONYMOUS] = base;
		base += vCount[ANONYMOUS];
		vBase[APPLICATION] = base;
		base += vCount[APPLICATION];
		vBase[DIALOG] = base;
		base += vCount[DIALOG];
		vBase[DOCUMENT] = base;
		base += vCount[DOCUMENT];
		vBase[SESSION] = base;
		base += vCount[SESSION]; 

		String[] temprootVars = new String[list.size()];
		
		int j = 0;
		for(int i = vBase[APPLICATION]; i < vBase[APPLICATION]+vCount[APPLICATION]; i++) {
			temprootVars[j++] = (String) list.get(i);
		}

		for(int i = vBase[SESSION]; i < vBase[SESSION]+vCount[SESSION]; i++) {
			temprootVars[j++] = (String) list.get(i);
		}

		for(int i = vBase[DOCUMENT]; i < vBase[DOCUMENT]+vCount[DOCUMENT]; i++) {
			temprootVars[j++] = (String) list.get(i);
		}

		for(int i = vBase[DIALOG]; i < vBase[DIALOG]+vCount[DIALOG]; i++) {
			temprootVars[j++] = (String) list.get(i);
		}

		for(int i = vBase[ANONYMOUS]; i < vBase[ANONYMOUS]+vCount[ANONYMOUS]; i++) {
			temprootVars[j++] = (String) list.get(i);
		}
		
		return temprootVars;
	}

  /**
   * filterVariableName method, filter variables we don't want to show
   */
	protected boolean filterVariableName(String name) {
		int dotIndex = name.indexOf('.');
		if (dotIndex==-1) {
			return false;
		}
		String varName = name.substring(dotIndex+1);
		if(varName.startsWith("_")) {
			return true;
		}
		if(varName.equals("func1")) {
			return true;
		}
		if(varName.startsWith("com_ibm_wvx")) {
			return true;
		}
		if(varName.startsWith("com_ibm_voicetools")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Method getVariableTypeFilters.
   * get variable filters from option preference
	 */
	protected String[] getVariableTypeFilters() {
		ArrayList filterList = new ArrayList();
		boolean done = false;
		VoiceXMLDebugModelPlugin plugin;
		plugin = VoiceXMLDebugModelPlugin.getDefault();
		String filters = plugin.getOption("FILTER_VARIABLE_TYPES", null);
		int index;
		String filtersvalue,filterstring;
		if(filters!=null) {
			// Build list
			while(!done) {
				index = filters.indexOf(',');
				if(index==-1) {
					done = true;
					filtersvalue = filters;
				} else {
					filtersvalue = filters.substring(0, index);
					filters = filters.substring(index+1);
				}
				if(filtersvalue.length()>0){
					filterstring = filtersvalue.trim();
					filterList.add(filterstring);
				}
			}
		}
		return (String[]) filterList.toArray(new String[filterList.size()]);
	}

  /**
   * filterVariableType method, filter variables based on variable type
   */
	protected boolean filterVariableType(ECMAScriptVariable var) {
	  if(varTypeFilters==null) {
			return false;
	  }
	  try {
      String varTypeName = var.getReferenceTypeName();
			for(int i=0; i < varTypeFilters.length; i++) {
				if(varTypeFilters[i].equalsIgnoreCase(varTypeName)) {
					return true;
				}
			}
	  } 
	  catch(Exception e) {}
	  return false;
	}
	
	/**
	 * Method getVariableScopeFilters.
   * get variable filters from option preference
	 */
	protected String[] getVariableScopeFilters() {
		ArrayList filterList = new ArrayList();
		boolean done = false;
		VoiceXMLDebugModelPlugin plugin;
		plugin = VoiceXMLDebugModelPlugin.getDefault();
		String filters = plugin.getOption("FILTER_VARIABLE_SCOPE_TYPES", null);
		int index;
		String filtersvalue,filterstring;
		if(filters!=null) {
			// Build list
			while(!done) {
				index = filters.indexOf(',');
				if(index==-1) {
					done = true;
					filtersvalue = filters;
				} else {
					filtersvalue = filters.substring(0, index);
					filters = filters.substring(index+1);
				}
				if(filtersvalue.length()>0){
					filterstring = filtersvalue.trim();
					filterList.add(filterstring);
				}
			}
		}
		return (String[]) filterList.toArray(new String[filterList.size()]);		
	}

  /**
   * filterVariableScope method, filter variables based on variable scope
   */
	protected boolean filterVariableScope(ECMAScriptVariable var) {
	  if(varScopeFilters==null) {
			return false;
	  }
	  try {
      String nameString = var.getName();
      String varScopeName = nameString.substring(0, nameString.indexOf('.'));
			for(int i=0; i < varScopeFilters.length; i++) {
				if(varScopeFilters[i].equalsIgnoreCase(varScopeName)) {
					return true;
				}
			}
	  } 
	  catch(Exception e) {}
	  return false;
	}
	
	public ECMAScriptVariable[] filterVariables(ECMAScriptVariable[] vars) {
	  ArrayList varList = new ArrayList(vars.length+1);
	  for(int i=0; i < vars.length; i++) {
			try {
		    if( vars[i]!= null
				&& vars[i].getName() != null
				&& vars[i].getValue() != null 
        		&& !filterVariableType(vars[i])
				&& !filterVariableScope(vars[i])) {
				varList.add(vars[i]);
		    }
			} catch (DebugException e) {
				e.printStackTrace();
			}
	  }
	  return (ECMAScriptVariable[]) varList.toArray(new ECMAScriptVariable[varList.size()]); 
  }


	/**
	 * Method queryVariableType.
	 * @param str
	 * @return String
	 */
	public String queryVariableType(String str) {
		try {
			StringBuffer buffer = new StringBuffer("application.com_ibm_voicetools_getVarType(");
			buffer.append(str).append(")");
			String varObject = getVoiceXMLDebugTarget().eval(buffer.toString());
			if(varObject != null && !varObject.equals("null")){
				return varObject;
			}		
		}
		catch (Exception e) {}
		return "Undefined";
	}

	/**
	 * Method getVoiceXMLDebugTarget.
	 * @return VoiceXMLDebugTarget
	 */
	private VoiceXMLDebugTarget getVoiceXMLDebugTarget(){
		return debugTarget;
	}

	/**
	 * @return the current filtered root variables
	 * @throws DebugException
	 */
	public ECMAScriptVariable[] getVariables() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLVariableManager.getVariables()");
		return fVariables;
	}

	/**
	 * @return whether any root variables are available
	 * @throws DebugException
	 */
	public boolean hasVariables() throws DebugException {
		boolean ret = fVariables != null && fVariables.length > 0;
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLVariableManager.hasVariables()="+ret);
		return ret;
	}
}
