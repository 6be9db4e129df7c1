package com.ibm.vxi.resmgr;

import com.ibm.voice.server.common.utils.FastByteArrayOutputStream;
import com.ibm.vxi.cachemgr.CacheObject;
import com.ibm.vxi.utils.BlockingQueue;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The Fetcher class gets Fetch requests (Fetch Nodes) from the Resource
 * Manager (a fetch-request queue) and performs the following operations:
 * <ul>
 * <li>For a GET generates a URI (which might have a query) and applies
 *     the cache policy to fetch the resource</li>
 * <li>For a POST sends the name/value pairs to the server,
 *     a content type of x-www-form-urlencoded</li>
 * <li>For a POST with a content-type of multipart/form-data 
 *     carriage return and line feed (CRLF) characters are inserted
 *     in the data.</li>
 * </ul>
 * <p>
 * The Fetcher retrieves instances of FetchProperties from the Resource Manager's
 * blocking queue until it reads the <code>FETCHER_END</code> instance.
 * The run method ends when it encounters that node.
 * 
 * @see     com.ibm.vxi.resmgr.ResourceManager
 * @see     com.ibm.vxi.resmgr.FetchEvent
 * @see     com.ibm.vxi.resmgr.FetchListener
 * @see     com.ibm.vxi.resmgr.FetchProperties
 */
final class Fetcher extends Thread {

    /**
     * SystemLogger instance.
     */
    private static final Logger logger = SystemLogger.getLogger();
                  
    /**
     * The static end-fetcher fetchproperties object that indicates the
     * fetcher thread should end processing.
     */
    static final FetchProperties FETCHER_END = new FetchProperties();

    /**
     * The www-form-data CRLF string used to separate fields.
     */
    private static String CRLF = "\r\n";
    private ResourceManager resourceManager = null;
    private BlockingQueue blockingQueue = null;
    private String contentType = null;
    private int id = 0;
    private int responseCode = -1;
    private int redirectCount = 0;
    private String sessionName = null;

    /**
     * Constructor to assign an identifier to the fetcher and a reference to
     * the Resource Manager.    
     *
     * @param    resourceManager   ResourceManager instance creating this fetcher.
     * @param    threadGroup   ThreadGroup the fetcher thread belongs to.
     * @param    threadName   name of the fetcher thread.
     * @param    id  int value used to identify this fetcher.
     */
    Fetcher(ResourceManager resourceManager, ThreadGroup threadGroup, String threadName, int id) {
        super(threadGroup, threadName);
        this.id = id;
        this.resourceManager = resourceManager;
        this.blockingQueue = resourceManager.blockingQueue;
    }

