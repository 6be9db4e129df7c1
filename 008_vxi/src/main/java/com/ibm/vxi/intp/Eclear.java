/*
 * Resets variables and item views in the scope of the current item's parent, or of the current
 * item itself when it has no parent. It first collects the views of every child whose class has
 * bit 0x10 or 0x400 set, keyed by item name. With a namelist, only the listed names are touched.
 * Without one, every collected view is cleared and its variable is reset in that node's Vscope.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

final class Eclear extends Node {
    static final long serialVersionUID = 5200L;
    String namelist;  /* optional */

    Eclear() {
        super(CLEAR, EXECUTE_ITEM);
        namelist = null;
    }

    String getAttributeAsString(short uid) throws IllegalArgumentException {
        switch (uid) {
        case AttrType.A_NAMELIST:
            return namelist;
        default:
            return super.getAttributeAsString(uid);
        }
    }

    void setAttributes(Attributes attrs) { 
        namelist = attrs.getValue("namelist");
    }

    Attr[] getAttributes() {
        Attr attrs[] = new Attr[] {
            new Attr("namelist", namelist)
         }; 
        return attrs; 
    }    
    
    Object exec(IContext ctx) throws CatchEvent 
    {
        Logger l=SystemLogger.getLogger();
        HashMap cc = null;
        Node cn = null;
        StringTokenizer st = null;
        if (SystemLogger.isEnabled(32)) {
            l.log(32, 50509, toStringTag());
        }
        breakBefore(ctx);
        Node cm   = ctx.getCurrItem();   /* current item */
        // crnt.c is read without a null check below, so the chosen node must have a child array.
        Node crnt = cm.p != null ? cm.p : cm; /* its parent, or the item itself */
        Vscope  vsp = (Vscope)ctx.getView(crnt.uid);
        // The map is sized to the child count. If two children's views share an item name, only
        // the later one is kept.
        cc = new HashMap(crnt.c.length);
        for (int i=0; i < crnt.c.length; i++) {
            cn = crnt.c[i];
            if ((cn.clas & 0x10) == 0x10 ||
                (cn.clas & 0x400) == 0x400) {
                View iv = ctx.getView(cn.uid);
                if (iv != null) {
                    cc.put(iv.getItemName(), iv);
                }
            }
        }
        if (namelist != null) {
            View iv = null;
            st = new StringTokenizer(namelist, " ");
            while (st.hasMoreTokens()) {
               String key = st.nextToken();
               iv = (View)cc.get(key);
               if (iv != null) {
                   iv.clear();
                   vsp.setVarExpr(key, null);
               } else {
                   // A listed name with no matching item view is treated as a plain variable and
                   // set to the expression void 0, that is undefined, instead of being cleared.
                   vsp.setExpr(key, "void 0");
               }
            }
        } else {
            // With no namelist, every collected view is cleared and its variable is reset to a
            // null expression.
            View v[] = (View [])cc.values().toArray(new View[0]);
            if (v != null) {
                for (int i=0; i < v.length; i++) {
                    v[i].clear();
                    vsp.setVarExpr(v[i].getItemName(), null);
                }
            }
        }
        if (SystemLogger.isEnabled(64)) {
            l.log(64, 50509);
        }
        return null;
    }
}
