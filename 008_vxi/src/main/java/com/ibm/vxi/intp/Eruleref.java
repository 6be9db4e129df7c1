/*
 * Holds the uri, type, lang, tag and special attributes of a grammar element registered as
 * RULEREF. setAttributes fills the fields from SAX attributes. The typed getters answer for those
 * fields and pass any other name to the superclass. getAttributes turns the fields into an Attr
 * array, and toString(int) builds an empty open/close tag from that array.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

final class Eruleref extends Node {
    static final long            serialVersionUID = 5200L;
	
    String                       uri              = null;
    String                       type             = null;
    String                       lang             = null;
    String                       tag              = null;
    /**
     * Starts at -999, which getAttributes renders as no text. Once setAttributes runs, it holds
     * whatever int code AttrType.getSpecialValue returns, not the raw attribute text.
     */
    int                          special          = -999;

    Eruleref() {
        super(RULEREF, (short) (MISC_ITEM | SRGS_ITEM));
    }

    /**
     * Answers the four string fields held here; every other attribute name is resolved by the
     * superclass.
     */
    String getAttributeAsString(short name) 
                              throws IllegalArgumentException {
        String value;

        switch (name) {
        case AttrType.A_URI:
		    value = uri;
		    break;
        case AttrType.A_TYPE:
		    value = type;
		    break;
        case AttrType.A_LANG:
		    value = lang;
		    break;
        case AttrType.A_TAG:
            value = tag;
            break;
        default:
		    value = super.getAttributeAsString(name);
        }
        return value;
    }

    int getAttributeAsInt(short name) 
                              throws IllegalArgumentException {
        switch(name) {
        case AttrType.A_SPECIAL:
            return special;
        default:
            return super.getAttributeAsInt(name);
        }
    }

    void setAttributes(Attributes attributes) {
        uri     = attributes.getValue("uri");
        type    = attributes.getValue("type");
        special = AttrType.getSpecialValue(attributes);
        lang    = attributes.getValue("xml:lang");
        tag     = attributes.getValue("tag");
    }

    Attr[] getAttributes() {

        // Maps the stored code back to attribute text: 39, 40 and 41 become NULL, VOID and
        // GARBAGE, while -999 and any other code leave special_str null.
        String special_str = null;
        switch ( special) {
            case -999:
                special_str = null;
                break;
            case 39:
                special_str="NULL";
                break;
            case 40:
                special_str="VOID";
                break;
            case 41:
                special_str="GARBAGE";
                break;
            default:
                break;
        }            


	    return new Attr[]{
                    new Attr("uri", uri),
                    new Attr("type", type),
                    new Attr("special", special_str),
                    new Attr("tag", tag),
                    new Attr("xml:lang", lang) 
            };
    }

    public String toString(int indent) {
        // Writes the element as an empty start/end tag pair; without an
        // element name the class name minus its leading 'E' is used
        StringBuffer sb = new StringBuffer(Util.pad(indent));
        Attr[] atts = null;
        String name = null;
        
        name = getElementName();
        // With no element name, the name comes from the class name. For com.ibm.vxi.intp.Eruleref,
        // lastIndexOf('.')+2 skips both the dot and the 'E', giving "ruleref".
        if (name == null){
            String clasname = getClass().getName();
            name = clasname.substring(clasname.lastIndexOf('.')+2);
        }
        sb.append("<").append(name);
        atts = getAttributes();
        if (atts != null) {
            for (int i = 0; i < atts.length; i++) {
                // Attributes whose toString is null are skipped, so only attributes that produce
                // text appear inside the tag.
                if (atts[i].toString() != null) {
                    sb.append(' ').append(atts[i]);
                }
            }
        }
        // The tag is closed straight away; no child content is written between the open and close
        // tags.
        sb.append('>').append("</").append(name).append(">\n");
        return sb.toString();
    }
}
