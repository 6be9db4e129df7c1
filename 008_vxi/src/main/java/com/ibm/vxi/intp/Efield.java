/*
 * Models a VXML field that collects one input and stores the recognition result in a shadow object
 * named after the field. At parse time a type attribute is turned into a pair of builtin voice and
 * DTMF grammar children. During exec, enterScope activates the field's grammars and those of type
 * 21 children, input is collected through the context, and exitScope removes them again in a
 * finally block. A modal field disables other grammars for that time and enables them afterward,
 * and the recognised target decides whether the field records the result or hands control to a
 * child node.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.mozilla.javascript.Scriptable;
import org.xml.sax.Attributes;

/*
 * VXML Element which contains controls that collect input and post back in a
 * form. <field> represents a Form Field Item.
 */
final class Efield extends Node implements ShadowVars, Gscope {
	/*
	 * Set serial/version id.
	 */
	static final long serialVersionUID = 0x1450;

	/*
	 * if set, the other grammars are disabled while this field collects
	 * input. Default is false.
	 */
	boolean modal;

	/*
	 * The name attribute names the control; the recognition result is kept
	 * in a shadow variable derived from this name. Default is null.
	 */
	String name;

	/*
	 * Used only in <initial> and <field>.
	 */
	String cond;

	/*
	 * Used only in <initial> and <field>
	 */
	String expr;

	/*
	 * The type attribute assigns an optional field type keyword, from which
	 * builtin voice and dtmf grammars are created. default is null.
	 */
	String type;

	/*
	 * The name of the slot to be collected. Default is null.
	 */
	String slot;

	/*
	 * Constructor which initializes the type and capabilities
	 */
	Efield() {
		super(FIELD, (short) (FORM_ITEM | INPUT_ITEM));

		/*
		 * specifies an optional field type keyword.
		 */
		type = null;

		/*
		 * An ECMA script expression. optional.
		 */
		expr = null;

		/*
		 * An ECMA script Expression. optional.
		 */
		cond = null;

		/*
		 * An ECMA Script variable.
		 */
		name = null;

		/*
		 * grammars stay enabled by default.
		 */
		modal = false;
	}

	/*
	 * @see com.ibm.vxi.intp.Node#getAttributeAsString(short)
	 */
	String getAttributeAsString(short qn) throws IllegalArgumentException {
		String val = null;

		switch (qn) {
		case AttrType.A_NAME:
			val = this.name;
			break;
		case AttrType.A_EXPR:
			val = this.expr;
			break;
		case AttrType.A_COND:
			val = this.cond;
			break;
		case AttrType.A_TYPE:
			val = this.type;
			break;
		case AttrType.A_SLOT:
			val = this.slot;
			break;
		default:
			val = super.getAttributeAsString(qn);
		}
		return val;
	}

	/*
	 * @see com.ibm.vxi.intp.Node#getAttributeAsBoolean(short)
	 */
	boolean getAttributeAsBoolean(short qn) throws IllegalArgumentException {
		boolean val;

		switch (qn) {
		case AttrType.A_MODAL:
			val = modal;
			break;
		default:
			val = super.getAttributeAsBoolean(qn);
		}
		return val;
	}

	/*
	 * @see com.ibm.vxi.intp.Node#setAttributes(org.xml.sax.Attributes)
	 */
	void setAttributes(Attributes atts) {
		Egrammar grm;
		Egrammar dtmf;

		name = atts.getValue("name");
		cond = atts.getValue("cond");
		expr = atts.getValue("expr");
		type = atts.getValue("type");
		slot = atts.getValue("slot");

		/*
		 * retrieve the value
		 */
		modal = AttrType.getBoolean(atts.getValue("modal"), modal);

		/*
		 * If type exists with valid keyword create a grammar
		 */
		if (type != null) {
			grm = new Egrammar();
			dtmf = new Egrammar();
			// Mode 9 marks the voice grammar and mode 10 the DTMF one; for type digits the sources
			// become builtin:grammar/digits and builtin:dtmf/digits.
			grm.mode = 9;
			grm.src = "builtin:grammar/" + type;
			dtmf.mode = 10;
			dtmf.src = "builtin:dtmf/" + type;

			/*
			 * add for internal use
			 */
			this.addChild(grm);
			this.addChild(dtmf);

			/*
			 * validate the type keyword
			 */
			Egrammar.validateBuiltin(grm.src);

			/*
			 * clear the type attribute as it is no longer needed
			 */
			this.type = null;
		}
	}

	/*
	 * @see com.ibm.vxi.intp.Node#getAttributes()
	 */
	Attr[] getAttributes() {
		return new Attr[] { new Attr("name", name), new Attr("cond", cond),
				new Attr("expr", expr), new Attr("type", type),
				new Attr("slot", slot), new Attr("modal", modal) };
	}

	/*
	 * @see com.ibm.vxi.intp.Node#validate()
	 */
	void validate() throws IllegalStateException {
		if (c == null) {
			return;
		}

		for (int i = 0; i < c.length; i++) {
			// Type 17 children are cast to Egrammar, and any whose scope is not -999 is rejected,
			// so a grammar inside a field may not set its own scope.
			if (c[i].type == GRAMMAR
					&& ((Egrammar) c[i]).scope != -999) {
				throw new IllegalStateException("Grammar scope cannot be "
						+ "defined within container element");
			}
		}
	}

