package com.ibm.vxi.intp;

/**
 * Thrown when a sealed feature or property of a descriptor is changed.
 */
public class DescriptorSealedException extends DescriptorException
{
    static final long serialVersionUID = 5200L;

    public DescriptorSealedException(String msg)
    {
        super(msg);
    }
}
