/*
 * Adds a 'srcexpr' attribute to the grammar element. It holds a script expression that is
 * evaluated when the grammar's scope is entered, and its result names the grammar source.
 * Attribute lookup, loading and dumping each handle srcexpr, then pass the rest to Egrammar. When
 * srcexpr is set, validate replaces the inherited checks and addScopedGrammars evaluates the
 * expression, may fetch the result, and registers the grammar with the context. Without srcexpr,
 * both methods defer entirely to the parent.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

public class Egrammar_21 extends Egrammar {

	static final long serialVersionUID = 5200L;

	// VoiceXML 2.1 attribute and property value definitions

	/** 'srcexpr' attribute */
	String	srcexpr				= null;

	/**
	 * Package instantiation.
	 */
	Egrammar_21() {
	}

	@Override
	String getAttributeAsString(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_SRCEXPR:
			return srcexpr;
		default:
			return super.getAttributeAsString(index);
		}
	}

	@Override
	void setAttributes(Attributes atts) throws IllegalArgumentException
	{
		// An absent attribute leaves null, which later selects the inherited validation and
		// scoping paths.
		srcexpr =atts.getValue("srcexpr");
		super.setAttributes(atts);
	}
	
	/**
	 * For the 'dump' method.
	 * 
	 * @return Array of attributes to be dumped.
	 */
	@Override
	Attr[] getAttributes() {
		Attr	attr	= new Attr("srcexpr", srcexpr);
		Attr[]	attrs	= super.getAttributes();
		// The array is one slot larger so that srcexpr is dumped after all inherited attributes.
		Attr[]	newAttrs	= new Attr[attrs.length + 1];
		System.arraycopy(attrs, 0, newAttrs, 0, attrs.length);
		newAttrs[attrs.length]	= attr;
		return newAttrs;
	}

	/**
	 * Without a SRCEXPR the usual validation applies. With a SRCEXPR the
	 * grammar must not also specify SRC or inline CONTENT.
	 */
	@Override
	void validate() throws IllegalStateException {
		if (srcexpr == null) {
			super.validate();
		} else {
			// With srcexpr set, the inherited validation is skipped entirely. The only rule kept
			// is that neither src nor child content (c) may also be present.
			if (src != null || c != null) {
				throw new IllegalStateException("Grammar specifies multiple sources");
			}
		}
	}

	/**
	 * Given a reference to the context, add to that context “active
	 * simple grammars” that should be active for scoped lifetime of the given
	 * node.
	 * 
	 * @param context The parsing context to be updated
	 * @param scopeNode The node for which scoped grammar is active
	 * 
	 * @throws CatchEvent
	 */
	public void addScopedGrammars(IContext context, Node scopeNode) throws CatchEvent {

		// Ok, behave differently depending on if there is a srcexpr defined or not!

		Logger logger = SystemLogger.getLogger();
		VarScope scope = context.getScope();

		// entry bracket
		if (SystemLogger.isEnabled(32)) {
			logger.log(32, 50701);
		}

		if (srcexpr != null) {
			// Runtime defined source, so do the eval and then fetch.
			String	src;

			// The evaluated result is cast to String and compared as text, so a result reading
			// "undefined" or "null" raises error.semantic before any fetch is tried.
			if ((src = (String)scope.eval(srcexpr)).equals("undefined") || src.equals("null")) {
				throw new CatchEvent("error.semantic", 
						"Undefined 'srcexpr' result for Grammar:" + srcexpr);
			}

			// isFetchable - validate the source URI. It can be external (FETCH), or
			// internal (no FETCH).
			if (Egrammar.isFetchable(type, src)) {
				// Fetch it
				FetchProperties.FetchEvent fe	= null;
				// A null fetch event carries no status, so the grammar is added using only its
				// source string.
				if ((fe = context.fetchGrammar(this, src, false)) != null) {
					switch (fe.getState()) {
					// States -1 and 2 pass the fetch event to CatchEvent.makeEvent, and state 1
					// adds the grammar with the fetched data. Any other state adds nothing.
					case -1:
					case 2:
						CatchEvent.makeEvent(fe);
						break;
					case 1:
						context.addGrammar(this, scopeNode, fe, src);
						break;
					default:
						break;
					}
				} else {
					// No FetchEvent returned, add the grammar by its source.
					context.addGrammar(this, scopeNode, (FetchProperties.FetchEvent)null, src);
				}
			} else {
				// No FETCH needed, just use as is.
				context.addGrammar(this, scopeNode, (FetchProperties.FetchEvent)null, src);
			}
		} else {
			// No srcexpr, so the parent's own src or inline content drives scoping.
			super.addScopedGrammars(context, scopeNode);
		}

		// exit bracket
		if (SystemLogger.isEnabled(64)) {
			logger.log(64, 50701);
		}

		return;

	}
}
