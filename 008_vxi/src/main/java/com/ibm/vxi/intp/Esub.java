/*
 * Holds the alias attribute of a speech element registered as SUB. It reads alias from SAX
 * attributes and reports it through getAttributeAsString and a one-entry Attr array, leaving every
 * other attribute name to the superclass.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

final class Esub extends SSMLItem {
    static final long            serialVersionUID = 5200L;

    String alias = null;
	
    Esub() {
        super(SUB, (short) (MISC_ITEM | TTS_ITEM));
    }
    
    String getAttributeAsString(short name) 
                              throws IllegalArgumentException {
        String value;

        switch (name) {
        case AttrType.A_ALIAS:
		    value = alias;
		    break;
		default:
		    value = super.getAttributeAsString(name);
	    }
	    return value;
	}

    void setAttributes(Attributes attr) {
	this.alias = attr.getValue("alias");
    }

    Attr[] getAttributes() {
	    return new Attr[]{new Attr("alias", alias)};
    }
}
