/*
 * Represents an assign element. setAttributes keeps the raw name and expr strings from the parsed
 * element, and getAttributeAsString exposes them by attribute id. exec hands both strings to the
 * current scope's setExpr and always returns null, so a ContentExec parent keeps running the
 * following children.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/**
 * Eassign -- RI Eassign FIA EXEC element class definition.
 * 
 * FIA attributes: name, expr
 * 
 *  
 */
final class Eassign extends Node {
    static final long   serialVersionUID = 5200L;

    String              name             = null;

    String              expr             = null;

    Eassign() {
        super(ASSIGN, EXECUTE_ITEM);
    }

    // external attr access
    String getAttributeAsString(short attr) throws IllegalArgumentException {
        String rv;

        switch (attr) {
        case AttrType.A_NAME:
            rv = name;
            break;
        case AttrType.A_EXPR:
            rv = expr;
            break;
        default:
            rv = super.getAttributeAsString(attr);
        }
        return rv;
    }

    void setAttributes(Attributes info) {

        // Absent attributes are stored as null; nothing here validates them.
        name = info.getValue("name");
        expr = info.getValue("expr");
    }

    Attr[] getAttributes() {

        return new Attr[] { new Attr("name", name), new Attr("expr", expr) };
    }

    /**
     * Execute the assign element.
     *
     * Set the variable identified by name in current scope to value
     * specified by expr.
     * 
     * @param sc
     *            Script shell
     * @return null always
     * @throws CatchEvent
     *             Semantic error or event
     */
    Object exec(IContext sc) throws CatchEvent {
        Logger logger = SystemLogger.getLogger();
        VarScope scope = sc.getScope();

        if (SystemLogger.isEnabled(32)) {
            logger.log(32, 50504, this.toStringTag());
        }

        this.breakBefore(sc);
        
        // Evaluating expr and storing the result is left entirely to VarScope.setExpr; this method
        // does not catch any CatchEvent it raises.
        scope.setExpr(name, expr);

        if (SystemLogger.isEnabled(64)) {
            logger.log(64, 50504);
        }
        return null;
    }

}
