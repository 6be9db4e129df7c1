package com.ibm.voice.server.common.message;

/**
 * Signals that a message field (version, request id, ...) has an invalid value.
 * A <code>ParseException</code>, since the setters throwing it are called while
 * a start line is parsed.
 */
public class InvalidValueException extends ParseException {

    /**
     * Constructor for InvalidValueException.
     * @param msg the detail message
     */
    public InvalidValueException(String msg) {
        super(msg);
    }

    /**
     * Constructor for InvalidValueException with a <code>{0}</code> pattern.
     * @param pattern the message pattern
     * @param arg the insert
     */
    public InvalidValueException(String pattern, Object arg) {
        super(pattern, arg);
    }
}
