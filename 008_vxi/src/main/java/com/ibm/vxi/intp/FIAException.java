package com.ibm.vxi.intp;

/**
 * An internal failure of the form interpretation algorithm (as opposed to a VoiceXML
 * event, which is a <code>CatchEvent</code>).
 */
class FIAException extends Exception
{
    static final long serialVersionUID = 5200L;

    FIAException(Throwable cause)
    {
        super(cause);
    }

    FIAException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
