package com.ibm.voicetools.debug.vxml.model;

import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;

/**
 * Implementation of an expression found within a Voice XML page.
 */
public class ECMAScriptExpression extends VoiceXMLDebugElement implements IExpression 
{
	private String exp = null;
	private ECMAScriptValue expResult = null;

	public ECMAScriptExpression(VoiceXMLDebugTarget dt, String expText) 
	{
		super(dt);
		exp = expText;
	}
	/**
	 * Returns the expression that this expression evaluates.
	 * 
	 * @return the expression that this expression evaluates
	 */
	public String getExpressionText() 
	{
		return exp;
	}

	public void setExpressionText(String expr)
	{
		exp = expr;
	}
	/**
	 * Returns the result of this expression, evaluated in the debug target.
	 * 
	 * @return the result of the expression, or <code>null</code> if none can
	 *         be computed
	 */
	public IValue getValue() 
	{
		String result = null;
		String expStr = getExpressionText();

		if ( expStr != null )
		{
			// the helper the debug target injects at a breakpoint; it takes the expression as a string
			String rawExpression = "application.com_ibm_voicetools_printEvalValue(\""+ expStr.replace("\\", "\\\\").replace("\"", "\\\"") +"\")";
			result = getVoiceXMLDebugTarget().eval(rawExpression);
			
			ECMAScriptValue expValue = new ECMAScriptValue(null, getVoiceXMLDebugTarget());
			int firstSpaceIndex = 0;
						
			// find the first space in the result string, the string up to this space
			// indicates the type of result.
			if ( result == null || (firstSpaceIndex = result.indexOf(' ')) == -1 )
			{
				return null;
			}

			expValue.setValue(result);
			expValue.setTypeName(result.substring(0, firstSpaceIndex).toString().trim());
			expValue.setValue(result.substring(++firstSpaceIndex)); 

			return expValue;
		} else
		{
			return null;
		}

	}
	public void dispose()
	{
	}
}
