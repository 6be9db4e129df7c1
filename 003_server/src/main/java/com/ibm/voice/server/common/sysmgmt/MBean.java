package com.ibm.voice.server.common.sysmgmt;

/**
 * Designed to be implemented by all MBeans.
 */
public interface MBean
{
    /**
     * Complete the beanpart initialization. Called before any other methods of the
     * interface can be executed.
     * @throws MBeanException
     */
    void init() throws MBeanException;
    /**
     * Destroy the beanpart. Called at destruction of the hosting bean.
     */
    void destroy() throws MBeanException;
}
