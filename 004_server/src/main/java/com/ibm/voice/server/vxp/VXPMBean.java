/*
 * Management view of the VXP. Setup and termination notices keyed by session name drive counters
 * for served, active, average and peak sessions, and give per-session details.
 */
package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.sysmgmt.MBean;

import java.util.Collection;
import java.util.Map;

public interface VXPMBean extends MBean {
    void sessionSetup(String sessionName, VXPRuntime vxpR);
    void sessionTerminated(String sessionName);
    long getTotalServedSessions();
    int getTotalActiveSessions();
    int getActiveSessionsAverage();
    int getActiveSessionsHWM();
    Collection getActiveSessionNames();
    Map getSessionInfo(String sessionName);
}
