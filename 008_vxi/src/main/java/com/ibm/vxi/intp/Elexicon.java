/*
 * Turns an SSML 'lexicon' element into markup text. exec resolves a relative uri against the
 * node's xml:base and emits a self-closing lexicon tag with uri and optional type. toString gives
 * a one-line dump built from the same attribute list that getAttributes provides.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.net.URI;

import org.xml.sax.Attributes;

/**
 * Node object - the 'lexicon' element
 */
final class Elexicon extends Node
{
	static final long serialVersionUID = 5200L;

	// Attributes
	/**
	 * Attribute
	 */
	String uri		= null;
	/**
	 * Attribute
	 */
	String type	= null;

	/**
	 * Package level instantiation.
	 */
	Elexicon() {
		super(LEXICON, (short) (MISC_ITEM | SRGS_ITEM));
	}

	@Override
	String getAttributeAsString(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_TYPE:
			return type;
		case AttrType.A_URI:
			return uri;
		default:
			return super.getAttributeAsString(index);
		}
	}

	@Override
	void setAttributes(Attributes atts) {
		uri		= atts.getValue("uri");
		type	= atts.getValue("type");
	}

	@Override
	Attr[] getAttributes() {
		return new Attr[] { new Attr("uri", uri), new Attr("type", type) };
	}

	/**
	 * Builds the lexicon element text, with a relative uri resolved against
	 * the xml:base.
	 */
	@Override
	Object exec(IContext context) throws CatchEvent
	{
		Logger logger = SystemLogger.getLogger();
		StringBuffer sb = new StringBuffer("<lexicon ");

		// General method block entry
		if (SystemLogger.isEnabled(32))
		{
			logger.log(32, 50708);
		}
		URI	u;

		// URI.create rejects malformed text with IllegalArgumentException, and that is rethrown as
		// error.semantic.
		try {
			u	= URI.create(uri);
			// Example: uri "lex.pls" with a base ending in /app/main.vxml resolves to
			// /app/lex.pls. An absolute uri is kept unchanged.
			if (!u.isAbsolute()) {
				u	= getXMLBase(context).resolve(u);
			}
		} catch (IllegalArgumentException e) {
			throw new CatchEvent("error.semantic", e.toString(), e);
		}
		// The resolved uri is written, not the raw attribute, and type is added only when present.
		sb.append("uri=").append('"').append(u).append('"');
		if (type != null) {
			sb.append(" type=").append('"').append(type).append('"');
		}
		sb.append("/>");

		// General method block exit
		if (SystemLogger.isEnabled(64))
		{
			logger.log(64, 50708);
		}

		// Returns the StringBuffer itself rather than a String.
		return sb;
	}

	/**
	 * For the 'dump' method.
	 * 
	 * @param indent How much to indent the dump (used toString nesting)
	 * 
	 * @return The dump string for the "s" flag of the dump method.
	 */
	@Override
	public String toString(int indent)
	{
		StringBuffer	s		= new StringBuffer(Util.pad(indent));
		String			tag		= null;
		Attr			attrs[]	= null;

		// Basic dump info
		if ((tag = getElementName()) == null)
		{
			String	name	= getClass().getName();
			tag				= name.substring(name.lastIndexOf('.') + 2);
		}
		s.append("<").append(tag);
		if ((attrs = getAttributes()) != null)
			for (int i = 0; i < attrs.length; i++)
				if (attrs[i].toString() != null)
					s.append(' ').append(attrs[i]);
		// Always dumped as an empty open/close pair ending in a newline.
		s.append('>').append("</").append(tag).append(">\n");

		return s.toString();
	}
}
