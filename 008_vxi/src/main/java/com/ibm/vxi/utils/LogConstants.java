package com.ibm.vxi.utils;

/**
 * Marker interface of the classes that log through <code>SystemLogger</code>.
 */
public interface LogConstants {
}
