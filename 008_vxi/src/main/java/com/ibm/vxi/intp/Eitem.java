/*
 * Holds the attributes of an SRGS 'item' element: repeat, repeat-prob, weight, xml:lang and tag.
 * It only stores and reports them, with no execution logic.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/**
 * Node object - the grammar 'item' element.
 */
final class Eitem extends Node
{
	static final long serialVersionUID = 5200L;

	// Attributes
	/**
	 * Attribute
	 */
	String repeat		= null;
	/**
	 * Attribute
	 */
	String lang			= null;
	/**
	 * Attribute
	 */
	float repeatProb	= -9.99f;
	/**
	 * Attribute
	 */
	float weight		= 1.0f;
	/**
	 * Attribute
	 */
	String tag			= null;

	/**
	 * Package level instantiation.
	 */
	Eitem() {
		super(ITEM, (short) (MISC_ITEM | SRGS_ITEM));
	}

	@Override
	float getAttributeAsFloat(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_REPEAT_PROB:
			// Float attributes are served from the float accessor and string ones from the string
			// accessor. Unknown indexes go to Node.
			return repeatProb;
		case AttrType.A_WEIGHT:
			return weight;
		default:
			return super.getAttributeAsFloat(index);
		}
	}
	
	@Override
	String getAttributeAsString(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_REPEAT:
			return repeat;
		case AttrType.A_LANG:
			return lang;
		case AttrType.A_TAG:
			return tag;
		default:
			return super.getAttributeAsString(index);
		}
	}
	
	@Override
	void setAttributes(Attributes atts) throws IllegalArgumentException {
		repeat		= atts.getValue("repeat");
		// Each field's initial value (-9.99f and 1.0f) is passed to AttrType.getFloat as its
		// second argument, alongside the raw attribute text.
		repeatProb	= AttrType.getFloat(atts.getValue("repeat-prob"), repeatProb);
		weight		= AttrType.getFloat(atts.getValue("weight"), weight);
		lang		= atts.getValue("xml:lang");
		tag			= atts.getValue("tag");
	}

	@Override
	Attr[] getAttributes() {
		// Both float attributes are dumped as numbers alongside the string ones.
		return new Attr[] { new Attr("repeat", repeat), new Attr("repeat-prob", repeatProb), new Attr("weight", weight), new Attr("xml:lang", lang), new Attr("tag", tag) };
	}
}