	/*
	 * @see com.ibm.vxi.intp.Node#exec(com.ibm.vxi.intp.IContext)
	 */
	Object exec(IContext ic) throws CatchEvent {
		Logger log = SystemLogger.getLogger();
		VarScope scope = ic.getScope();
		Result result = null;

		if (SystemLogger.isEnabled(32)) {
			log.log(32, 50514, toStringTag());
		}

		breakBefore(ic);

		try {
			// Grammars are disabled before enterScope adds this field's grammars, and the finally
			// block undoes both steps in the opposite order.
			if (modal) {
				ic.disableGrammars();
			}
			/*
			 * collect the input and back to origin node.
			 */
			enterScope(ic, (short) 2002);

			result = ic.collectInput(this);
			// The Result is cast to InputResult, so collectInput must supply one; it is recorded
			// as the application's last result before the target is examined.
			InputResult ir = (InputResult) result;
			Node targ = ir.getTargetNode();
			ic.setApplicationLastResult(ir);

			/*
			 * retain the recognition result in the shadow variable of the
			 * field.
			 */
			if (targ == this) {
				String n;
				Scriptable obj;

				// With no name, nothing is stored, even when the input was aimed at this field.
				if (name != null) {
					// For a field named city the shadow object is city$; the first five properties
					// are stored as returned, while the recording and mark values pass through
					// VarScope.eValue first.
					n = name + "$";
					obj = scope.newObject(n);
					scope.setValue(obj, "utterance", ir.getUtterance());
					scope.setValue(obj, "inputmode", ir.getInputmode());
					scope.setValue(obj, "interpretation", ir.getSIResult());
					scope.setValue(obj, "confidence", ir.getConfidence());
					scope.setValue(obj, "asraudio", ir.getAudioURI());
					scope.setValue(obj, "recording", VarScope.eValue(ir
							.getAudioURI()));
					scope.setValue(obj, "recordingduration", VarScope.eValue(ir
							.getAudioDuration()));
					scope.setValue(obj, "recordingsize", VarScope
							.eValue(ir.getAudioSize()));
					scope.setValue(obj, "markname", VarScope.eValue(ir
							.getMarkName()));
					scope.setValue(obj, "marktime", VarScope.eValue(ir
							.getMarkTime()));
				}
			} else if (targ.type == LINK) {
				result = (Result) targ.exec(ic);
			}

		} finally {
			/*
			 * exit the grammars and turn on the grammars
			 */
			exitScope(ic, (short) 2002);

			if (modal) {
				/*
				 * turn on grammars
				 */
				ic.enableGrammars();
			}
		}

		if (SystemLogger.isEnabled(64)) {
			log.log(64, 50514);
		}

		return result;
	}

	/*
	 * @see com.ibm.vxi.intp.Gscope#enterScope(com.ibm.vxi.intp.IContext, short)
	 */
	public void enterScope(IContext ic, short scoping) throws CatchEvent {
		Logger log = SystemLogger.getLogger();

		if (SystemLogger.isEnabled(32)) {
			log.log(32, 50515);
		}

		if (c != null) {
			Node obj;

			for (int i = 0; i < c.length; i++) {
				obj = c[i];

				// Type 17 and 29 children add their grammars tied to this field, and type 21
				// children are entered recursively with the same scoping value; all other children
				// are ignored.
				switch (obj.type) {
				case GRAMMAR:
				case OPTION:
					/*
					 * add scoped grammars to ic
					 */
					((Grammar) obj).addScopedGrammars(ic, this);
					break;
				case LINK:
					/*
					 * enter the nested scope of the child
					 */
					((Gscope) obj).enterScope(ic, scoping);
					break;
				}
			}
		}

		if (SystemLogger.isEnabled(64)) {
			log.log(64, 50515);
		}
	}

	/*
	 * @see com.ibm.vxi.intp.Gscope#exitScope(com.ibm.vxi.intp.IContext, short)
	 */
	public void exitScope(IContext ic, short scoping) throws CatchEvent {
		Logger log = SystemLogger.getLogger();

		if (SystemLogger.isEnabled(32)) {
			log.log(32, 50516);
		}

		if (c != null) {
			Node obj;

			for (int i = 0; i < c.length; i++) {
				obj = c[i];

				// Visits the same child types as enterScope, removing the grammars of type 17 and
				// 29 children and exiting type 21 children.
				switch (obj.type) {
				case GRAMMAR:
				case OPTION:
					/*
					 * remove scoped grammars from ic
					 */
					((Grammar) obj).removeScopedGrammars(ic);
					break;
				case LINK:
					/*
					 * exit the nested scope of the child
					 */
					((Gscope) obj).exitScope(ic, scoping);
					break;
				}
			}
		}

		if (SystemLogger.isEnabled(64)) {
			log.log(64, 50516);
		}
	}
}
