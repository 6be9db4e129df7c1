package com.ibm.vxi.intp;

/**
 * Thrown when a VoiceXML document cannot be parsed into a <code>VXMLDocument</code>.
 */
public class VXMLParserException extends Exception
{
    static final long serialVersionUID = 5200L;

    public VXMLParserException(String msg)
    {
        super(msg);
    }

    public VXMLParserException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
