package com.ibm.vxi.intp;

/**
 * Thrown for an unknown feature or property name of a descriptor.
 */
public class DescriptorException extends IllegalArgumentException
{
    static final long serialVersionUID = 5200L;

    public DescriptorException(String msg)
    {
        super(msg);
    }
}
