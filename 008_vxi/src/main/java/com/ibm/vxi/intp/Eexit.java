/*
 * Represents an exit element that returns either the value of one expression or a map of named
 * variables, wrapped in a Result with code 1001 for the interpreter to act on. setAttributes reads
 * expr and namelist and rejects an element that gives both, and exec evaluates whichever one is
 * present in the current variable scope.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/*
 * VXML Element to contain variables as namelist or an expression.
 */
final class Eexit extends Node {
	/*
	 * serial version id
	 */
	static final long serialVersionUID = 0x1450;

	/*
	 * The expr attribute specifies an ECMAScript expression to be evaluated and
	 * passed back to the application.
	 */
	String expr = null;

	/*
	 * The namelist attribute evaluates a set of variables in the current
	 * scope.The value of namelist is a white space-separated list of variable
	 * names and has an evaluation result passed back to the application.
	 */
	String namelist = null;

	/*
	 * Constructor to initialize the type (12) and capabilities (0000 0010
	 * 0000).
	 */
	Eexit() {
		super(EXIT, EXECUTE_ITEM);
		expr = null;
	}

	/*
	 * @see com.ibm.vxi.intp.Node#getAttributeAsString(short)
	 */
	String getAttributeAsString(short qn) throws IllegalArgumentException {
		String val = null;

		switch (qn) {
		case AttrType.A_EXPR:
			val = expr;
			break;
		case AttrType.A_NAMELIST:
			val = namelist;
			break;
		default:
			val = super.getAttributeAsString(qn);
		}
		return val;
	}

	/*
	 * @see com.ibm.vxi.intp.Node#setAttributes(org.xml.sax.Attributes)
	 */
	void setAttributes(Attributes atts) {
		expr = atts.getValue("expr");
		namelist = atts.getValue("namelist");

		// Leaving out both attributes is accepted, and exec then returns a Result that carries
		// null.
		if ((namelist != null) && (expr != null)) {
			throw new IllegalArgumentException("attributes mismatch");
		}
	}

	/*
	 * @see com.ibm.vxi.intp.Node#getAttributes()
	 */
	Attr[] getAttributes() {
		return new Attr[] { new Attr("expr", expr),
				new Attr("namelist", namelist) };
	}

	/*
	 * @see com.ibm.vxi.intp.Node#exec(com.ibm.vxi.intp.IContext)
	 */
	Object exec(IContext ic) throws CatchEvent {
		Object obj = null;
		Logger log = SystemLogger.getLogger();
		VarScope scope = ic.getScope();

		if (SystemLogger.isEnabled(32)) {
			log.log(32, 50513, toStringTag());
		}

		breakBefore(ic);
		if (expr != null) {
			obj = scope.eval(expr);
		} else if (namelist != null) {
			// Names are split on single spaces only, so a tab or newline between names stays
			// inside a token; for namelist "a b" the map holds a and b, each mapped to its
			// evaluated value.
			StringTokenizer st = new StringTokenizer(namelist, " ");
			HashMap props = null;
			String s = null;
			// The map is presized to the number of tokens; a name given twice just overwrites its
			// earlier entry.
			props = new HashMap(st.countTokens());

			while (st.hasMoreTokens()) {
				s = st.nextToken();
				props.put(s, scope.eval(s));
			}
			obj = props;
		}

		if (SystemLogger.isEnabled(64)) {
			log.log(64, 50513);
		}

		return new Result(this, (short) 1001, obj);
	}
}
