/*
 * Stand-in for the application server's JRas trace logger (com.ibm.ras). Traces the record types
 * whose bits are set in its mask (the hex system property trace.level, as the plain tracer reads it)
 * as lines on standard output.
 */
package com.ibm.ras;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class RASTraceLogger {

	private final String name;
	private final PrintStream out = System.out;
	private long mask;

	public RASTraceLogger(String name) {
		this.name = name;
		try {
			mask = Long.parseLong(System.getProperty("trace.level", "0"), 16);
		} catch (NumberFormatException nfe) {
			mask = 0;
		}
	}

	public boolean isLoggable(long type) {
		return (mask & type) != 0;
	}

	public void entry(long type, String className, String method) {
		print(type, '>', className, method, "ENTRY");
	}

	public void entry(long type, String className, String method, Object parm) {
		print(type, '>', className, method, "ENTRY " + parm);
	}

	public void entry(long type, String className, String method, Object parm1, Object parm2) {
		print(type, '>', className, method, "ENTRY " + parm1 + " " + parm2);
	}

	public void entry(long type, String className, String method, Object[] parms) {
		print(type, '>', className, method, "ENTRY " + (parms == null ? "null" : Arrays.asList(parms).toString()));
	}

	public void exit(long type, String className, String method) {
		print(type, '<', className, method, "EXIT");
	}

	public void exit(long type, String className, String method, Object retValue) {
		print(type, '<', className, method, "EXIT " + retValue);
	}

	public void trace(long type, String className, String method, String text) {
		print(type, 'd', className, method, text);
	}

	public void trace(long type, String className, String method, String text, Object parm) {
		print(type, 'd', className, method, text + " " + parm);
	}

	public void trace(long type, String className, String method, String text, Object parm1, Object parm2) {
		print(type, 'd', className, method, text + " " + parm1 + " " + parm2);
	}

	public void trace(long type, String className, String method, String text, Object[] parms) {
		print(type, 'd', className, method, text + " " + (parms == null ? "null" : Arrays.asList(parms).toString()));
	}

	public void exception(long type, String className, String method, Exception e) {
		if (!isLoggable(type)) return;
		print(type, 'e', className, method, String.valueOf(e));
		e.printStackTrace(out);
	}

	/**
	 * This stub prints straight to standard output when its mask allows, while JRas loggers hand
	 * records to the handlers added to them.
	 */
	private void print(long type, char kind, String className, String method, String text) {
		if (!isLoggable(type)) return;
		StringBuffer sb = new StringBuffer();
		sb.append('[').append(new SimpleDateFormat("yy/MM/dd HH:mm:ss:SSS z").format(new Date())).append("] ");
		sb.append(Thread.currentThread().getName()).append(' ').append(name).append(' ').append(kind).append(' ');
		sb.append(className).append(' ').append(method).append(' ').append(text);
		out.println(sb.toString());
	}
}
