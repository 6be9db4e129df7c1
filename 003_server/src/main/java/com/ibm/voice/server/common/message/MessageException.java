package com.ibm.voice.server.common.message;

/**
 * Signals a failure while building, converting or serialising a
 * <code>Message</code>.
 */
public class MessageException extends Exception {

    /**
     * Constructor for MessageException.
     * @param msg the detail message
     */
    public MessageException(String msg) {
        super(msg);
    }

    /**
     * Constructor for MessageException.
     * @param cause the exception that caused this one
     */
    public MessageException(Throwable cause) {
        super(cause);
    }
}
