package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/**
 * The Voice element.
 *
 * <pre>
 * <!ELEMENT voice PCDATA>
 * <!ATTLIST voice gender CDATA        #IMPLIED
 *                 age    CDATA        #IMPLIED  
 *                 category (child|teenager|adult|elder) #IMPLIED
 *                 variant  CDATA      #IMPLIED
 *                 name     CDATA      #IMPLIED
 *                 xml:lang CDATA             #IMPLIED>
 * </pre>
 */
final class Evoice extends SSMLItem {

    static final long serialVersionUID = 5200L;

    /** @exclude */
    String lang;
    /** @exclude */
    String name;
    /** @exclude */
    int gender;
    /** @exclude */
    int age;
    /** @exclude */
    int category;
    /** @exclude */
    int variant = -999;
     
    
    Evoice() {
        super(VOICE, (short) (MISC_ITEM | TTS_ITEM));
        // -999 marks an unset value
        category = -999;
        age = -999;
        gender = -999;
        lang = null;
        name = null;
    }
    
    
    /** 
     * Get a string attribute of this node
     * @param id  Attribute id
     */
    String getAttributeAsString(short id) throws IllegalArgumentException {
        switch(id) {
        case AttrType.A_NAME:
            return name;
        case AttrType.A_LANG:
            return lang;
        default:
            return super.getAttributeAsString(id);
        }
    }

    
    /** 
     * Get an int attribute of this node
     * @param id  Attribute id
     */
    int getAttributeAsInt(short id) throws IllegalArgumentException {
        switch(id) {
        case AttrType.A_GENDER:
            return gender;
        case AttrType.A_AGE:
            return age;
        case AttrType.A_VARIANT:
            return variant;
        default:
            return super.getAttributeAsInt(id);
        }
    }
    
    
    /**
     * Set attribute values 
     */
    void setAttributes(Attributes attrs) throws IllegalArgumentException {      
        gender = AttrType.getVoiceGenderValue(attrs);
        age = AttrType.getInt(attrs.getValue("age"));
        category = AttrType.getVoiceCategoryValue(attrs);
        variant = AttrType.getInt(attrs.getValue("variant"));
        name = attrs.getValue("name");
        lang = attrs.getValue("xml:lang");
    }
    
    
    /**
     * Return an array of attributes
     */
    Attr[] getAttributes() {
        String g = null;
        String c = null;
        
        switch(gender) {
        case 32:         g = "male"; break;
        case 33:         g = "female"; break;
        case 34:         g = "neutral"; break;
        }
        
        switch(category) {
        case 35:        c = "child"; break;
        case 36:        c = "teenager"; break;
        case 37:        c = "adult"; break;
        case 38:        c = "elder"; break;
        }
        
        return new Attr[] {
            new Attr("gender", g),
            new Attr("age", age),
            new Attr("category", c),
            new Attr("variant", variant),
            new Attr("name", name),
        };
    }
}
