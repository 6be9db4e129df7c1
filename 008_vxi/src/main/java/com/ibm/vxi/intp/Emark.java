/*
 * SSML 'mark' node that carries only a name. Executing it yields an empty string, so it adds no
 * text where its result is appended. Emark_21 extends it with nameexpr and real markup output.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/**
 * Public class for 'mark' objects, a legal SSML child.
 */
class Emark extends SSMLItem {
	static final long serialVersionUID = 5200L;

	// Attribute
	/**
	 * Attribute
	 */
	String name	= null;

	/**
	 * Package instantiation.
	 */
	Emark() {
		super(MARK, (short) (MISC_ITEM | TTS_ITEM));
	}

	@Override
	String getAttributeAsString(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_NAME:
			return name;
		default:
			return super.getAttributeAsString(index);
		}
	}
	
	@Override
	void setAttributes(Attributes atts) {
		// No presence check is made here; Emark_21 adds the rule requiring name or nameexpr.
		name	= atts.getValue("name");
	}

	/**
	 * Returns an empty string.
	 */
	@Override
	protected Object exec(IContext context) throws CatchEvent {
		// An empty string rather than null, so appending this result adds nothing.
		return "";
	}
}
