/*
 * Holds the cond attribute of a VXML elseif branch and, when executed, evaluates that condition in
 * the current variable scope and hands the raw value back to the caller. setAttributes fills cond
 * from the parsed SAX attributes, getAttributeAsString and getAttributes read it back, and exec
 * logs entry, calls breakBefore before evaluating, then logs exit.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/*
 * VXML element <elseif>
 */
final class Eelseif extends Node {
	/*
	 * set serial/version id
	 */
	static final long serialVersionUID = 0x1450;

	/*
	 * condition evaluated by this element
	 */
	String cond = null;

	/*
	 * @see Node#Node(short, short)
	 */
	Eelseif() {
		super(ELSEIF, EXECUTE_ITEM);
	}

	/*
	 * @see Node#getAttributeAsString(short)
	 */
	String getAttributeAsString(short qn) throws IllegalArgumentException {
		String val = null;

		switch (qn) {
		case AttrType.A_COND:
			val = cond;
			break;
		default:
			val = super.getAttributeAsString(qn);
			break;
		}
		return val;
	}

	/*
	 * @see Node#setAttributes(Attributes)
	 */
	void setAttributes(Attributes atts) {
		// A missing cond attribute leaves cond null; nothing is checked here.
		cond = atts.getValue("cond");
	}

	/*
	 * @see Node#getAttributes()
	 */
	Attr[] getAttributes() {
		return new Attr[] { new Attr("cond", cond) };
	}

	/*
	 * @see Node#exec(IContext)
	 */
	Object exec(IContext ic) throws CatchEvent {
		Object result = null;
		Logger log = SystemLogger.getLogger();
		VarScope scope = ic.getScope();

		if (SystemLogger.isEnabled(32)) {
			log.log(32, 50511, toStringTag());
		}

		breakBefore(ic);
		// The value is returned unconverted, so the caller decides whether the branch is taken.
		result = scope.evalAsObject(cond);

		if (SystemLogger.isEnabled(64)) {
			log.log(64, 50511);
		}

		return result;
	}
}
