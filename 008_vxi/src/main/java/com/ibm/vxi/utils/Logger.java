package com.ibm.vxi.utils;

import java.io.PrintWriter;
import java.util.Locale;

/**
 * Log back end of the interpreter. Priorities are bits: 1 error, 2 warning,
 * 4 info, 8 event, 16 config, 32 entry, 64 exit, 128 data dump.
 */
public interface Logger {

    void log(String msg);

    void log(int priority, String msg);

    void log(int priority, String msg, Throwable t);

    void log(int priority, int majorCode);

    void log(int priority, int majorCode, String msg);

    void log(int priority, int majorCode, Throwable t);

    PrintWriter getLogWriter();

    void setLocale(Locale locale);
}
