/*
 * Keeps the mode and namelist of a filled element and checks them against the element's position.
 * Attributes are read at parse time; validate then looks at the parent node p and either fills in
 * the default mode or rejects combinations the parent does not allow.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/*
 * defines an action(s) to be performed if all the form items of a given namelist
 * or all form items in the form have their form item variable set.
 */
final class Efilled extends ContentExec {
	/*
	 * serial version id
	 */
	static final long serialVersionUID = 0x1450;

	/*
	 * The value of the mode attribute, either all or any,
	 * specifies the condition under which the namelist variables are
	 * deemed filled. Within a form it defaults to all; within a form
	 * item neither mode nor namelist may be specified.
	 */
	int mode = -999;

	/*
	 *  A white space-separated list of variables which have to be
	 *  defined before filled is executed.
	 */
	String namelist = null;

	/*
	 * minimum set of core attributes
	 */
	Efilled() {
		super(FILLED, FORM_ITEM);
	}

	/*
	 * @see Node#getAttributeAsString(short)
	 */
	String getAttributeAsString(short qn) throws IllegalArgumentException {
		String val = null;

		switch (qn) {
		case AttrType.A_NAMELIST:
			val = namelist;
			break;
		default:
			val = super.getAttributeAsString(qn);
			break;
		}
		return val;
	}
	
	/*
	 * @see Node#getAttributeAsInt(short)
	 */
	int getAttributeAsInt(short qn) throws IllegalArgumentException {
		int val;

		switch (qn) {
		case AttrType.A_MODE:
			val = mode;
			break;
		default:
			val = super.getAttributeAsInt(qn);
			break;
		}
		return val;
	}

	/*
	 * @see Node#setAttributes(Attributes)
	 */
	void setAttributes(Attributes atts) throws IllegalArgumentException{
		// AttrType turns the mode keyword into a code; validate treats -999 as no mode given, and
		// getAttributes maps 5 and 6 back to all and any.
		mode = AttrType.getModeValue(atts);
		namelist = atts.getValue("namelist");
	}

	/*
	 * @see Node#getAttributes()
	 */
	Attr[] getAttributes() {
		String val = null;

		// Any other code, including -999 before validate has run, is listed with a null value.
		if (mode == 5) {
			val = "all";
		} else if (mode == 6) {
			val = "any";
		}

		return new Attr[] { new Attr("mode", val),
				new Attr("namelist", namelist), };
	}

	/*
	 * @see ContentExec#validate()
	 */
	void validate() throws IllegalStateException {
		/*
		 * Element within a form
		 */ 
		if(p.type == FORM) {
			// Inside a type 15 parent an unset mode becomes 5, which is listed as all.
			if(mode == -999) {
				mode = 5;
			}
			
			if(namelist == null) {
				return;
			}
			
			/*
			 * if namelist is defined make sure it names
			 * no control item of the form
			 */ 
			for(int i = 0; i < p.c.length ; i++) {
				Node node = p.c[i];
				
				/*
				 * if node is a control item
				 */ 
				if((node.clas & 0x400) == 0x400) {
					String name = node.getAttributeAsString(AttrType.A_NAME);
					// Each white space-separated entry of the namelist is compared whole, so a control
					// named a is matched by "a b" but not by "ab c".
					if((name != null) && ((" " + namelist.trim().replaceAll("\\s+", " ") + " ").indexOf(" " + name + " ") != -1)) {
						throw new IllegalArgumentException(
								"control items are not permitted in namelist");
					}
				}
			}
		
		/*
		 * else it should be a element within a form item.	
		 */ 
		} else {
			// Under any other parent, giving either attribute is an error, so a form item level
			// filled must carry neither.
			if((mode != -999) || (namelist != null)) {
				throw new IllegalArgumentException(
						"Mode and/or namelist cannot be specified in a form item level filled");
			}
		}
		
		return;
	}
}