    /**
     * The run method is called when the Thread is started.
     * It goes into a loop reading FetchProperties objects from 
     * the resource manager's blocking queue until it finds the end
     * of queue (FETCHER_END) entry. The FetchProperties objects contain 
     * all the information needed for processing the GET or POST.
     * The run method initializes the <code>uri</code> to the value of
     * <code>FetchProperties.getFetchURI</code>. For a GET submit with
     * name/value pairs the values are appended as a query; builtin URIs
     * are resolved to a locale specific location. Then it calls
     * <code>performCachePolicy</code>, which decides whether the resource
     * is taken from the cache or fetched from the server.
     * The listener is notified at the start and at the end of each fetch.
     */
    public void run() {

        if (SystemLogger.isEnabled(32)) {

            logger.log(32,
                    30500, 
                    "[" + getFetcherRefName() + "]"
                    );

        }

        FetchProperties fetchProperties = null;
        String uri = null;
        int idx = 0;
        int numOfFetches = 0;
        String locale = null;
        String language = null;
        String country = null;

        Monitor.update(
                7,
                resourceManager,
                this,
                null);

        try {

            Monitor.update(
                    8,
                    resourceManager,
                    this,
                    null);

            while ((fetchProperties = 
                (FetchProperties) blockingQueue.firstElement())
                != FETCHER_END) {

                Monitor.update(
                        9,
                        resourceManager,
                        this, 
                        fetchProperties);

                try {

                    sessionName = fetchProperties.fetchSession.sessionName;
                    redirectCount = 0;
                    responseCode = -1;
                    uri = fetchProperties.getFetchURI();

                    synchronized (fetchProperties) {

                        // State 0: the fetch has not been performed yet
                        if (fetchProperties.fetchEvent.getState() == 0) {

                            Monitor.update(
                                    12,
                                    resourceManager, 
                                    fetchProperties);

                            if (fetchProperties.fetchSession.sessionIsActive) {

                                fetchProperties.fetchListener.fetchPerformed(
                                        fetchProperties.fetchEvent);

                                if (SystemLogger.isEnabled(8)) {

                                    logger.log(
                                            8,
                                            30500,
                                            " - taken off queue/start of fetch - [" +
                                            getFetcherRefName() + 
                                            "_FetchProperties_" + 
                                            fetchProperties.hashCode() + "_" + uri + "]");

                                }

                            }

                        }

                    }

                    if ((fetchProperties.fetchEvent.getState() == 0) 
                        &&
                        fetchProperties.fetchSession.sessionIsActive) {

                        if (fetchProperties.isSubmit()) {

                            if (fetchProperties.isGet() &&
                                fetchProperties.submit.namesAndValues != null) {

                                // A GET with parameters

                                uri = createNewUriWithQuery(
                                        uri,
                                        fetchProperties);
                            }

                            performCachePolicy(
                                    uri, 
                                    fetchProperties);

                        } else { 

                            if (isBuiltin(uri)) {

                                // Strip parameter

                                if ((idx = uri.indexOf("?")) > -1) {
                                    uri = 
                                        uri.substring(0, idx);
                                }

                                String builtinUri = uri;

                                locale =
                                    fetchProperties.locale.toString();

                                language =
                                    fetchProperties.locale.getLanguage();

                                country =
                                    fetchProperties.locale.getCountry();

                                try {

                                    uri =
                                        resolveBuiltinURI(
                                                builtinUri,
                                                locale);

                                    performCachePolicy(uri, fetchProperties);

                                } catch (FileNotFoundException e) {

                                    if ((country == null) ||
                                        (country.equals(""))) {

                                        throw e;

                                    } else {

                                        // Fall back to the language only location

                                        uri =
                                            resolveBuiltinURI(
                                                    builtinUri,
                                                    language);

                                        performCachePolicy(uri, fetchProperties);
                                    }
                                }

                            } else {

                                performCachePolicy(uri, fetchProperties);
                            }
                        }

                        numOfFetches++;

                    } 

                    synchronized (fetchProperties) {

                        if (fetchProperties.fetchEvent.getState() == 0) {

                            Monitor.update(
                                    14,
                                    resourceManager,
                                    fetchProperties);

                            fetchProperties.fetchTimerTask.cancel();

                            if (fetchProperties.fetchSession.sessionIsActive) {

                                // Set so it cannot be executed again 
                                // by the timer task or the fetcher thread
                                fetchProperties.fetchEvent.setState(1);

                                fetchProperties.fetchListener.fetchPerformed(
                                        fetchProperties.fetchEvent);

                                if (SystemLogger.isEnabled(8)) {

                                    logger.log(
                                            8,
                                            30500,
                                            " - end of fetch - [" + 
                                            getFetcherRefName() + 
                                            "_FetchProperties_" + 
                                            fetchProperties.hashCode() + "_" + uri 
                                            + "(Accept:" 
                                            + fetchProperties.validMediaTypes + ")"
                                            + "(Content-Type:" + contentType + ")]");

                                }

                            }

                        }

                    }

                } catch (FileNotFoundException e) {

                    synchFetchPerformed(fetchProperties);

                    logger.log(
                            fetchProperties.priorityCode,
                            30500,
                            " - end of fetch due to file not found - [" + 
                            getFetcherRefName() + 
                            "_FetchProperties_" +
                            fetchProperties.hashCode() + "_" + uri + "]");

                } catch (Throwable e) {

                    synchFetchPerformed(
                            fetchProperties);

                    logger.log(
                            fetchProperties.priorityCode,
                            " - end of fetch due to error - [" + 
                            getFetcherRefName() + 
                            "_FetchProperties_" + 
                            fetchProperties.hashCode() + "_" + uri + "]",
                            e);

                }

                Monitor.update(
                        8,
                        resourceManager,
                        this,
                        null);
            }

            if (SystemLogger.isEnabled(96)) {

                logger.log(
                        96,
                        30500,
                        " - processed " + numOfFetches + 
                        " fetch(s)[" + getFetcherRefName() + "]");

                logger.log(
                        64,
                        30500,
                        getFetcherRefName() + "_Fetcher_" + id);

            }

        } catch (InterruptedIOException e) {

            logger.log(
                    1,
                    " - fetcher thread ending due to unrecoverable error - [" + 
                    getFetcherRefName() + "]", 
                    e);

        } finally {

            cleanUp();
        }

        Monitor.update(
                10,
                resourceManager,
                this,
                null);

    }

