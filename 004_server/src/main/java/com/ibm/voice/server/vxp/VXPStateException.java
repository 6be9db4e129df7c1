package com.ibm.voice.server.vxp;

/**
 * Thrown when state is not valid.
 * 
 */
public class VXPStateException extends VXPException {

    /**
     * Creates a VXPStateException with specified detail message.
     *
     * @param message The detail message of the exception.
     */
    public VXPStateException(String message) {
        super(message);
    }

    /**
     * Creates a VXPStateException with specified detail message and root
     * exception.
     *
     * @param message The detail message of the exception.
     * @param rootException The root exception.
     */
    public VXPStateException(String message, Throwable rootException) {
        super(message, rootException);
    }

        /**
         * Creates a VXPStateException with specified root exception.
         *
         * @param rootException The root exception.
         */
        public VXPStateException(Throwable rootException) {
            super(rootException);
        }
}
