/*
 * Runs the 'initial' element of a mixed-initiative form. Entering scope activates the scopes of
 * type-21 children, then input is collected through the context and stored as the application's
 * last result. If the input's target node is of type 21, that node is executed and its result
 * replaces the input result. Scope is always exited afterwards, even when collection or the target
 * throws.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/**
 * Class for 'initial' nodes.
 */
final class Einitial extends Node implements Gscope {

	static final long serialVersionUID = 5200L;

	/**
	 * Attribute
	 */
	String cond;
	/**
	 * Attribute
	 */
	String name;
	/**
	 * Attribute
	 */
	String expr	= null;

	/**
	 * Package instantiation.
	 */
	Einitial() {
		super(INITIAL, (short) (FORM_ITEM | CONTROL_ITEM));
		this.cond	= null;
		this.name	= null;
	}

	@Override
	String getAttributeAsString(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_NAME:
			return name;
		case AttrType.A_COND:
			return cond;
		case AttrType.A_EXPR:
			return expr;
		default:
			return super.getAttributeAsString(index);
		}
	}
	
	@Override
	void setAttributes(Attributes atts) {
		name	= atts.getValue("name");
		cond	= atts.getValue("cond");
		expr	= atts.getValue("expr");
	}
	
	@Override
	Attr[] getAttributes() {
		return new Attr[] { new Attr("name", name), new Attr("cond", cond), new Attr("expr", expr) };
	}

	/**
	 * Collect input within the scope of this node and record it as the
	 * application's last result. If the target node is a 'filled' element,
	 * it is executed and its result returned; otherwise the input result is
	 * returned.
	 */
	@Override
	Object exec(IContext context) throws CatchEvent
	{
		Logger logger	= SystemLogger.getLogger();
		Result ret;

		// General method block entry
		if (SystemLogger.isEnabled(32))
		{
			logger.log(32, 50523, toStringTag());
		}
		try
		{
			// Cause 2002 is passed unchanged to each type-21 child's enterScope, and the same code
			// is used on exit.
			enterScope(context, (short) 2002);

			ret = context.collectInput(this);
			// collectInput is expected to return an InputResult; any other Result type fails this
			// cast.
			InputResult ir = (InputResult) ret;
			Node n = ir.getTargetNode();
			context.setApplicationLastResult(ir);
			// For any other target type, the raw input result is returned as is.
			if (n.type == LINK) {
				ret = (Result)n.exec(context);
			}
		} finally {
			// Placed in finally, so child scopes are always exited even if collectInput or the
			// target's exec throws.
			exitScope(context, (short) 2002);
		}

		// General method block exit
		if (SystemLogger.isEnabled(64))
		{
			logger.log(64, 50523);
		}

		return ret;
	}

	/* (non-Javadoc)
	 * @see com.ibm.vxi.intp.Gscope#enterScope(com.ibm.vxi.intp.IContext, short)
	 */
	public void enterScope(IContext context, short cause) throws CatchEvent {
		Node	n;

		// Only type-21 children take part in scoping; they are cast to Gscope, and all other
		// children are ignored.
		for (int i = 0; i < c.length; i++) {
			n	= c[i];
			switch (n.type) {
			case LINK:
				((Gscope)n).enterScope(context, cause);
				break;
			default:
				break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.vxi.intp.Gscope#exitScope(com.ibm.vxi.intp.IContext, short)
	 */
	public void exitScope(IContext context, short cause) throws CatchEvent {
		Node	n;

		for (int i = 0; i < c.length; i++) {
			n	= c[i];
			switch (n.type) {
			case LINK:
				((Gscope)n).exitScope(context, cause);
				break;
			default:
				break;
			}
		}
	}
}