    private String getFetcherRefName() {

        return "ResourceManager_" + resourceManager.hashCode() + 
            "_FetchSession_" + sessionName +
            "_Fetcher_" + id;
    }

    /** 
     * Method that checks if the input FetchProperties object has its FetchEvent
     * state set and based on that invokes the fetchListener callback.
     * It is invoked by the run method in the fetcher.
     * This is synchronized with the timer task for the fetch.
     *
     * @param    fetchProperties FetchProperties object passed in
     */
    private void synchFetchPerformed(FetchProperties fetchProperties
                                     ) {

        synchronized (fetchProperties) {

            //  Set error event

            if (fetchProperties.fetchEvent.getState() == 0) {

                Monitor.update(
                        15,
                        resourceManager,
                        fetchProperties);

                if (fetchProperties.fetchSession.sessionIsActive) {

                    // State -1: the fetch ended with an error
                    fetchProperties.fetchEvent.setState(-1);

                    // Set error code

                    fetchProperties.fetchEvent.errorCode = responseCode;

                    fetchProperties.fetchListener.fetchPerformed(
                            fetchProperties.fetchEvent);

                }
            }

        }
    }

    /**
     * Method that determines whether to get the resource based on cache control 
     * directives. It is called from the run method and 
     * from the fetchFromServer method when redirecting.
     * <p>
     * If there is no cache entry for the uri, <code>fetchFromServer</code>
     * is called. Otherwise the application's max-age and max-stale values
     * and the server's cache control directives are applied to decide
     * whether the cached entry can be used; if not, the resource is
     * revalidated with or fetched from the server.
     *
     * @exception    Throwable   If unable to fetch the resouce from the cache
     * or server
     */
    private void performCachePolicy(String uri, 
                                    FetchProperties fetchProperties
                                    ) throws Throwable {

        CacheObject cacheObject = null;

        cacheObject =
            resourceManager.cmSPI.get(uri);

        if (cacheObject == null) {

            // No cache entry, always get from server

            fetchFromServer(uri, fetchProperties, null);

        } else {

            // cacheObject is not null, meaning there was a
            // cache entry

            // Boolean to determine whether to use the cache

            boolean useCache = false;

            // Cache information

            long expires = cacheObject.getExpiration();
            long date = Long.parseLong(
                    cacheObject.getProperty(HttpHeaders.DATE));
            String serverCacheControl = 
                cacheObject.getProperty(HttpHeaders.CACHE_CONTROL);
            long computedAge = System.currentTimeMillis() - date;
            if (computedAge < 0L) {

                computedAge = 0L;
            }

            // Set boolean based on MaxAge

            useCache = true; 

            if (fetchProperties.maxAge == 0L) {

                useCache = false;

            } else if (fetchProperties.maxAge > 0L) {

                if (computedAge > fetchProperties.maxAge) {

                    useCache = false;
                }

            }

            // Set boolean based on MaxStale, if cache is still
            // valid after MaxAge test

            if (useCache) {

                long lifetime = expires - date;

                // Check for overriding cache control max-age from server

                if (serverCacheControl != null) {

                    long tmpAge =
                        ResourceManager.getMaxAge(serverCacheControl);

                    // If there is a cache control max-age, use that

                    if (tmpAge >= 0L) {

                        lifetime = tmpAge;
                    }

                }

                // Check lifetime

                if (lifetime == 0L) {

                    useCache = false;

                } else if (computedAge > lifetime) {

                    // Check maxStale against computedAge - lifetime

                    if (fetchProperties.maxStale > 0L) {

                        if (computedAge - lifetime > 
                            fetchProperties.maxStale) {

                            useCache = false;
                        }

                    } else {

                        useCache = false;
                    }

                }

            }

            // Must revalidate rule with server

            if (useCache && serverCacheControl != null) {

                if (ResourceManager.hasMustReValidate(serverCacheControl)) {

                    useCache = false;
                }

            }

            // Not within MaxAge and MaxStale limits or Mustrevalidate is set
            // Could revalidate with server

            if (!useCache) {

                useCache = 
                    fetchFromServer(uri, fetchProperties, cacheObject);
            }

            if (useCache) {

                if (fetchProperties.requestCacheData) {

                    fetchProperties.fetchEvent.setData(
                            cacheObject.getData(), 
                            cacheObject.getDataFlavor());
                }

                fetchProperties.fetchEvent.setProperties(
                        cacheObject.getProperties());

                fetchProperties.fetchEvent.isFromCache = true;
            }

        }

    }


