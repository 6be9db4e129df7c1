/*
 * Header names and Cache-Control directive names shared as constants, so requests and response
 * parsing use identical spellings.
 */
package com.ibm.vxi.resmgr;

/**
 * HTTP header names and cache-control directives used by the fetcher.
 */
public interface HttpHeaders {

    String ACCEPT = "Accept";
    String CACHE_CONTROL = "Cache-Control";
    /**
     * These are directive tokens inside a Cache-Control value, not header names.
     */
    String CC_MAXAGE = "max-age";
    String CC_MUSTREVALIDATE = "must-revalidate";
    String CC_NOCACHE = "no-cache";
    String CC_PRIVATE = "private";
    String CHARSET = "charset";
    String CONTENT_DISPOSITION = "Content-Disposition";
    String CONTENT_TYPE = "Content-Type";
    String COOKIE = "Cookie";
    String DATE = "Date";
    String EXPIRES = "Expires";
    String IF_MODIFIED_SINCE = "If-Modified-Since";
    String LAST_MODIFIED = "Last-Modified";
    String SET_COOKIE = "Set-Cookie";
    String USER_AGENT = "User-Agent";
}
