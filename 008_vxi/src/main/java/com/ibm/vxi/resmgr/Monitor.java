/*
 * Counts fetcher threads, idle fetchers, fetches, timeouts and errors per ResourceManager as one
 * monitor row. The two-argument update registers a fresh Monitor under kind 3 when a manager opens
 * and drops it when it closes; the other updates find that instance and change its counters under
 * its own lock, doing nothing when monitoring is off or the manager has no entry.
 */
package com.ibm.vxi.resmgr;

import com.ibm.vxi.monitor.MonitoredImpl;
import com.ibm.vxi.monitor.Registry;

/**
 * Keeps fetch statistics of each resource manager in the monitor registry
 * (kind 3) while monitoring is enabled.
 */
final class Monitor extends MonitoredImpl {

    private static final String[] HEADER = {
        "Fetcher Threads", "Idle Fetchers", "Fetches", "Timeouts", "Errors"};

    private int threads, idle, fetches, timeouts, errors;

    public String[] getHeader() {
        return HEADER;
    }

    public synchronized String[] getData() {
        return new String[] {String.valueOf(threads), String.valueOf(idle),
            String.valueOf(fetches), String.valueOf(timeouts), String.valueOf(errors)};
    }

    /** 5 = resource manager opened, 6 = closed. */
    static void update(int state, ResourceManager rm) {
        // With monitoring off nothing is registered, so later finds return null.
        if (!Registry.isEnabled())
            return;
        if (state == 5)
            Registry.register(3, rm, new Monitor());
        else if (state == 6)
            Registry.unregister(3, rm);
    }

    /** 7 = fetcher started, 8 = idle, 9 = took a request, 10 = ended. */
    static void update(int state, ResourceManager rm, Fetcher f, FetchProperties fp) {
        Monitor m = find(rm);
        if (m == null)
            return;
        synchronized (m) {
            switch (state) {
                case 7: m.threads++; break;
                case 8: m.idle++; break;
                case 9: m.idle--; break;
                // An ending fetcher leaves the idle set as well as the thread count.
                case 10: m.threads--; m.idle--; break;
            }
        }
    }

    /** 12 = fetch started, 13 = timed out, 14 = finished, 15 = failed. */
    static void update(int state, ResourceManager rm, FetchProperties fp) {
        Monitor m = find(rm);
        if (m == null)
            return;
        synchronized (m) {
            switch (state) {
                // Finished fetches (14) change no counter; fetches counts started ones.
                case 12: m.fetches++; break;
                case 13: m.timeouts++; break;
                case 15: m.errors++; break;
            }
        }
    }

    private static Monitor find(ResourceManager rm) {
        return (rm != null && Registry.isEnabled()) ? (Monitor) Registry.find(3, rm) : null;
    }
}
