package com.ibm.voice.server.common.sysmgmt;

/**
 * Signals that an MBean could not be activated or deactivated.
 */
public class MBeanException extends Exception
{
    /**
     * Constructor for MBeanException.
     * @param cause the exception that caused this one
     */
    public MBeanException(Throwable cause)
    {
        super(cause);
    }
}
