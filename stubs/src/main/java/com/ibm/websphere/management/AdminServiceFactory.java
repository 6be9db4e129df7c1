/*
 * Stand-in for the application server's admin service factory (com.ibm.websphere.management): hands
 * out the one MBean factory of this JVM.
 */
package com.ibm.websphere.management;

public class AdminServiceFactory {

	private static final MBeanFactory factory = new MBeanFactory();

	public static MBeanFactory getMBeanFactory() {
		return factory;
	}
}
