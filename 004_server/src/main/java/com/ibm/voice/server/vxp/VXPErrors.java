package com.ibm.voice.server.vxp;

public interface VXPErrors {
    // Error code returned for illegal transitions to each API
    public static final String	NOT_PREPARED = "notprepared";
    public static final String	NOT_STARTED = "notstarted";

    // Error code returned for catching unexpected Exceptions in API
    public static final String	INTERNAL = "internal";
}
