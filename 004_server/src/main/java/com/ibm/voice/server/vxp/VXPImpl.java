/*
 * Forwards each VXP call to the VXPManager given at construction. Session setup and teardown go
 * straight to the manager. The document and event calls first look up the runtime registered under
 * the session's call ID and then call it. Because of that lookup, setupVSession must run before
 * prepare, run, postEvent or cancel; otherwise getRuntime throws VXPStateException.
 */
package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.WorkException;

public class VXPImpl implements VXP {

    private VXPManager vxpManager;

    /**
     * Package-private, so instances come only from this package; VXPManager.init builds the one
     * instance that getVXP returns.
     */
    VXPImpl(VXPManager vxpManager){
        this.vxpManager = vxpManager;
    }

    public void setupVSession(VSession vSess, VXPListener listener) {
        // Nulls are rejected here, before the manager takes its per-call lock or stores anything.
        if (vSess == null) throw new IllegalArgumentException("VSession==null");
        if (listener == null) throw new IllegalArgumentException("VXPListener==null");
        vxpManager.setupSession(vSess, listener);
    }

    public void teardownVSession(VSession vSess) {
        vxpManager.teardownSession(vSess);
    }


    public void vxmlPrepare(VSession vSess, DocumentInfo dInfo)
     throws IllegalArgumentException, VXPException, WorkException{
        String CID = vSess.getCallID();
        vxpManager.getRuntime(CID).prepare(vSess, dInfo);
    }

    public void vxmlRun(VSession vSess, DocumentInfo dInfo)
      throws IllegalArgumentException, VXPException, WorkException{
        String CID = vSess.getCallID();
        vxpManager.getRuntime(CID).run(vSess, dInfo);
    }

    public void vxmlPostEvent(VSession vSess, VXPEvent event) throws VXPStateException {
        vxpManager.getRuntime(vSess.getCallID()).handleEvent(event);
    }

    public void vxmlCancel(VSession vSess) throws VXPStateException {
        vxpManager.getRuntime(vSess.getCallID()).cancel();
    }

}