    /**
     * cleanUp method to null references.
     * It is called by the run method.
     */
    private void cleanUp() {

        resourceManager = null;
        blockingQueue = null;
        contentType = null;
    }

    /**
     * Method that creates a new uri with a query.
     * The new uri's query has all the submit name/value pairs
     * converted to "x-www-form-urlencoded" using the session charset.
     * A fragment of the original uri is kept at the end.
     * It is called from the run method.
     *
     * @param    uri java.lang.String value which is used to get
     * the java.lang.String for query parameters.
     * @param    fetchProperties FetchProperties object used to get the submit
     * name-value pairs.
     * @return   java.lang.String
     * @exception    java.io.UnsupportedEncodingException    
     * If the charset encoding is not supported.
     */
    private String createNewUriWithQuery(String uri, 
                                         FetchProperties fetchProperties
                                         )
        throws UnsupportedEncodingException {

        String u = new String(uri);
        String frag = null;

        StringBuffer newUri = null;
        int idx = u.indexOf("#");

        if (idx > 0) {
            frag = u.substring(idx);
            u = u.substring(0, idx);
        }
        newUri = new StringBuffer(u);

        // Copy submit fields to query

        if (ResourceManager.hasQuery(u)) {

            newUri.append("&");

        } else {

            newUri.append("?");
        }

        newUri.append(
                fetchProperties.submit.getEncodedStr(fetchProperties.fetchSession.sessionCharset));

        if (frag != null) {
            newUri.append(frag);
        }

        return newUri.toString();
    }

    /**
     * Method that creates a new uri for builtin locale.
     * It replaces "builtin:" at the front with the resource manager's
     * builtin URL followed by the locale directory.
     *
     * @param    uri java.lang.String
     * @param    locale java.lang.String
     * @return   java.lang.String    
     */
    private String resolveBuiltinURI(String uri, String locale) {

        StringBuffer buf =
            new StringBuffer(resourceManager.builtinURL);
        if(!resourceManager.builtinURL.endsWith("/")) {
            buf.append("/");
        }

        buf.append(locale);
        buf.append("/");
        buf.append(uri.substring("builtin:".length()));

        return buf.toString();
    }

    /**
     * Method that sends a fetch request to the Web Server.
     * Creates a new <code>URL</code> from the uri and opens a
     * <code>URLConnection</code> to it.
     * <p>For a POST submit over http or https calls <code>prepareForPost</code>
     *    and then sends the data with <code>postUrlEncoded</code> or
     *    <code>postFormData</code>. Sets the accept, user agent and cookie
     *    request headers.
     * <p>If a cached object is passed in, sets the 'If-Modified-Since' header
     *    from its last-modified value. A 304 response (http, https) or an
     *    unchanged last-modified date (file) means the cached entry can be used.
     * <p>Stores received cookies, follows 301 and 302 redirects through
     *    {@link #performCachePolicy} and otherwise reads the data into the
     *    <code>FetchEvent</code>, putting it in the cache depending on its
     *    cache control directives.
     * <p>Invoked from {@link #performCachePolicy}.
     *
     * @param cacheKey The cache key used to retrieve the cached entry
     * @param fetchProperties FetchProperties object used in this fetch
     * @param cacheObject the cached entry being revalidated, or null
     * @return true is the resource should be returned from the cache
     * @throws Throwable for any URL or I/O related error
     * 
     */
    private boolean fetchFromServer(String cacheKey,
                                    FetchProperties fetchProperties,
                                    CacheObject cacheObject) throws Throwable {

        URLConnection connection = null;
        URL url = null;
        boolean validateCache = false;
        String host = null;
        byte buf[] = new byte[1024];
        int numberOfReads = 0;

        url = new URL(cacheKey);
        connection = url.openConnection();

        if (isHttp(cacheKey) || isHttps(cacheKey)) {
            // Redirect handled internally

            ((HttpURLConnection) connection).setInstanceFollowRedirects(false);
        }

        OutputStream os = null;

        if (fetchProperties.isSubmit() && fetchProperties.isPost()) {

            if (isHttp(cacheKey) || isHttps(cacheKey)) {

                // Submit method

                prepareForPost(
                        fetchProperties, 
                        (HttpURLConnection) connection);

            } else {

                // POST is handled for http and https only

                fetchProperties.submit = null;

                if (SystemLogger.isEnabled(96)) {

                    logger.log(
                            96,
                            "Fetcher::fetchFromServer - ignoring post request for non-HTTP URL - " + 
                            "[" + getFetcherRefName() + "_FetchProperties_" + 
                            fetchProperties.hashCode() + "_" + cacheKey + "]");
                }

            }

        } 

        // Add if-modified-since header
        // The valid cached resource is being revalidated

        if ( cacheObject != null ) {
            if ( resourceManager.ifModifiedSinceEnabled ) {
                String lastModifiedStr = cacheObject.getProperty(
                        HttpHeaders.LAST_MODIFIED);

                lastModifiedStr = 
                    ResourceManager.getDateTimeString(
                            Long.parseLong(lastModifiedStr));

                connection.setRequestProperty(HttpHeaders.IF_MODIFIED_SINCE, 
                                              lastModifiedStr);
                validateCache = true;
            }
        }

        // Additional headers

        connection.setRequestProperty(HttpHeaders.ACCEPT,
                                      fetchProperties.validMediaTypes);

        connection.setRequestProperty(HttpHeaders.USER_AGENT,
                                      "IBM VoiceXML Browser 2.0.1");

        String cookies = fetchProperties.fetchSession.getCookies(url.getHost());
        if ( cookies != null ) {
            if ( ! cookies.trim().equals("") ) {
                connection.setRequestProperty(HttpHeaders.COOKIE, cookies);
            }
        }

        connection.connect();

        if (fetchProperties.isSubmit() && fetchProperties.isPost()) {

            if (fetchProperties.submit.namesAndValues != null) {

                // Submit method

                try {

                os = connection.getOutputStream();

                if (fetchProperties.submit.mediaType ==
                    Submit.APPURLENC_VALUE) {

                    postUrlEncoded(
                            os,
                            fetchProperties);

                } else if (fetchProperties.submit.mediaType == 
                           Submit.APPMULTIP_VALUE) {

                    postFormData(this,
                                 os,
                                 fetchProperties);

                }

                } catch (IOException e) {
                    if (isHttp(cacheKey) || isHttps(cacheKey)) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException ion) {
                    }
                    throw e;
                }

            }

        }

