/*
 * VoiceXML 2.1 'mark' node. It accepts either name or nameexpr, but never both and never neither.
 * exec emits an SSML mark element whose name is the literal or the evaluated expression, wrapped
 * around the rendered children.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/**
 * Public class for VoiceXML 2.1 'mark' objects, which add the 'nameexpr'
 * attribute.
 */
final class Emark_21 extends Emark {
	static final long serialVersionUID = 5200L;

	// VoiceXML 2.1 attribute and property value definitions

	/** 'nameexpr' attribute */
	String	nameexpr	= null;

	/**
	 * Package instantiation.
	 */
	Emark_21() {
	}

	@Override
	String getAttributeAsString(short index) throws IllegalArgumentException {
		switch (index) {
		case AttrType.A_NAMEEXPR:
			return nameexpr;
		default:
			return super.getAttributeAsString(index);
		}
	}

	@Override
	void setAttributes(Attributes atts) {
		nameexpr	= atts.getValue("nameexpr");
		// The checks run after the parent has loaded name, so both values are known.
		super.setAttributes(atts);

		// Conflict check
		if (name != null && nameexpr != null) {
			throw new IllegalArgumentException("Over-specified attributes");
		}

		// One of name or nameexpr is required
		if (name == null) {
			if (nameexpr == null) {
				throw new IllegalArgumentException("Missing attribute 'name' or 'nameexpr'");
			}
		}
	}

	@Override
	Attr[] getAttributes() {
		// Replaces the inherited dump list with exactly name and nameexpr.
		return new Attr[] {
				new Attr("name", name),
				new Attr("nameexpr", nameexpr)
		};
	}

	/**
	 * Returns the SSML mark element, with the name evaluated from nameexpr if
	 * given, wrapping the content of the children.
	 */
	@Override
	protected Object exec(IContext context) throws CatchEvent {
		Logger logger   = SystemLogger.getLogger();
		StringBuffer sb = new StringBuffer();
		// A local copy, so evaluating nameexpr never overwrites the field and each exec evaluates
		// it again.
		String	name = this.name;
		VarScope scope  = context.getScope();

		// General method block entry
		if (SystemLogger.isEnabled(32))
		{
			logger.log(32, 50706);
		}

		if (nameexpr != null) {
			name	= (String)scope.eval(nameexpr);
		}
		// Example: name "m1" produces <mark name="m1"> followed by child text and then </mark>.
		sb.append("<").append("mark");
		sb.append(' ').append("name").append('=');
		sb.append('"').append(name).append('"');
		sb.append('>');

		if (c != null)
		{
			for (int i = 0; i < c.length; i++)
			{
				switch (c[i].type)
				{
				// Types 2 and 99 are serialized as is, and all other children are executed with
				// their results appended.
				case AUDIO:
				case CDATA:
					c[i].toString(sb);
					break;
				default:
					sb.append(c[i].exec(context));
				}
			}
		}
		sb.append("</").append("mark").append(">");

		// General method block exit
		if (SystemLogger.isEnabled(64))
		{
			logger.log(64, 50706);
		}

		return sb;
	}
}
