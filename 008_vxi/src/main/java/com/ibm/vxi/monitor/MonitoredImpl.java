package com.ibm.vxi.monitor;

/**
 * An object in the monitor registry: a row of data with its column names.
 */
public abstract class MonitoredImpl {

    public abstract String[] getHeader();

    public abstract String[] getData();

    public String[] getDetailedHeader() {
        return getHeader();
    }

    public String[] getDetailedData() {
        return getData();
    }
}
