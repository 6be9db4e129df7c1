/*
 * Adds an optional namelist to the disconnect node. exec evaluates each space-separated name in
 * the current scope and passes the resulting name-to-value map to ctx.disconnect before throwing
 * the same hangup event. Without a namelist the map stays null, as in the parent class.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class Edisconnect_21 extends Edisconnect {
    static final long serialVersionUID = 5200L;
    String namelist;   
    
    Edisconnect_21() {
        super();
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

    /**
     * Only namelist is read. Every other attribute is ignored, and no attribute is required.
     */
    void setAttributes(Attributes attrs) { 
        namelist = attrs.getValue("namelist");
    }

    Attr[] getAttributes() {
        Attr attrs[] = new Attr[] {
            new Attr("namelist", namelist)
         }; 
        return attrs; 
    }
    Object exec(IContext ctx) throws CatchEvent {
        Logger l = SystemLogger.getLogger();
        HashMap nl = null;
        StringTokenizer st = null;
        VarScope vs = ctx.getScope();
        if (SystemLogger.isEnabled(32)) {
            l.log(32, 50702, toStringTag());
        }
        breakBefore(ctx);
        if (namelist != null) {
            st = new StringTokenizer(namelist, " ");
            nl = new HashMap(st.countTokens());
            while (st.hasMoreTokens()) {
                String key = st.nextToken();
                // The raw eval results are stored without conversion, and a repeated name
                // overwrites its earlier entry.
                nl.put(key, vs.eval(key));
            }
        }        
        ctx.disconnect(this, nl); 
        if (SystemLogger.isEnabled(64)) {
            l.log(64, 50702);
        }
        throw new CatchEvent(CatchEvent.EVENT_HANGUP, "application initiated hangup");
    }
}
