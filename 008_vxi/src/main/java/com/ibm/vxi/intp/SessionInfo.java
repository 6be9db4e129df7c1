package com.ibm.vxi.intp;

import java.util.HashMap;

/**
 * The platform's description of the session a <code>VoiceBrowser</code> runs for. It is
 * also handed to the service managers when services are created.
 */
public interface SessionInfo
{
    /**
     * Returns the session name (used to name the fetch session and the log session).
     */
    public String getName();

    /**
     * Receives the value of &lt;exit&gt; when the application ends.
     */
    public void setExitValue(Object value);

    /**
     * Returns the methods a platform &lt;object&gt; of the given class may call, or null.
     */
    public HashMap getPlatformObjectMethods(String classname);
}
