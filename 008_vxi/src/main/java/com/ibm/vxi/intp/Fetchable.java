/*
 * Holds a URI to be fetched: it resolves the URI against an optional document base and builds a
 * normalized, interned string key, fetchuri, that callers compare to recognise the same resource.
 * As a FetchListener it receives fetch events from a FetchSession. fetch queues the request and,
 * when the timeout is nonzero, blocks on this object's monitor until fetchPerformed wakes it or
 * the timeout expires. When a fetch finishes after a redirect, fetchFinished rewrites both URIs to
 * the final location, and every event is then forwarded to an optional second listener.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.FetchListener;
import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.resmgr.FetchSession;
import com.ibm.vxi.resmgr.ResmgrException;
import com.ibm.vxi.utils.SystemLogger;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Class which represents a uri which needs to be fetched.
 */
final class Fetchable implements FetchListener {
   
    /**
     * Valid fetchable types 
     */
    static final int
        TYPE_VXML    = 1,
        TYPE_GRAMMAR = 2,
        TYPE_AUDIO   = 3,
        TYPE_SCRIPT  = 4,
        TYPE_UNKNOWN = 5;
    
    // Aliases, equivalent to TYPE_VXML
    static final int TYPE_XML = TYPE_VXML;
    
    /** @exclude */
    URI normuri;
    /** @exclude */
    String fetchuri;
    /** @exclude */
    FetchListener listener;
    /** @exclude */
    FetchProperties.FetchEvent fe;
    /** @exclude */
    int type;
    /** @exclude */
    int priority;
    
    
    Fetchable(String uri) throws URISyntaxException {
        // With no document base, a relative uri stays unresolved.
        this(null, uri, TYPE_UNKNOWN);
    }


    Fetchable(String uri, int type) throws URISyntaxException {
        this(null, uri, type);
    }


    Fetchable(URI docbase, String suri, int type) throws URISyntaxException {
        // A malformed string makes new URI throw URISyntaxException, which propagates to the
        // caller.
        this(docbase, new URI(suri), type);
    }

    
    Fetchable(URI docbase, URI normuri, int type) {
        this.normuri = normuri;
        this.type = type;
        fe = null;
        priority = -1;
        
        // Normalize the uri
        StringBuffer fb = new StringBuffer();
        if (!this.normuri.isAbsolute() && docbase != null) {
            if (!docbase.isOpaque()) {
                this.normuri = docbase.resolve(this.normuri);
            } else {
                // an opaque doc base cannot resolve, so append the relative uri to it
                try { this.normuri = new URI(docbase.toString()+this.normuri.toString()); } catch(URISyntaxException e) { }
            }
        }
        
        String scheme = this.normuri.getScheme();
        fb.append(scheme).append(':');
        String schemespecpart = Fetchable.normalize(scheme, this.normuri.getSchemeSpecificPart());
        fb.append(schemespecpart);
        // getSchemeSpecificPart excludes the fragment, so URIs differing only in their fragment
        // get the same fetchuri.
        fetchuri = fb.toString().intern();
    }
    
    
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("[Resource (");
        b.append("(normuri=").append(normuri).append(") ");
        b.append("(fetchuri=").append(fetchuri).append(") ");
        b.append(']');
        return b.toString();
    }
    

    // interface FetchListener
    public void fetchPerformed(FetchProperties.FetchEvent evt) {
        // The event is stored before any wake-up so the woken caller can read it from fe.
        fe = evt;
        switch(fe.getState()) {
        case -1:
            wakeCaller();
            break;
        case 2:
            wakeCaller();
            break;
        case 1:                   // Fetch finished.  
            // Runs before wakeCaller so the caller sees any redirected URIs.
            fetchFinished();
            wakeCaller();
            break;
        }
        // Forwarding happens for every state, including ones not handled by the switch.
        if (listener != null) {
            listener.fetchPerformed(evt);
        }
    }    
    
    
    /**
     * @exclude
     */
    void fetch(FetchSession session, FetchProperties props, long timeout) 
                        throws ResmgrException {
        fetch(session, props, timeout, null);
    }
    
    
    /**
     * @exclude
     */
    void setPriority(int priority) {
        this.priority = priority;
    }
    

    /**
     * Caller should not synchronize on this Fetchable before the call.
     * @exclude
     */
    void fetch(FetchSession session, FetchProperties props, long timeout, FetchListener listener) 
                        throws ResmgrException {
        this.listener = listener;                        
        if (timeout != 0) {
            // Queuing while holding the monitor means wakeCaller's notify cannot run until wait
            // releases it, so a fast completion is not missed.
            synchronized(this) {
                session.queueFetch(props, this);
                try {
                    // -1 waits with no limit, any other nonzero value waits up to that many
                    // milliseconds. On timeout or interruption this returns with no signal, and fe
                    // stays null if no event arrived.
                    if (timeout == -1) {
                        this.wait();
                    } else {
                        this.wait(timeout);
                    }
                } catch (InterruptedException ie) {}                
            }        
        } else {
            // With timeout 0 the call returns at once and completion is seen only through the
            // listeners.
            session.queueFetch(props, this);
        }
    }
    

    private void wakeCaller() {
        synchronized(this) {
            this.notify();
        }                
    }
    
    
    private static String normalize(String scheme, String schemespecpart) {
        if (scheme == null) return schemespecpart;
        // Only leading-slash forms change. For "http", "////host/a" becomes "//host/a", and for
        // "file", "///tmp/x" becomes "/tmp/x"; an all-slash part is returned as is.
        if (schemespecpart.charAt(0) != '/') return schemespecpart;
        for(int i = 1; i < schemespecpart.length(); i++) {
            if (schemespecpart.charAt(i) != '/') {
                if (scheme.equalsIgnoreCase("http")) {
                    // collapse the leading '/' run to exactly two
                    return "//" + schemespecpart.substring(i);
                } else if (scheme.equalsIgnoreCase("file")) {
                    return "/" + schemespecpart.substring(i);
                } else {
                    return schemespecpart;
                }
            }
        }
        return schemespecpart;
    }   
    
    
    private void fetchFinished() {
        String redir = fe.getRedirectedURI();
        String frag;
        if (redir != null) {
            frag = normuri.getFragment();
            fetchuri = fe.getURI();
            if (frag == null) {
                normuri = URI.create(fetchuri);
            } else {
                normuri = URI.create(fetchuri+'#'+normuri.getFragment());
            }
            if (SystemLogger.isEnabled(96)) {
                SystemLogger.getLogger().log(96, "Fetchable.fetchFinished:detected redirect:"+this.toString());
            }
        }
    }
    
}
