/*
 * Stand-in for the application server's JRas message logger (com.ibm.ras). Writes each message,
 * formatted with its inserts, as one line to standard output.
 */
package com.ibm.ras;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RASMessageLogger {

	private final String name;
	private final PrintStream out = System.out;

	public RASMessageLogger(String name) {
		this.name = name;
	}

	public void textMessage(long type, String className, String method, String text) {
		print(type, className, method, text);
	}

	public void textMessage(long type, String className, String method, String text, Object parm) {
		print(type, className, method, format(text, new Object[] { parm }));
	}

	public void textMessage(long type, String className, String method, String text, Object parm1, Object parm2) {
		print(type, className, method, format(text, new Object[] { parm1, parm2 }));
	}

	public void textMessage(long type, String className, String method, String text, Object[] parms) {
		print(type, className, method, format(text, parms));
	}

	public void exception(long type, String className, String method, Exception e) {
		print(type, className, method, String.valueOf(e));
		e.printStackTrace(out);
	}

	static String format(String text, Object[] parms) {
		if (text == null || parms == null) return text;
		try {
			return MessageFormat.format(text, parms);
		} catch (IllegalArgumentException iae) {
			return text;
		}
	}

	/**
	 * This stub writes every message straight to standard output, while JRas loggers hand messages
	 * to the handlers added to them.
	 */
	private void print(long type, String className, String method, String text) {
		String sev = (type & 4L) != 0 ? "E" : (type & 2L) != 0 ? "W" : "I";
		StringBuffer sb = new StringBuffer();
		sb.append('[').append(new SimpleDateFormat("yy/MM/dd HH:mm:ss:SSS z").format(new Date())).append("] ");
		sb.append(name).append(' ').append(sev).append(' ');
		if (className != null && className.length() > 0) sb.append(className).append(' ');
		if (method != null && method.length() > 0) sb.append(method).append(' ');
		sb.append(text);
		out.println(sb.toString());
	}
}
