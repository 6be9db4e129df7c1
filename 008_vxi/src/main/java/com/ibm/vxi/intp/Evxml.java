package com.ibm.vxi.intp;

import java.net.URI;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * <code>Evxml</code> represents the {@code vxml} element in the VoiceXML document. For more details, see {@link Node} class.
 *<pre>
 * &lt;!ELEMENT vxml (var | script | form | menu | meta)* &gt;
 * &lt;!ATTLIST vxml base     CDATA               #IMPLIED &gt;
 * &lt;!ATTLIST vxml lang     CDATA               #IMPLIED &gt;
 * &lt;!ATTLIST vxml version   CDATA    #REQUIRED &gt;
 * &lt;!ATTLIST vxml application   CDATA    #IMPLIED &gt;
 * </pre>
 */
final class Evxml extends Node {
    static final long serialVersionUID = 5200L;

    /**
     * Constant to represent version 2.0 of the VoiceXML specification
     */
    public static final transient String V20 = "2.0";
    
    /**
     * Constant to represent version 2.1 of the VoiceXML specification
     */
    public static final transient String V21 = "2.1";
    
    String version = null;
    URI base = null;
    URI application = null;
    Locale xmlLang = null;
    
    /**
     * @exclude 
     */
    public Evxml() {
        super(VXML, APP_ITEM);
    }

    /** 
     * Get a string attribute of this node
     * @param id  Attribute id
     */
    String getAttributeAsString(short id) throws IllegalArgumentException {
        switch(id) {
        case AttrType.A_APPLICATION:
            return application == null ? null : application.toString();
        case AttrType.A_BASE:
            return base == null ? null : base.toString();
        case AttrType.A_LANG:
            return xmlLang == null ? null : xmlLang.toString();
        case AttrType.A_VERSION:
            return version;
        default:
            return super.getAttributeAsString(id);
        }
    }


    /**
     * Set attribute values 
     */
    void setAttributes(Attributes attrs) throws IllegalArgumentException {
        application = AttrType.getURIValue(attrs.getValue("application"));
        base = AttrType.getURIValue(attrs.getValue("xml:base"));
        xmlLang = AttrType.getXMLLangValue(attrs);
        version = attrs.getValue("version");
        if ((version != null) && !(version.equals(V20) || version.equals(V21))) {
            throw new IllegalArgumentException ("Unsupported vxml version - must be '" + V20 + "' or '" + V21 +"'");
        }
    }
    
    
    /**
     * Return an array of attributes
     */
    Attr[] getAttributes() {
        return new Attr[] {
            new Attr("application", application),
            new Attr("xml:base", base),
            new Attr("xml:lang", xmlLang),
            new Attr("version", version),
        };
    }       
    
    
    Locale getXMLLang(IContext context) {
        if (xmlLang != null) return xmlLang;
        return super.getXMLLang(context);
    }       


    URI getXMLBase(IContext context) {
        if (base != null) {
            if (!base.isAbsolute()) {
                base = context.getXMLBase(this).resolve(base);
            } 
            return base;
        } else {
            return super.getXMLBase(context);
        }
    }
    
}
