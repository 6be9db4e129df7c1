package com.ibm.vxi.monitor;

/**
 * Formatting helpers for the monitor's view.
 */
public final class HtmlHelper {

    private HtmlHelper() {
    }

    /** Appends the time elapsed since <code>since</code> as h:mm:ss. */
    public static void getTimeDiff(long since, StringBuffer out) {
        long s = (System.currentTimeMillis() - since) / 1000;
        out.append(s / 3600).append(':');
        long m = (s / 60) % 60;
        out.append(m < 10 ? "0" : "").append(m).append(':');
        s %= 60;
        out.append(s < 10 ? "0" : "").append(s);
    }
}
