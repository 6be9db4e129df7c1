/*
 * Collects JVM-wide figures and per-browser statistics for a registry-based monitor. The static
 * update methods create one shared Monitor on first use, and only while Registry reports
 * monitoring as enabled, then hand each event to the synchronized upd. upd moves each context's
 * VBInfo between states and keeps the VBStats counters in step with each move. The constructor
 * registers the browser counters and a RootMon. A VBInfo is registered per context when a browser
 * starts and is removed when it stops. Every getData call refills and returns the same array on
 * its object, so a caller that keeps the array sees later values.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.monitor.Constants;
import com.ibm.vxi.monitor.HtmlHelper;
import com.ibm.vxi.monitor.MonitoredImpl;
import com.ibm.vxi.monitor.Registry;

final class Monitor implements Constants {

  /**
   * Volatile so that the unlocked null check in isEnabled reads a fully constructed instance
   * written by another thread.
   */
  private static volatile Monitor singleton = null;

  /**
   * Shared counters for all contexts; they are changed only inside the synchronized upd.
   */
  private VBStats vbStats = new VBStats();

  final class VBStats extends MonitoredImpl {
    
    /**
     * totalCalls, created and destroyed only grow, while callWait and callActive are current
     * counts that upd raises and lowers as contexts change state.
     */
    long totalCalls = 0, created = 0, destroyed = 0, callWait = 0, callActive = 0;
    /**
     * Reused by every getData call, so its length and column order follow VBSTATS_HEADER.
     */
    String [] DAT = new String[VBSTATS_HEADER.length];
    
    public String[] getHeader() {
      return VBSTATS_HEADER;
    }

    public String[] getData() {
      // Live browsers are derived as created minus destroyed, for example 5 created and 2
      // destroyed gives "3".
      DAT[0] = String.valueOf(created - destroyed);
      DAT[1] = String.valueOf(totalCalls);
      DAT[2] = String.valueOf(created);
      DAT[3] = String.valueOf(destroyed);
      DAT[4] = String.valueOf(callWait);
      DAT[5] = String.valueOf(callActive);
      return DAT;
    }
  }

  final class RootMon extends MonitoredImpl {
    
    /**
     * Process-wide figures; memory and thread counts are read fresh on each getData call.
     */
    Runtime rt = Runtime.getRuntime();
    
    long totalMemory = rt.totalMemory();
    
    /**
     * Captured once at construction and reused for every report.
     */
    int availableProcessors = rt.availableProcessors();
    
    String[] DAT = new String[ROOTMON_HEADER.length];
    
    {
      // The first two columns are set once here because getData only rewrites columns 2 to 6.
      DAT[0] = String.valueOf(5200L);
      DAT[1] = "030206";
    }

    public final String[] getHeader() {
      return ROOTMON_HEADER;
    }

    public final String[] getData() {
      DAT[2] = String.valueOf(availableProcessors);
      DAT[3] = String.valueOf(Thread.activeCount());
      DAT[4] = String.valueOf(rt.totalMemory());
      DAT[5] = String.valueOf(rt.freeMemory());
      DAT[6] = String.valueOf(rt.maxMemory());
      return DAT;
    }
  }

  /**
   * One row per context. DETDAT has 24 columns: 0 to 3 repeat DAT, 4 to 19 hold property values
   * from set, and 20 to 23 hold feature flags.
   */
  final class VBInfo extends MonitoredImpl {

    final String [] DAT = new String[VBINFO_HEADER.length];
    final String [] DETDAT = new String[VBINFO_DETAILED_HEADER.length];

    /**
     * Last state number passed to upd for this context.
     */
    int state = 0;

    String threadName = null;

    long lastUpdated = System.currentTimeMillis();

    long calls = 0;

    public final String[] getHeader() {
      return VBINFO_HEADER;
    }
    
    public final String[] getData() {
      DAT[0] = threadName;
      // The state number indexes STR directly, so it must stay within STR's bounds.
      DAT[1] = STR[state];
      DAT[2] = String.valueOf(calls);
      StringBuffer sb = new StringBuffer();
      // The elapsed-time column is the text that HtmlHelper.getTimeDiff appends to sb for
      // lastUpdated.
      HtmlHelper.getTimeDiff(lastUpdated, sb);
      DAT[3] = sb.toString();
      return DAT;
    }
    
    public final String[] getDetailedHeader() {
      return VBINFO_DETAILED_HEADER;
    }

    /**
     * Appends ob as a bracketed, comma-separated list and returns the whole buffer, for example
     * {a,b} gives "[a,b]" and an empty array gives "[]".
     */
    String valueOf(final StringBuffer sb, final Object[] ob) {
      sb.append('[');
      for (int i = 0; i < ob.length; i++) {
        if (i > 0) {
          sb.append(',');
        }
        sb.append(ob[i].toString());
      }
      sb.append(']');
      return sb.toString();
    }

    /**
     * A null pd blanks columns 4 to 19 and a null fd blanks columns 20 to 23, so stop events clear
     * the details without touching columns 0 to 3.
     */
    void set(final PropertyDescriptor pd, final FeatureDescriptor fd) {
      final StringBuffer sb = new StringBuffer();
      if (pd == null) {
        DETDAT[4] = "";
        DETDAT[5] = "";
        DETDAT[6] = "";
        DETDAT[7] = "";
        DETDAT[8] = "";
        DETDAT[9] = "";
        DETDAT[10] = "";
        DETDAT[11] = "";
        DETDAT[12] = "";
        DETDAT[13] = "";
        DETDAT[14] = "";
        DETDAT[15] = "";
        DETDAT[16] = "";
        DETDAT[17] = "";
        DETDAT[18] = "";
        DETDAT[19] = "";
      } else {
        DETDAT[4] = pd.getProperty("com.ibm.vxi.intp.builtinurl").toString();
        DETDAT[5] = pd.getProperty("com.ibm.vxi.intp.sitedoc").toString();
        DETDAT[6] = pd.getProperty("com.ibm.vxi.intp.ositedoc").toString();
        DETDAT[7] = pd.getProperty("com.ibm.vxi.intp.ppCapacity").toString();
        DETDAT[8] = pd.getProperty("com.ibm.vxi.intp.ppPreload").toString();
        // The buffer is reset because valueOf appends to it and returns all of its content.
        sb.setLength(0);
        DETDAT[9] = valueOf(sb, (Object[]) pd.getProperty("com.ibm.vxi.intp.locales"));
        DETDAT[10] = pd.getProperty("com.ibm.vxi.intp.fcsize").toString();
        DETDAT[11] = pd.getProperty("com.ibm.vxi.intp.fcthold").toString();
        DETDAT[12] = pd.getProperty("com.ibm.vxi.intp.fselen").toString();
        DETDAT[13] = pd.getProperty("com.ibm.vxi.intp.cachename").toString();
        DETDAT[14] = pd.getProperty("com.ibm.vxi.intp.mcsize").toString();
        DETDAT[15] = pd.getProperty("com.ibm.vxi.intp.fetchexpire").toString();
        DETDAT[16] = pd.getProperty("com.ibm.vxi.intp.fetchthreads").toString();
        DETDAT[17] = pd.getProperty("com.ibm.vxi.intp.fetchtimeout").toString();
        DETDAT[18] = pd.getProperty("com.ibm.vxi.intp.calltimeout").toString();
        sb.setLength(0);
        DETDAT[19] = valueOf(sb, (Object[]) pd.getProperty("com.ibm.vxi.intp.ovbrs"));
      }
      if (fd == null) {
        DETDAT[20] = "";
        DETDAT[21] = "";
        DETDAT[22] = "";
        DETDAT[23] = "";
        return;
      } else {
        // String.valueOf turns each feature result into text, such as "true" or "false" for a
        // boolean.
        DETDAT[20] = String.valueOf(fd.getFeature("com.ibm.vxi.intp.dtdvalidate"));
        DETDAT[21] = String.valueOf(fd.getFeature("com.ibm.vxi.intp.caching"));
        DETDAT[22] = String.valueOf(fd.getFeature("com.ibm.vxi.intp.ifmodified"));
        DETDAT[23] = String.valueOf(fd.getFeature("com.ibm.vxi.intp.debugmode"));
      }
    }
    
    /**
     * Refreshes DAT through getData first, so the copied summary columns are current.
     */
    public final String[] getDetailedData() {
      getData();
      DETDAT[0] = DAT[0];
      DETDAT[1] = DAT[1];
      DETDAT[2] = DAT[2];
      DETDAT[3] = DAT[3];
      return DETDAT;
    }
  }

  /**
   * Each header's order must match the indexes written by the matching getData or set.
   */
  private static final String[] ROOTMON_HEADER = {
    "Version", "Build Date", "# Processors", "Active Threads", "Total Mem", "Free Mem", "Max Mem" };

  private static final String[] VBSTATS_HEADER = {
      "Total Browsers", "Total Calls Handled", "Created", "Destroyed", "CallWait", "Call Active"};

  private static final String[] VBINFO_HEADER = {
    "Thread Name", "State", "Calls Handled", "Update elapsed time"};

  private static final String[] VBINFO_DETAILED_HEADER = {
    "Thread Name",
    "State",
    "Calls Handled",
    "Update elapsed time",
    "com.ibm.vxi.intp.builtinurl",   // 4
    "com.ibm.vxi.intp.sitedoc",      // 5
    "com.ibm.vxi.intp.ositedoc",     // 6
    "com.ibm.vxi.intp.ppCapacity",   // 7
    "com.ibm.vxi.intp.ppPreload",    // 8
    "com.ibm.vxi.intp.locales",      // 9
    "com.ibm.vxi.intp.fcsize",       // 10
    "com.ibm.vxi.intp.fcthold",      // 11
    "com.ibm.vxi.intp.fselen",       // 12
    "com.ibm.vxi.intp.cachename",    // 13
    "com.ibm.vxi.intp.mcsize",       // 14
    "com.ibm.vxi.intp.fetchexpire",  // 15
    "com.ibm.vxi.intp.fetchthreads", // 16
    "com.ibm.vxi.intp.fetchtimeout", // 17
    "com.ibm.vxi.intp.calltimeout",  // 18
    "com.ibm.vxi.intp.ovbrs",        // 19
    "com.ibm.vxi.intp.dtdvalidate",  // 20
    "com.ibm.vxi.intp.caching",      // 21
    "com.ibm.vxi.intp.ifmodified",   // 22
    "com.ibm.vxi.intp.debugmode"};   // 23

  /**
   * Returns the registry's enabled flag. On the first enabled call it builds the singleton with a
   * double-checked lock, so the registrations in the constructor happen once.
   */
  private static final boolean isEnabled() {
    if (Registry.isEnabled()) {      
      if (singleton == null) {
        // Locks on the Monitor Class object, which is looked up once and cached in monitorClass.
        synchronized(monitorClass == null ? monitorClass = classForName("com.ibm.vxi.intp.Monitor") : monitorClass) {
          if (singleton == null) {
            singleton = new Monitor();
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Entry point for state events; it does nothing while monitoring is disabled.
   */
  public static final void update(final int state, final VXIContext cxt, 
                                  final FeatureDescriptor fd, final PropertyDescriptor pd) {
    if (isEnabled()) {
      singleton.upd(state, cxt, fd, pd);
    }
  }

  /**
   * Passes null descriptors, so a start event sent through this overload leaves the detail columns
   * blank.
   */
  public static final void update(final int state, final VXIContext cxt) {
    if (isEnabled()) {
      singleton.upd(state, cxt, null, null);
    }
  }

  Monitor() {
    // registry ids: 0 = root, 1 = browser statistics, 2 = per-context browser info
    Registry.register(1, null, vbStats);
    Registry.register(0, null, new RootMon());
  }

  /**
   * Removes the two registry entries that the constructor added.
   */
  protected void finalize() throws Throwable {
    Registry.unregister(1, null);
    Registry.unregister(0, null);
    vbStats = null;
    super.finalize();
  }

  /**
   * Synchronized so counter updates from different threads do not interleave.
   */
  public final synchronized void upd(final int state, final VXIContext cxt, 
                        final FeatureDescriptor fd, final PropertyDescriptor pd) {
    // states: 0 = start, 1 = waiting, 2 = active, 3 = finished, 4 = stop
    switch (state) {

      case 0:
        VBInfo x = new VBInfo();
        x.set(pd, fd);
        Registry.register(2, cxt, x);
        vbStats.created++;
        break;

      // Example: wait, then active, then finished gives callWait +1, then callWait -1 and
      // callActive +1, then callActive -1 and totalCalls +1, so both current counts return to
      // zero.
      case 1:
        x = (VBInfo)Registry.find(2, cxt);
        vbStats.callWait++;
        if (x.state == 2) vbStats.callActive--;
        x.state = 1;
        x.threadName = Thread.currentThread().getName();
        x.lastUpdated = System.currentTimeMillis();
        break;

      case 2:
        x = (VBInfo)Registry.find(2, cxt);
        if (x.state == 1) vbStats.callWait--;
        vbStats.callActive++;
        x.state = 2;
        x.lastUpdated = System.currentTimeMillis();
        break;

      case 3:
        vbStats.totalCalls++;
        x = (VBInfo)Registry.find(2, cxt);
        if (x.state == 2) vbStats.callActive--;
        x.state = 3;
        x.calls++;
        x.lastUpdated = System.currentTimeMillis();
        break;

      case 4:
        vbStats.destroyed++;
        // unregister returns the removed VBInfo. The object is then blanked, and its state is used
        // to undo any wait or active count still open.
        x = (VBInfo)Registry.unregister(2, cxt);
        x.threadName = null;
        x.set(null, null);
        if (x.state == 2) vbStats.callActive--;
        if (x.state == 1) vbStats.callWait--;
        x.state = 4;
        x.lastUpdated = System.currentTimeMillis();
        break;
    }
  }
  
  static Class monitorClass;
  
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the caller needs no
   * try block.
   */
  static Class classForName(final String name) {
    try {
      return Class.forName(name);
    } catch (final ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
