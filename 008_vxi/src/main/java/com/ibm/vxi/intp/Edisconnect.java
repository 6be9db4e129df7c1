/*
 * Ends the call: after the breakpoint hook it asks the context to disconnect with no name/value
 * map. It then always throws the hangup CatchEvent, so exec never returns normally.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

class Edisconnect extends Node {
    static final long serialVersionUID = 5200L;
    
    Edisconnect() {
        super(DISCONNECT, EXECUTE_ITEM);
    }
    
    Object exec(IContext ctx) throws CatchEvent {
        Logger l = SystemLogger.getLogger();
        if (SystemLogger.isEnabled(32)) {
            l.log(32, 50510, toStringTag());
        }
        breakBefore(ctx);
        ctx.disconnect(this, null);  // empty set of name/vars
        if (SystemLogger.isEnabled(64)) {
            l.log(64, 50510);
        }
        throw new CatchEvent(CatchEvent.EVENT_HANGUP, "application initiated hangup");
    }
}
