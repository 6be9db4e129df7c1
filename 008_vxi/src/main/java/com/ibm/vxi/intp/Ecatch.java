/*
 * Models a catch element, a ContentExec whose children run as handler content, holding the event
 * name, count and cond attributes. If event is already non-null when setAttributes runs, the
 * element's event attribute is ignored.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/**
 * Ecatch -- RI event catching FIA element class definition.
 * 
 * FIA Attributes are 'cond', 'event', 'count'.
 * 
 *  
 */
class Ecatch extends ContentExec {
    static final long serialVersionUID = 5200L;

    String event = null;

    int count = 1;

    String cond = null;

    Ecatch() {
        super(CATCH, (short) (DOC_ITEM | FORM_ITEM));
    }

    String getAttributeAsString(short attr) throws IllegalArgumentException {
        String rv;
        switch (attr) {
        case AttrType.A_COND:
            rv = cond;
        break;
        case AttrType.A_EVENT:
            rv = event;
            break;
        default:
            rv = super.getAttributeAsString(attr);
        }
        return rv;
    }

    int getAttributeAsInt(short attr) throws IllegalArgumentException {
        int rv;
        switch (attr) {
        case AttrType.A_COUNT:
            rv = count;
        break;
        default:
            rv = super.getAttributeAsInt(attr);
        }
        return rv;
    }

    void setAttributes(Attributes info) throws IllegalArgumentException {
        event = ((event == null) ? info.getValue("event") : event);
        // The current count, 1 unless changed, is passed as the second argument to
        // AttrType.getInt.
        count = AttrType.getInt(info.getValue("count"), count);
        cond = info.getValue("cond");
        if (event != null) {
            // Interning makes equal event names the same object, so they match interned constants
            // such as CatchEvent.EVENT_HANGUP by reference.
            event = event.intern();
        }
    }

    Attr[] getAttributes() {

        return new Attr[] { new Attr("event", event), new Attr("count", count),
                new Attr("cond", cond) };
    }

    protected String getElementName() {
        return "catch".intern();
    }

}
