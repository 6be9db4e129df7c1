/*
 * Runs the 'if' element. The cond attribute, or the first true 'elseif' child, selects a run of
 * sibling children, and the private helper executes those children in order. Children of type 41
 * are queued as prompts through the context, while all others run directly. Execution stops at the
 * first child that returns non-null, and that value becomes the result. A condition that cannot be
 * treated as a boolean surfaces as error.semantic.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/**
 * Node object representing the 'if' element; its 'elseif' and 'else'
 * children select the branch to execute.
 */
final class Eif extends Node
{
	static final long serialVersionUID = 5200L;

	// Attributes
	/**
	 * Attribute
	 */
	String cond = null;

	/**
	 * Package level instantiation.
	 */
	Eif()
	{
		super(IF, EXECUTE_ITEM);
	}

	@Override
	String getAttributeAsString(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_COND:
			return cond;
		default:
			return super.getAttributeAsString(index);
		}
	}

	@Override
	void setAttributes(Attributes atts) {
		cond	= atts.getValue("cond");
	}

	@Override
	Attr[] getAttributes() {
		return new Attr[] { new Attr("cond", cond) };
	}

	/**
	 * Execute this node. The condition attribute is evaluated to determine
	 * which branch of child nodes is executed; the children of that branch are
	 * then executed in order until one returns a result. Prompt children are
	 * queued through the context instead of being executed directly.
	 */
	@Override
	Object exec(IContext context) throws CatchEvent
	{
		Object ret = null;
		Logger logger   = SystemLogger.getLogger();
		VarScope scope  = context.getScope();

		// General method block entry
		if (SystemLogger.isEnabled(32))
		{
			logger.log(32, 50522, toStringTag());
		}
		breakBefore(context);
		try {
			// A ClassCastException from evaluating or converting a condition is caught below and
			// reported as error.semantic.
			if (scope.toBoolean(scope.evalAsObject(cond)))
			{
				// True branch: children run in order until the first else (8) or elseif (9) child
				// closes the branch, or until a child returns non-null.
				for (int	index = 0; c != null && index < c.length; index++)
				{
					Node n = c[index];
					if (n.type == ELSE || n.type == ELSEIF || (ret = exec(context, n)) != null)
					{
						break;
					}
				}
			} else
			{
		// False branch example: for children [A, elseif(x), B, else, C], A is passed over, and
		// elseif(x) is executed as its condition. If x is true, B runs and the else stops it. If x
		// is false, scanning reaches the else and C runs.
		l:	for (int index = 0; c != null && index < c.length; index++)
				{
					Node n = c[index];
					// elseif
					if (n.type == ELSEIF && scope.toBoolean(n.exec(context)))
					{
						for (index++; index < c.length; index++)
						{
							n = c[index];
							if (n.type == ELSE || n.type == ELSEIF || (ret = exec(context, n)) != null)
							{
								// The labelled break leaves the outer scan too, so a chosen elseif
								// branch never falls into a later else.
								break l;
							}
						}
					}
					// else
					if (n.type == ELSE)
					{
						// After an else, every remaining child runs until one returns non-null; no
						// elseif or else boundary is checked here.
						for (index++; index < c.length && (ret = exec(context, c[index])) == null; index++);
						break;
					}
				}
			}
		} catch (ClassCastException e) {
			throw new CatchEvent("error.semantic", "result expression in <if> or <elseif> is not a boolean value", e);
		}

		// General method block exit
		if (SystemLogger.isEnabled(64))
		{
			logger.log(64, 50522);
		}

		return ret;
	}

	/**
	 * A queued prompt always yields null here, so queuing never ends the branch early.
	 */
	private Object exec(IContext context, Node n) throws CatchEvent {
		Object	ret	= null;

		switch (n.type)
		{
		case VALUE:
			context.queuePrompt(this, (String)n.exec(context));
			break;
		default:
			ret	= n.exec(context);
		}
		return ret;
	}
}
