/*
 * Holds session statistics for the VXP MBean in memory. sessionSetup and sessionTerminated update
 * the counters and a table from session name to start time and runtime. The getters read those
 * values, and getSessionInfo turns one table entry into elapsed time and state. init must run
 * before any session call, because it creates the table.
 */
package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.sysmgmt.MBeanException;
import com.ibm.voice.server.common.sysmgmt.MBeanWAS;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class VXPMBeanWAS extends MBeanWAS implements VXPMBean {

    private long servedSessionsTotal;
    private int activeSessionsTotal;
    private int activeSessionsAverage;
    private int activeSessionsHWM;
    /**
     * Values are Object[2]: the start time in millis as a Long, then the VXPRuntime.
     */
    private Hashtable actionSessions;

    public VXPMBeanWAS() {
        super();
    }

    public void init() throws MBeanException {
        // The table is created before super.init, so it exists by the time the base class finishes
        // setup.
        actionSessions = new Hashtable(120);
        super.init();
    }

    public void destroy() throws MBeanException {
        super.destroy();
        actionSessions.clear();
        actionSessions = null;
    }

    public void sessionSetup(String session, VXPRuntime runtime){
        int total = ++activeSessionsTotal;
        // A running midpoint, updated only on setup. With average 4 and a new total of 6, it
        // becomes (4+6)/2 = 5.
        activeSessionsAverage = (activeSessionsAverage + total)/2;
        if (activeSessionsHWM < total) activeSessionsHWM = total;
        actionSessions.put(session, 
                new Object[]{new Long(System.currentTimeMillis()), runtime});
    }

    public void sessionTerminated(String session){
        // Served sessions are counted at termination, not at setup.
        activeSessionsTotal--;
        servedSessionsTotal++;
        actionSessions.remove(session);
    }

    public long getTotalServedSessions() {
        return servedSessionsTotal;
    }

    public int getTotalActiveSessions() {
        return activeSessionsTotal;
    }

    public int getActiveSessionsAverage(){
        return activeSessionsAverage;
    }

    public int getActiveSessionsHWM(){
        return activeSessionsHWM;
    }

    public Collection getActiveSessionNames(){
        // Returns the Hashtable's live key view, so it reflects later setups and terminations.
        return actionSessions.keySet();
    }

    public Map getSessionInfo(String sessionName){
        Object[] data = (Object[])actionSessions.get(sessionName);
        if (data != null){
            // For example, 125000 ms becomes 125 and is shown as "125s". The default-locale format
            // can add grouping, such as "1,234s".
            long elapsed = System.currentTimeMillis() - (Long)data[0];
            elapsed /= 1000;
            VXPRuntime vxpR = (VXPRuntime)data[1];
            HashMap map = new HashMap(2);
            map.put("ElapsedTime",
                 new StringBuffer(
                 String.valueOf(NumberFormat.getNumberInstance().format(elapsed)))
                 .append("s").toString());
            // getState is used as an index into VXPRuntime.STATES.
            map.put("State", VXPRuntime.STATES[vxpR.getState()]);
            return map;
        }
        // Unknown or already terminated sessions yield null.
        return null;
    }

    /**
     * The three values below name the MBean type, config id and descriptor resource for the
     * MBeanWAS base class.
     */
    protected String getMBeanType(){
        return "WVXVXP";
    }

    protected String getMBeanConfigId(){
        return "WVXVXPId";
    }

    protected String getMBeanDescriptorFilename(){
        return "com/ibm/voice/server/vxp/VXPMBean.xml";
    }

}
