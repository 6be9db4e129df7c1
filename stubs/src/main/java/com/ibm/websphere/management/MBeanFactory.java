/*
 * Stand-in for the application server's MBean factory (com.ibm.websphere.management). Uses the JVM's
 * platform MBean server; activateMBean registers the runtime collaborator as a standard MBean through
 * the collaborator's own *MBean interface under WebSphere:type=<type>,mbeanIdentifier=<id>. The
 * descriptor file name is kept with the registration only.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.AdminException;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class MBeanFactory {

	private final Map active = new HashMap();

	MBeanFactory() {
	}

	public MBeanServer getMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}

	public synchronized ObjectName activateMBean(String type, RuntimeCollaborator collaborator, String id, String descriptor)
		throws AdminException {
		try {
			Class intf = managementInterface(collaborator.getClass());
			if (intf == null) throw new AdminException("no MBean interface on " + collaborator.getClass().getName());
			ObjectName name = new ObjectName("WebSphere:type=" + type + ",mbeanIdentifier=" + id);
			getMBeanServer().registerMBean(new StandardMBean(collaborator, intf), name);
			active.put(id, name);
			return name;
		} catch (AdminException ae) {
			throw ae;
		} catch (Exception e) {
			throw new AdminException(e);
		}
	}

	public synchronized void deactivateMBean(String id) throws AdminException {
		ObjectName name = (ObjectName) active.remove(id);
		if (name == null) throw new AdminException("MBean not active: " + id);
		try {
			getMBeanServer().unregisterMBean(name);
		} catch (Exception e) {
			throw new AdminException(e);
		}
	}

	private static Class managementInterface(Class c) {
		for (; c != null; c = c.getSuperclass()) {
			Class[] intfs = c.getInterfaces();
			for (int i = 0; i < intfs.length; i++) {
				if (intfs[i].getName().endsWith("MBean")) return intfs[i];
			}
		}
		return null;
	}
}
