/*
 * Holds the interpret-as, format and detail attributes of a speech element written as say-as,
 * reads them from SAX attributes, and returns them as an Attr array in that order.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

final class Esayas extends SSMLItem {
    static final long            serialVersionUID = 5200L;

    String interpretas = null;
    String format      = null;
    String detail      = null;
	
    Esayas() {
        super(SAYAS, (short) (MISC_ITEM | TTS_ITEM));
    }

    void setAttributes(Attributes attr) {
	this.interpretas = attr.getValue("interpret-as");
	this.format = attr.getValue("format");
	this.detail = attr.getValue("detail");
    }

    Attr[] getAttributes() {
        return new Attr[]{
                    new Attr("interpret-as", interpretas),
                    new Attr("format", format),
                    new Attr("detail", detail)
                };
    }


    /**
     * Supplies the hyphenated name explicitly, since it cannot be formed from the class name
     * Esayas.
     */
    protected String getElementName() {
    	return "say-as";
    }
}
