package com.ibm.vxi.resmgr;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fetch context of one call: queues its fetches on the resource
 * manager, and keeps the session's charset and cookies.
 */
public class FetchSession {

    String sessionName;
    boolean sessionIsActive = true;
    ResourceManager rm;
    String sessionCharset = DEFAULT_CHARSET;

    private static final String DEFAULT_CHARSET = "UTF-8";

    /** host -> (cookie name -> "name=value") */
    private final HashMap cookies = new HashMap();

    FetchSession(String sessionName, ResourceManager rm) {
        this.sessionName = sessionName;
        this.rm = rm;
    }

    /**
     * Queues a fetch; the listener gets its events. A positive fetch timeout
     * of the properties starts the timeout timer.
     */
    public void queueFetch(FetchProperties props, FetchListener listener) throws ResmgrException {
        checkState("queueFetch");
        props.fetchListener = listener;
        props.fetchSession = this;
        if (props.locale == null)
            props.locale = Locale.getDefault();
        if (props.fetchTimeout > 0)
            rm.timer.schedule(props.fetchTimerTask, props.fetchTimeout);
        rm.blockingQueue.addElement(props);
    }

    /** Sets the charset of submitted data; null means the default (UTF-8). */
    public void setCharset(String charset) throws ResmgrStateException {
        checkState("setCharset");
        sessionCharset = charset != null ? charset : DEFAULT_CHARSET;
    }

    public boolean putInCache(FetchInfo fetchInfo) throws ResmgrException {
        return rm.putInCache(sessionName, fetchInfo);
    }

    public void update(String uri, String property, String value) throws ResmgrException {
        rm.update(uri, property, value);
    }

    void update(String uri, Hashtable properties) throws ResmgrException {
        rm.update(uri, properties);
    }

    /** Returns the cookies for a host as "n=v; n2=v2", or null. */
    synchronized String getCookies(String host) {
        Map m = (Map) cookies.get(host);
        if (m == null || m.isEmpty())
            return null;
        StringBuffer sb = new StringBuffer();
        for (Iterator it = m.values().iterator(); it.hasNext(); ) {
            if (sb.length() > 0)
                sb.append("; ");
            sb.append(it.next());
        }
        return sb.toString();
    }

    /** Stores the cookie of a Set-Cookie header value (its attributes are not kept). */
    synchronized void setCookies(String host, String setCookie) {
        if (setCookie == null)
            return;
        int semi = setCookie.indexOf(';');
        String pair = (semi < 0 ? setCookie : setCookie.substring(0, semi)).trim();
        int eq = pair.indexOf('=');
        if (eq <= 0)
            return;
        Map m = (Map) cookies.get(host);
        if (m == null)
            cookies.put(host, m = new LinkedHashMap());
        m.put(pair.substring(0, eq).trim(), pair);
    }

    private void checkState(String method) throws ResmgrStateException {
        if (!sessionIsActive || !rm.isOpen())
            throw new ResmgrStateException("FetchSession::" + method + " - session "
                + sessionName + " is not active.");
    }
}
