package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

/**
 * Root class for SSML items.
 */
abstract class SSMLItem extends Node {	
	/**
	 * Constructor
	 * 
	 * @param elttype
	 *            the type of the VXML element.
	 * @param nameClassifier
	 *            the name classifier of the element.
	 */
	protected SSMLItem(short elttype, short nameClassifier) {
		super(elttype, nameClassifier);		
	}
			
	/**
	 * turn the <code>SSMLItem</code> to its constituent text form
	 * 
	 * @param ctx an IContext implementation, passed on to the children
	 * @return a Object that represents its external effect on the interpreter
	 */
	protected Object exec(final IContext ctx) throws CatchEvent {
		Logger logger = SystemLogger.getLogger();
		StringBuffer sb = new StringBuffer();
		
		if (SystemLogger.isEnabled(32))
			logger.log(32, 50543);
	
		String eltName = getElementName();
		if (eltName == null) {
			// derive the name from the class name, skipping its first character
			String n = getClass().getName();
			int j = n.lastIndexOf('.');
			eltName = n.substring(j + 2);
		}
		// output start of element tag
		sb.append("<").append(eltName);
		
		// add attributes
		Object attr[] = getAttributes();
		Attr item = null;
		if (attr != null) {
			for (int i = 0; i < attr.length; i++) {
				// add space separator
				if ((item = ((Attr) attr[i])).toString() != null) {
					sb.append(' ').append(item);
				}
			}
		}
		sb.append('>');

		// output kids
		for (int i = 0; c != null && i < c.length; i++) {
			switch (c[i].type) {
			// these kinds are printed as literals, not executed
			case AUDIO:
			case CDATA:
				c[i].toString(sb);
				break;
			default:		
				sb.append(c[i].exec(ctx));				
				break;
			}
		}

		// end this element
		sb.append("</").append(eltName).append(">");

		if (SystemLogger.isEnabled(64))
			logger.log(64, 50543);
		
		return sb;
	}
	
	static final long serialVersionUID = 5200L;
}
