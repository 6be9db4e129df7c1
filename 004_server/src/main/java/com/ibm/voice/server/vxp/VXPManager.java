/*
 * Owns the VXP lifecycle and the runtime registered for each call. The static init sets up config
 * and pools for both runtime classes, adds an MBean in j2ee mode, and builds the singleton that
 * getVXP returns; destroy undoes these steps. Each manager maps call IDs to pooled runtimes. Setup
 * and teardown serialize per call ID, while getRuntime reads without that lock.
 */
package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.pool.ObjectPoolManager;
import com.ibm.voice.server.common.sysmgmt.MBeanException;
import com.ibm.voice.server.vc.VContainerI;

import java.util.Hashtable;

public final class VXPManager {

  private final static String CN = "VXPManager";
  private static VXP singleton = null;
  /**
   * Stays null when the mode is not j2ee or MBean init fails, and every use checks for null.
   */
  private static VXPMBean MBEAN = null;

  private Hashtable sessions = new Hashtable();
  private VXPMBean mbean;

  private final static ObjectPoolManager getPoolManager(){
    return ObjectPoolManager.getPoolManager(CN);
  }

  public static void init() throws VXPException {
    final String MN = "init";
    RAS.enter(null, CN, MN);
      try{
          Config.init();
          getPoolManager().createPool(VXPRuntime.class);
          getPoolManager().createPool(VXPRuntimeToolkit.class);
          // The property defaults to "j2ee", so the MBean is created unless another mode is set.
          if (System.getProperty("wvs.runtime.mode", "j2ee").equals("j2ee")) {
            try{
               MBEAN = new VXPMBeanWAS();
               MBEAN.init();
            }catch (MBeanException mbe){MBEAN = null;}
          }
          singleton = new VXPImpl(new VXPManager(MBEAN));
      }catch(Exception e){
        RAS.err(null,CN,MN,"CWVVX0008E",e);
        throw new VXPException("Error initializing "+CN, e);
      }
      VContainerI.init();
    RAS.exit(null, CN, MN);
  }

  public static void destroy() {
    final String MN = "destroy";
    RAS.enter(null, CN, MN);
    // The container goes first, then the MBean, singleton, pools and config, in reverse of init.
    VContainerI.destroy();
    if (MBEAN != null) try{ MBEAN.destroy(); }catch(MBeanException mbe){
      RAS.l1(null,CN,MN,"MBeanException",mbe);
    }finally{ MBEAN = null; }
    singleton = null;
    getPoolManager().destroyPool(VXPRuntime.class);
    getPoolManager().destroyPool(VXPRuntimeToolkit.class);
    Config.destroy();
    RAS.exit(null, CN, MN);
  }

  public final static VXP getVXP() throws NotInitializedError{
    // Throws before init and after destroy.
    if (singleton == null) throw new NotInitializedError(CN);
    return singleton;
  }

  private VXPManager(VXPMBean vxpMBean){
    this.mbean = vxpMBean;
    if(RAS.isL1()) RAS.l1(null,CN,"<init>", 
      new StringBuffer("VXPManager created: ").append(hashCode()).toString());
  }

  private final String getLock(String callID){
    // Interning makes equal call IDs give the same String object, so "abc" always locks "VXP.abc".
    // Threads for one call serialize while different calls do not contend.
    return new StringBuffer("VXP.").append(callID).toString().intern();
  }

  void setupSession(VSession sess, VXPListener listener) {
      final String MN = "setupSession";
      final String CID = sess.getCallID();
      RAS.enter(CID, CN, MN);
      synchronized(getLock(CID)){
          // A repeated setup for the same call ID keeps the existing runtime and its first
          // listener.
          VXPRuntime vxpR = (VXPRuntime)sessions.get(CID);
          // duplicated calls; shouldn't happen
          if (vxpR == null) {
              //create Engine Instance; get it from the pool
              String toolkit = (String)sess.getProperty("ibm-toolkit");
              // A non-empty "ibm-toolkit" property selects the toolkit runtime pool.
              if (toolkit != null && toolkit.length() != 0){
                vxpR = (VXPRuntime) getPoolManager().getObject(VXPRuntimeToolkit.class);
              }else  vxpR = (VXPRuntime) getPoolManager().getObject(VXPRuntime.class);
              vxpR.setListener(listener);
              sessions.put(CID, vxpR);
              if (RAS.isL3()){
                RAS.l3(CID, CN, MN, new StringBuffer("VXPRuntime assigned:")
                   .append(vxpR.hashCode()).toString());
              }
              // The MBean is told only when a new runtime is registered.
              if (mbean != null) mbean.sessionSetup(CID, vxpR);
          }
      }
      RAS.exit(CID, CN, MN);
  }

  void teardownSession(VSession sess) {
      final String MN = "teardownSession";
      final String CID = sess.getCallID();
      RAS.enter(CID, CN, MN);
      synchronized(getLock(CID)){
          // Removing under the lock means only one teardown per call gets the runtime, so it goes
          // back to the pool once.
          VXPRuntime vxpR = (VXPRuntime)sessions.remove(CID);
          if (vxpR != null) {
              //return engine instance back to the pool
              vxpR.setListener(null);
              vxpR.cancel();
              getPoolManager().returnObject(vxpR);
              if (RAS.isL3()){
                RAS.l3(CID, CN, MN, new StringBuffer("VXPRuntime released:")
                  .append(vxpR.hashCode()).toString());
              }
              if (mbean != null) mbean.sessionTerminated(CID);
          }
      }
      RAS.exit(CID, CN, MN);
  }

  /**
   * No per-call lock is taken; Hashtable.get is itself synchronized. An ID that was never set up
   * or is already torn down throws.
   */
  VXPRuntime getRuntime(String sName) throws VXPStateException{
      VXPRuntime rc = (VXPRuntime) sessions.get(sName);
      if (rc == null) throw new VXPStateException(
          new StringBuffer("Invalid session: ").append(sName).toString());
      return rc;
  }

}
