/*
 * Runs the 'log' element. It assembles one message from an optional label, the evaluated expr and
 * the text of each child, and writes it through the system logger. It always returns null, so it
 * never ends a caller's child loop such as Eif's.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/**
 * Node object - the 'log' node
 */
final class Elog extends Node
{
	static final long serialVersionUID = 5200L;

	// Attributes
	/**
	 * attribute
	 */
	String expr	= null;
	/**
	 * attribute
	 */
	String label	= null;


	/**
	 * Package level instantiation.
	 */
	Elog() {
		super(LOG, EXECUTE_ITEM);
	}

	@Override
	String getAttributeAsString(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_EXPR:
			return expr;
		case AttrType.A_LABEL:
			return label;
		default:
			return super.getAttributeAsString(index);
		}
	}
	@Override
	void setAttributes(Attributes atts) {
		label	= atts.getValue("label");
		expr	= atts.getValue("expr");
	}

	@Override
	Attr[] getAttributes() {
		return new Attr[] { new Attr("label", label), new Attr("expr", expr) };
	}
	
	/**
	 * Logs the label, the evaluated expression and the content of the children.
	 */
	@Override
	Object exec(IContext context) throws CatchEvent
	{
		Logger logger  = SystemLogger.getLogger();
		VarScope scope = context.getScope();
		StringBuffer sb = new StringBuffer();
		Object ret = null;

		// General method block entry
		if (SystemLogger.isEnabled(32))
		{
			logger.log(32, 50527, toStringTag());
		}
		breakBefore(context);
		// Example: label "dbg" with expr evaluating to 3 gives "dbg:3", followed by any child
		// text.
		if (label != null) {
			sb.append(label).append(':');
		}
		if (expr != null) {
			sb.append(scope.eval(expr));
		}
		
		if (c != null)
		{
			for (int	i = 0; i < c.length; i++)
			{
				Node	kid		= c[i];

				// Children of type 41 are executed and their results appended, and type 99
				// children are appended through their toString. All other children serialize
				// themselves into sb.
				switch (kid.type)
				{
				case VALUE:
					sb.append(kid.exec(context));
					break;
				case CDATA:
					sb.append(c[i]);
					break;
				default:
					kid.toString(sb);
				}
			}
		}

		// log message
		logger.log(4, 10000, sb.toString());

		// General method block exit
		if (SystemLogger.isEnabled(64))
		{
			logger.log(64, 50527);
		}

		return ret;
	}

}