        InputStream is  = null;
        try {
            is = connection.getInputStream();
        } catch (Throwable t) {
            if (isHttp(cacheKey) || isHttps(cacheKey)) {

                this.responseCode = ((HttpURLConnection) connection).getResponseCode();
                ((HttpURLConnection) connection).disconnect();
            }
            // try closing 
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ion) {
            }
            throw t;
        }

        contentType = connection.getContentType();
        String cacheControl = connection.getHeaderField(HttpHeaders.CACHE_CONTROL);

        // Date of the response

        long dateTime = connection.getDate();

        if (dateTime == 0L) {
            dateTime = System.currentTimeMillis();
        } 

        // Last-modified date

        long lastModified = getLastModified(connection);

        if (lastModified == 0L) {
            lastModified = dateTime;
        }

        long expires = 0L;

        // Expiration date

        String expirationDate = connection.getHeaderField(HttpHeaders.EXPIRES);
        if (expirationDate == null) {

            expires = dateTime + resourceManager.defaultExpireTime;

        } else {

            expires = connection.getExpiration();

        }

        Hashtable cacheHeaders = null;

        // Cache and server freshness check

        if (validateCache) {

            if (isHttp(cacheKey) || isHttps(cacheKey)) {

                HttpURLConnection httpConnection =
                    (HttpURLConnection) connection;

                int responseCode = 
                    httpConnection.getResponseCode();

                if ( responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    
                    // The data on the server is not newer than the
                    // cached entry. Do not fetch the data.

                    ((HttpURLConnection) connection).disconnect();
                    if (os != null) {
                        os.close();
                    }
                    is.close();

                    cacheHeaders = new Hashtable(2);

                    cacheHeaders.put(HttpHeaders.DATE, 
                            String.valueOf(dateTime));

                    cacheHeaders.put(HttpHeaders.EXPIRES, 
                            String.valueOf(expires));

                    fetchProperties.fetchSession.update(
                            cacheKey, 
                            cacheHeaders);

                    return true;
                }

            } else if (isFile(cacheKey)) {

                // If the file is unchanged since it was cached,
                // then don't get data

                if (Long.parseLong(cacheObject.getProperty(
                                        HttpHeaders.LAST_MODIFIED)) ==
                    lastModified) {

                    if (os != null) {
                        os.close();
                    }
                    is.close();

                    return true;
                }

            }

        }

        // Retrieve cookie headers

        int n = 0;
        host = url.getHost();
        while (true) {
           String key = connection.getHeaderFieldKey(n);
           String value = connection.getHeaderField(n);
           if (key == null && value == null)
              break;
           // check for set cookie 
           if ( HttpHeaders.SET_COOKIE.equalsIgnoreCase(key) ) {
               fetchProperties.fetchSession.setCookies(host, value);
           }
           n++;
        }

        // Log all headers

        if (SystemLogger.isEnabled(128)) {

            StringBuffer headerBuf = new StringBuffer();
            headerBuf.append("Http headers for " + cacheKey);

            int j = 0;
            while (true) {
               String key = connection.getHeaderFieldKey(j);
               String value = connection.getHeaderField(j);
               if (key == null && value == null)
                  break;
               headerBuf.append("(" + key + ":" + value + ")");
               j++;
            }
            logger.log(
                   128,
              "Fetcher::fetchFromServer[" + headerBuf.toString() 
                + getFetcherRefName() + "_FetchProperties_" + 
                fetchProperties.hashCode() + "_" + cacheKey + "]");
        }

        // Redirected, then try new uri

        if (isHttp(cacheKey) || isHttps(cacheKey) ) {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            int responseCode = httpConnection.getResponseCode();
            if ( responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                 responseCode == HttpURLConnection.HTTP_MOVED_PERM ) {
                if (redirectCount < 5) {
                    redirectCount++;
                } else {
                    if (os != null) {
                        os.close();
                    }
                    is.close();
                    throw new Exception("too many redirects");
                }
                String location = httpConnection.getHeaderField("location");
                if ( location != null ) {
                    if (SystemLogger.isEnabled(96)) {
                        logger.log(96,
                                "Fetcher::fetchFromServer- redirecting to "
                                        + location
                                        + "- ["
                                        + getFetcherRefName()
                                        + "_FetchProperties_" + fetchProperties.hashCode() + "_"
                                        + cacheKey + "]");
                    }
                    if (null!=os) {
                        os.close();
                    }
                    is.close();
                    
                    int hash = location.indexOf('#');
                    if ( hash > -1 ) {
                        location = location.substring(0, hash);
                    }
                    
                    if (fetchProperties.fetchEvent.getRedirectedURI() == null) {
                        fetchProperties.fetchEvent.setRedirectedURI(fetchProperties.fetchEvent.getURI());
                    }
                    fetchProperties.fetchEvent.setURI(location);
                    try {
                        performCachePolicy (location, fetchProperties);
                        return false;
                    } catch (IOException e) {
                        logger.log(1,
                                "Fetcher::fetchFromServer ["
                                        + getFetcherRefName()
                                        + "_FetchProperties_" + fetchProperties.hashCode() + "_"
                                        + cacheKey + "] redirect failed: "
                                        + location + " error: " + e.getMessage());
                        throw e;
                    }
                } else {
                    if (null!=os) {
                        os.close();
                    }
                    is.close();
                    throw new Exception("no location header specified for redirect");
                }
            }
        }

     byte fetchBody[] = null;
     FastByteArrayOutputStream baos = new FastByteArrayOutputStream();
     try {
           while (true) {
              int length = is.read (buf);
              if (length == -1) { 
                 break;
              }
              baos.write (buf, 0, length);
              numberOfReads++;
              // Every fifth read, check if this fetch has been
              // cancelled (state 2)
              if (((numberOfReads % 5) == 0) && 
                  (fetchProperties.fetchEvent.getState() == 2)) {
                  if (isHttp(cacheKey) || isHttps(cacheKey)) {

                     ((HttpURLConnection) connection).disconnect();
                  }

                  if (os != null) {
                     os.close();
                  }
                  is.close();
                  baos.close();
                  return false;
              }
          }
     } catch (Throwable t) {
        if (isHttp(cacheKey) || isHttps(cacheKey)) {

           ((HttpURLConnection) connection).disconnect();
        }

        // try closing 
        try {
           if (os != null) {
              os.close();
           }
        } catch (IOException ion) {
        }
        try {
           is.close();
        } catch (IOException ion) {
        }
        try {
           baos.close();
        } catch (IOException ion) {
        }
        throw t;
     }

     // convert to byte array
     fetchBody = baos.toByteArray();
     baos.close();

     fetchProperties.fetchEvent.setData(
              fetchBody, 
              1);

     // Set <code>FetchEvent</code> properties

     if(contentType!=null) {
        fetchProperties.fetchEvent.setProperty(
                 HttpHeaders.CONTENT_TYPE, 
                 contentType);
     } 
     if(cacheControl!=null) {
        fetchProperties.fetchEvent.setProperty(
                 HttpHeaders.CACHE_CONTROL, 
                 cacheControl);
     }
     fetchProperties.fetchEvent.setProperty(
              HttpHeaders.DATE, 
              String.valueOf(dateTime));

     fetchProperties.fetchEvent.setProperty(
              HttpHeaders.EXPIRES, 
              String.valueOf(expires));

     fetchProperties.fetchEvent.setProperty(
              HttpHeaders.LAST_MODIFIED, 
              String.valueOf(lastModified));

     fetchProperties.fetchEvent.isFromCache = false;

     fetchProperties.fetchEvent.cacheKey = cacheKey;

     // Cache the resource if it:
         // Doesn't have no-cache or private settings
         // Expires > 0
         // FetchProperties not set to POST
         // FetchProperties.cacheEnabled is true

     if ((!ResourceManager.hasPrivateOrNoCache(cacheControl)) && 
         (expires > 0L) && 

         (!fetchProperties.isPost()) &&

         (fetchProperties.cacheEnabled))  {

         // Cachable object ... and it is not a POST

         CacheObject co = resourceManager.cmSPI.makeCacheObject();

         co.setKey(cacheKey);

         co.setData(
                 fetchBody,
                 1);

         co.setExpiration(expires);

         co.setProperties(
                 fetchProperties.fetchEvent.fetchInfoProperties);

         resourceManager.cmSPI.put(co);

     } else {

         if (SystemLogger.isEnabled(96)) {

             logger.log(
                     96,
                     "Fetcher::fetchFromServer - resource not put in cache - [" + 
                     getFetcherRefName() + 
                     "_FetchProperties_" 
                     + fetchProperties.hashCode() + "_" + cacheKey + "]");
         }

     }

    if (isHttp(cacheKey) || isHttps(cacheKey)) {
        ((HttpURLConnection) connection).disconnect();
    }
    if (os != null) {
                os.close();
            }
        is.close();
        return false;

    }

    /**
     * Method that prepares for a post by setting the request method to POST,
     * the content-type header (with the charset or the multipart boundary)
     * and doOutput to <code>true</code>.
     * Invoked by fetchFromServer.
     *
     * @param fetchProperties FetchProperties for the fetch
     * @param connection URLConnection that was created for the fetch
     * @exception IOException for any socket or URL error
     */
    private void prepareForPost(FetchProperties fetchProperties,
                                HttpURLConnection connection) throws IOException {

        // Set headers

        connection.setRequestMethod("POST");

        StringBuffer value = new StringBuffer();

        if (fetchProperties.submit.mediaType == Submit.APPURLENC_VALUE) {

            value.append(Submit.APPURLENC_STRING);
            value.append(';');
            value.append(
                    HttpHeaders.CHARSET);
            value.append('=');
            value.append(fetchProperties.fetchSession.sessionCharset);

        } else if (fetchProperties.submit.mediaType == Submit.APPMULTIP_VALUE) {

            value.append(
                    Submit.APPMULTIP_STRING);
            value.append(';');
            value.append("boundary=");
            value.append(
                    Submit.MESSAGE_BOUNDARY);

        }

        connection.setRequestProperty(
                HttpHeaders.CONTENT_TYPE, 
                value.toString());

        connection.setDoOutput(true);
    }

    /**
     * Method that posts the form data url encoded.
     * The data written is a name=value&name=value format by calling 
     * <code>OutputStream.write(byte[])</code> to write the bytes.
     * Invoked by fetchFromServer method.
     *
     * @param os OutputStream connected to post the data
     * @param fetchProperties FetchProperties that specified the POST
     *
     * @exception IOException for any socket or communications  error
     */
    private void postUrlEncoded(OutputStream os,
                                FetchProperties fetchProperties) throws IOException{
        os.write(fetchProperties.submit.getEncodedStr(
                         fetchProperties.fetchSession.sessionCharset).getBytes()
                );
    }

    /**
     * Method that posts form data to the OutputStream.
     * The data is posted as a multi-part message with carriage      
     * return and linefeed (CRLF) separators. 
     * It wraps the output stream in a PrintWriter and iterates over the 
     * names of the form's name/value pairs. It writes headers to the 
     * <code>PrintWriter</code> and if the value is a FormData then writes 
     * its stream contents as a file part, else it writes the string value.
     * For example, adds 
     * <pre>
     *    <code>--MESSAGE_BOUNDARY</code><br>
     *    <code>Content-Disposition: form-data; name="[name]"</code><br>
     *    <code>Content-Type: [mediaType];charset=[sessionCharset]</code>
     * </pre>
     * Invoked by fetchFromServer method. 
     *
     * @param fetcher Fetcher performing the post
     * @param os OutputStream object connected to the server
     * @param fetchProperties FetchProperties that specified the POST
     *
     * @exception IOException for any socket or I/O error.
     */
    private void postFormData(Fetcher fetcher,
                              OutputStream os,
                              FetchProperties fetchProperties) throws IOException {

        if (SystemLogger.isEnabled(96)) {

            logger.log(
                    96,
                    "Fetcher::postFormData - sending form data - " + 
                    fetchProperties.submit.toString() + "[" + getFetcherRefName() + 
                    "_FetchProperties_" + fetchProperties.hashCode() + "]");

        }

        PrintWriter pw = null;

        pw = new PrintWriter(
                new BufferedWriter(new OutputStreamWriter(
                        os, 
                        fetchProperties.fetchSession.sessionCharset)));

        String name = null;
        Object value = null;

        for (final Iterator it = 
             fetchProperties.submit.namesAndValues.keySet().iterator();
             it.hasNext(); ) {

            name = (String) it.next();
            value = fetchProperties.submit.namesAndValues.get(name);

            // Boundary

            pw.print("--" + Submit.MESSAGE_BOUNDARY);

            pw.print(CRLF);

            pw.print(HttpHeaders.CONTENT_DISPOSITION +
                     ": form-data; " +
                     "name=\"" + name + "\"");

            if (value instanceof Submit.FormData) {

                // Set to name to the file name

                pw.print(
                        "; filename=\"" + name + "\"");

                pw.print(CRLF);

                // Send object

                String mediaType = ((Submit.FormData) value).mediaType;

                pw.print("Content-Type: " + mediaType +
                        ";charset=" + fetchProperties.fetchSession.sessionCharset);

                pw.print(CRLF);
                pw.print(CRLF);

                // If binary data, this is sent in two steps
                pw.flush();

                InputStream is =
                    ((Submit.FormData) value).inputStream;

                byte b[] = new byte[1024];
                int len;

                try {
                while ((len = is.read(b)) != -1) {

                    os.write(b, 0, len);

                }
                } finally {
                is.close();
                }

                // End binary write

                pw.print(CRLF);

            } else {

                pw.print(CRLF);
                value = value.toString();

                pw.print(CRLF);
                pw.print((String) value);

                pw.print(CRLF);

            }

        }

        // Ending boundary

        pw.print("--" + Submit.MESSAGE_BOUNDARY + "--");

        pw.print(CRLF);

        pw.close(); 
        os.flush();
    }

    /** 
     * This method returns the valid value for last modified
     * on the fetched resource.
     * If the URL has a protocol of "http" or "https" getLastModified 
     * on that URLConnection is used else, if the protocol is "file" 
     * then the file's date is used else the last modified date on 
     * the URL connection is used.
     *
     * @param urlCon URLConnection instance which is used to 
     * fetch this resource.
     */
    private long getLastModified(URLConnection urlCon) {

        long date;

        URL url = urlCon.getURL();

        if ((url.getProtocol().equals("http")) ||
            (url.getProtocol().equals("https"))) {

            date = urlCon.getLastModified();

        } else if (url.getProtocol().equals("file")) {

            File f = new File(url.getFile());
            date = f.lastModified();

        } else {

            date = urlCon.getLastModified();
        }

        return date;
    }

    /** 
     * This method does a check to see if the URL is "http" protocol.
     *
     * @param uri A string representing the URL
     */
    private boolean isHttp(String uri) {
        boolean resVal = false;
        if (uri.startsWith("http:")) {
            resVal = true;
        } else {
            resVal = false;
        }
        return resVal;
    }

    /** 
     * This method does a check to see if the URL is "https" protocol.
     *
     * @param uri A string representing the URL
     */
    private boolean isHttps(String uri) {
        boolean resVal = false;
        if (uri.startsWith("https:")) {
            resVal = true;
        } else {
            resVal = false;
        }
        return resVal;
    }

    /** 
     * This method does a check to see if the URL is "file" protocol.
     *
     * @param uri A string representing the URL
     */
    private boolean isFile(String uri) {
        boolean resVal = false;
        if (uri.startsWith("file:")) {
            resVal = true;
        } else {
            resVal = false;
        }
        return resVal;
    }

    /** 
     * This method does a check to see if the URL is "builtin" protocol.
     *
     * @param uri A string representing the URL
     */
    private boolean isBuiltin(String uri) {
        boolean resVal = false;
        if (uri.startsWith("builtin:")) {
            resVal = true;
        } else {
            resVal = false;
        }
        return resVal;
    }
}
