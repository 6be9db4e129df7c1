package com.ibm.vxi.dom;

/**
 * A DOM exception.
 * 
 */
public class DOMParserException extends Exception
{
    // ---------------------------------------------------
    // Constructors
    // ---------------------------------------------------
    
    /**
     * Constructs a <CODE>DOMParserException</CODE> with
     * <CODE>null</CODE> as its error detail message.
     * When you create an instance of <CODE>DOMParserException</CODE>
     * using this constructor, the <CODE>initCause</CODE>
     * method's cause exception is set to <CODE>null</CODE>.
     */
    public DOMParserException()
    {
        super();
    }
    
    
    /**
     * Constructs a <CODE>DOMParserException</CODE> with,
     * the specified detail message, which is saved for later
     * retrieval by the <CODE>getMessage()</CODE> method. 
     * When you create an instance of <CODE>DOMParserException</CODE>
     * using this constructor, the <CODE>initCause</CODE>
     * method's cause exception is set to <CODE>null</CODE>.
     * 
     * @param message The error message
     */
    public DOMParserException(String message)
    {
        super(message);
    }

    /**
     * Constructs a <CODE>DOMParserException</CODE> with,
     * the specified detail message and the cause throwable,
     * which are saved for later retrieval by the
     * <CODE>getMessage()</CODE> and <CODE>getCause()</CODE>
     * methods, respectively. 
     * 
     * @param message The error message
     * @param cause The initial throwable at the origin of the DOM exception
     */
    public DOMParserException(String message, Throwable cause)
    {
        super(message,cause);
    }
    
    
    /**
     * Constructs a <CODE>DOMParserException</CODE> with
     * the cause throwable (which is saved for later
     * retrieval by the <CODE>getCause()</CODE> method).
     * The detail message is set to <CODE>null</CODE>.
     * 
     * @param cause The initial throwable at the origin of the DOM exception
     */
    public DOMParserException(Throwable cause)
    {
        super(cause);
    }
}
