package com.ibm.voice.server.common.message;

import java.text.MessageFormat;

/**
 * Signals that a message, a message part or a value could not be parsed.
 */
public class ParseException extends MessageException {

    /**
     * Constructor for ParseException.
     * @param msg the detail message
     */
    public ParseException(String msg) {
        super(msg);
    }

    /**
     * Constructor for ParseException.
     * @param cause the exception that caused this one
     */
    public ParseException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor for ParseException with a <code>MessageFormat</code> pattern
     * whose <code>{0}</code> is replaced by <code>arg</code>. If
     * <code>arg</code> is a <code>Throwable</code> it becomes the cause.
     * @param pattern the message pattern
     * @param arg the insert
     */
    public ParseException(String pattern, Object arg) {
        super(format(pattern, arg));
        if (arg instanceof Throwable) initCause((Throwable) arg);
    }

    private static String format(String pattern, Object arg) {
        if (pattern == null) return String.valueOf(arg);
        return MessageFormat.format(pattern, new Object[] { arg });
    }
}
