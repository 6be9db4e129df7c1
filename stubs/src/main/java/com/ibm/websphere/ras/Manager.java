/*
 * Stand-in for the application server's RAS manager (com.ibm.websphere.ras): creates the JRas message
 * and trace loggers, one per name, and keeps the trace loggers of each group.
 */
package com.ibm.websphere.ras;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manager {

	private static final Manager manager = new Manager();

	private final Map messageLoggers = new HashMap();
	private final Map traceLoggers = new HashMap();
	private final Map groups = new HashMap();

	private Manager() {
	}

	public static Manager getManager() {
		return manager;
	}

	public synchronized RASMessageLogger createRASMessageLogger(String org, String prod, String comp, String name) {
		String key = key(org, prod, comp, name);
		RASMessageLogger logger = (RASMessageLogger) messageLoggers.get(key);
		if (logger == null) {
			logger = new RASMessageLogger(name);
			messageLoggers.put(key, logger);
		}
		return logger;
	}

	public synchronized RASTraceLogger createRASTraceLogger(String org, String prod, String comp, String name) {
		String key = key(org, prod, comp, name);
		RASTraceLogger logger = (RASTraceLogger) traceLoggers.get(key);
		if (logger == null) {
			logger = new RASTraceLogger(name);
			traceLoggers.put(key, logger);
		}
		return logger;
	}

	public synchronized void addLoggerToGroup(RASTraceLogger logger, String group) {
		if (group == null) throw new IllegalArgumentException("missing group");
		List members = (List) groups.get(group);
		if (members == null) {
			members = new ArrayList();
			groups.put(group, members);
		}
		if (!members.contains(logger)) members.add(logger);
	}

	private static String key(String org, String prod, String comp, String name) {
		if (org == null || prod == null || comp == null || name == null)
			throw new IllegalArgumentException("missing logger name part");
		return org + '.' + prod + '.' + comp + '.' + name;
	}
}
