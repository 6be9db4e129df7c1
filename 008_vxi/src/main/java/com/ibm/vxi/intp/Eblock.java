/*
 * Models a block element whose content execution comes entirely from ContentExec; this class only
 * stores the name, cond and expr attributes and exposes them. Ids 10000, 10001 and 10007 return
 * name, expr and cond, the same ids Eassign and Ecatch use.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/**
 * Eblock -- RI block FIA Exec element class definition.
 * 
 * FIA attributes are name, cond, expr.
 * 
 *  
 */
final class Eblock extends ContentExec {
    static final long serialVersionUID = 5200L;

    String name;

    String cond;

    String expr = null;

    Eblock() {
        super(BLOCK, (short) (FORM_ITEM | CONTROL_ITEM));
        cond = null;
        name = null;
    }

    String getAttributeAsString(short attr) throws IllegalArgumentException {
        String rv;
        switch (attr) {
        case AttrType.A_NAME:
            rv = name;
        break;
        case AttrType.A_EXPR:
            rv = expr;
        break;
        case AttrType.A_COND:
            rv = cond;
        break;
        default:
            rv = super.getAttributeAsString(attr);
        }
        return rv;
    }

    void setAttributes(Attributes info) {

        // Absent attributes are stored as null.
        name = info.getValue("name");
        cond = info.getValue("cond");
        expr = info.getValue("expr");

    }

    Attr[] getAttributes() {

        return new Attr[] { new Attr("name", name), new Attr("cond", cond),
                new Attr("expr", expr) };
    }
}
