package com.ibm.vxi.monitor;

/**
 * Names of the monitored states.
 */
public interface Constants {

    /** State names, indexed by state: 0 start .. 4 stop. */
    String[] STR = {"start", "waiting", "active", "finished", "stop"};
}
