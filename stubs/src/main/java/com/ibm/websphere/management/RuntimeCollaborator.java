/*
 * Stand-in for the application server's runtime collaborator (com.ibm.websphere.management): the base
 * class of an object that MBeanFactory.activateMBean exposes as an MBean.
 */
package com.ibm.websphere.management;

public class RuntimeCollaborator {
}
