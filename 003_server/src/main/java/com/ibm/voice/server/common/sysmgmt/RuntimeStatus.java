/*
 * The codes 0 to 5 are positions in STATUS; for example, STATUS[PARTIAL_START] is "Partial Start".
 * A new code needs its label added at the same index.
 */
package com.ibm.voice.server.common.sysmgmt;

/**
 * Runtime status codes and their labels.
 */
public interface RuntimeStatus
{
    /** Status codes, indexes into STATUS */
    public static final int STARTED = 0;
    public static final int STOPPED = 1;
    public static final int UNAVAILABLE = 2;
    public static final int UNKNOWN = 3;
    public static final int PARTIAL_START = 4;
    public static final int PARTIAL_STOP = 5;

    public static final String STATUS[] =
    {
        "Started",
        "Stopped",
        "Unavailable",
        "Unknown",
        "Partial Start",
        "Partial Stop"
    };
}
