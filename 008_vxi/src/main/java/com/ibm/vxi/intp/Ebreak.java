/*
 * Models a break element whose only attribute, time, is held as an int. It is either a duration
 * that getAttributes prints with an "ms" suffix or one of the negative codes it maps back to
 * strength names. The initial -19 prints as "medium" when no time was set.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/**
 * Ebreak - RI break FIA element class definition.
 * 
 * FIA Attribute is time.
 * 
 *  
 */
final class Ebreak extends SSMLItem {
    static final long serialVersionUID = 5200L;

    int time = -19;

    Ebreak() {
        super(BREAK, (short) (MISC_ITEM | TTS_ITEM));
    }

    int getAttributeAsInt(short attr) throws IllegalArgumentException {
        int rv;
        switch (attr) {
        case AttrType.A_TIME:
            rv = time;
        break;
        default:
            rv = super.getAttributeAsInt(attr);
        }
        return rv;
    }

    void setAttributes(Attributes info) throws IllegalArgumentException {
        String t = info.getValue("time");
        if (t == null || t.length() == 0) {
            return;
        }
        
        // The first character chooses the parser. For example, "500ms" starts with a digit and
        // goes to getDurationValue, while "x-small" goes to getBreakTimeValue.
        char c = t.charAt(0);

        // A leading digit means an explicit duration, otherwise a break strength
        if (Character.isDigit(c)) {
            time = AttrType.getDurationValue(t);
        } else {
            time = AttrType.getBreakTimeValue(t);
        }
    }

    Attr[] getAttributes() {
        String tValue = null;

        switch (time) {
        case -21:
            tValue = "none";
            break;
        case -47:
            tValue = "x-small";
             break;
        case -20:
            tValue = "small";
            break;
        case -19:
            tValue = "medium";
            break;
        case -18:
            tValue = "large";
            break;
        case -46:
            tValue = "x-large";
            break;
        default:
            // Any value that is not one of the negative codes is treated as a duration, for
            // example 500 prints as "500ms".
            tValue = String.valueOf(time) + "ms";
        }

        return new Attr[] { new Attr("time", tValue) };
    }
}
