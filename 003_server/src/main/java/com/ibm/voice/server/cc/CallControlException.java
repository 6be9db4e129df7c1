package com.ibm.voice.server.cc;

public class CallControlException extends Exception {
    
    public CallControlException() {
        super();
    }

    /**
     * Constructor for CallControlException.
     * @param string
     */
    public CallControlException(String string) {
        super(string);
    }

    /**
     * Constructor for CallControlException.
     * @param string
     * @param cause
     */
    public CallControlException(String string, Throwable cause) {
        super(string, cause);
    }

    /**
     * Constructor for CallControlException.
     * @param cause
     */
    public CallControlException(Throwable cause) {
        super(cause);
    }
}
