package com.ibm.vxi.resmgr;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.EventObject;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimerTask;

/**
 * This class contains FetchProperties specific to all fetch
 * operations.  Some of the properties are inherent to any
 * fetch, but may be overridden for a particular fetch.
 */
public final class FetchProperties {

	// Internal components
	private static final Logger logger = SystemLogger.getLogger();
    FetchTimerTask fetchTimerTask = null;
    FetchEvent fetchEvent = null;
    
    // Fetch properties, settable
    
    Locale locale = null;
	Submit submit = null;
	FetchListener fetchListener = null;
	FetchSession fetchSession = null;
	
	/**
	 * Default media type.
	 */
	static final String DEFAULT_MEDIA_TYPE = "text/plain";
	String validMediaTypes = DEFAULT_MEDIA_TYPE;

	private String fetchURI = null;    
    boolean requestCacheData = true; 
    int priorityCode = 1; 
    boolean cacheEnabled = true;

    int method = GET;
	long fetchTimeout = DEFAULT_FETCH_TIMEOUT;
	long maxAge = DEFAULT_MAXAGE; 
	long maxStale = DEFAULT_MAXSTALE;
    
    // Constants
    public static final int POST = 1;
    public static final int GET = 2;
    public static final long DATE_TIME_UNKNOWN = -1;
	
    /**
     * Initialize the fetch properties object.
     */
    public FetchProperties() {
        this.fetchEvent = new FetchEvent( this );
        this.fetchTimerTask = new FetchTimerTask( this );
    }

    /**
     * Initialize the fetch properties object with the given URI.
     */
    public FetchProperties(String uri) {
        this();
        this.fetchURI = uri;
        this.fetchEvent.setURI( this.fetchURI );
    }
    
    /**
     * Allows the fetch URI value to be set after initialization.
     * (Keep in sync with fetchEvent).
     * @param uri
     */
    public void setURI(String uri) {
        this.fetchURI = uri;
        this.fetchEvent.setURI( this.fetchURI );
    }
	
    /**
     * Sets the system wide default.  This default can be overridden
     * by the property fetchtimeout.
     * @param duration
     */
    public static void setDefaultFetchTimeout(long duration) {
        DEFAULT_FETCH_TIMEOUT = duration;
    }
    
    /**
     * Sets the system wide default.  This default can be overridden
     * by the property maxage.
     * @param duration
     */
    public static void setDefaultMaxAge(long duration) {
        DEFAULT_MAXAGE = duration;
    }
	
    /**
     * Sets the system wide default.  This default can be overridden
     * by the property maxstale.
     * @param duration
     */
    public static void setDefaultMaxStale(long duration) {
        DEFAULT_MAXSTALE = duration;
    }

    /**
     * Set the fetch timeout for this fetch.
     * @param duration
     */
	public void setFetchTimeout(long duration) {
        this.fetchTimeout = duration;
	}

    /**
     * Set the maxage for this fetch.
     * @param duration
     */
    public void setMaxAge(long duration) {
        this.maxAge = duration;
    }
    
    /**
     * Set the maxstale for this fetch.
     * @param duration
     */
    public void setMaxStale(long duration) {
        this.maxStale = duration;
    }
    
    /**
     * Set the request method.
     * @param method - POST or GET.
     */
    public void setRequestMethod(int method) {
    	this.method = method;
    }

    /**
     * Set the valid media types for this fetch.
     * @param mediatypes
     */
    public void setValidMediaTypes(String mediatypes) {
        this.validMediaTypes = mediatypes;
    }

    /**
     * Set whether caching is enabled for this fetch.
     * @param flag
     */
    public void setCacheEnabled(boolean flag) {
        cacheEnabled =  flag; 
    }

    /**
     * Set a list of URI name to value pairs that will be submitted with this fetch.
     * If this method is not used, the fetch is not a submit.
     * @param s
     */
    public void setSubmit(Submit s) {
        this.submit = s;
    }

    /**
     * Set the locale for this fetch.
     * @param locale
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Set the fetch priority.
     * @param code
     */
    public void setPriorityCode(int code) {
        this.priorityCode = code;
    }
    
    /**
     * At the fetchListener, request that the contents of the cache be
     * sent back to the caller, with the fetch event.  
     * @param flag
     */
    public void setRequestCacheData(boolean flag) {
    	this.requestCacheData = flag;
    }
    
    /**
     * Reset all the fetch properties to their default values,
     * and initialize any internal data structures.
     */
    public void reset() {
        reInitTimerTask();
        this.fetchEvent = new FetchEvent(this);
        this.locale = null;
        this.submit = null;
        this.fetchListener = null;        
        this.fetchSession = null;
        this.cacheEnabled = true;
        this.requestCacheData = true;
        this.priorityCode = 1;
        this.method = GET;
        this.fetchURI = null;
        this.validMediaTypes = DEFAULT_MEDIA_TYPE; 
    	this.fetchTimeout = DEFAULT_FETCH_TIMEOUT;
    	this.maxAge = DEFAULT_MAXAGE; 
    	this.maxStale = DEFAULT_MAXSTALE;
    }
    /**
     * For logging and debugging purposes
     * Return the fetch properties as a string.
     * @return the fetch properties as a string.
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer();
        
        sb.append( super.toString() );
        sb.append('[');
        sb.append( "(uri=" + fetchURI + ")," );
        sb.append( "(validmediatypes=" + validMediaTypes + ")," );
        sb.append( "(fetchtimeout=" + fetchTimeout + ")," );
        sb.append( "(maxage=" + maxAge + ")," );
        sb.append( "(maxstale=" + maxStale + ")," );
        sb.append( "(method=" + method + ")," );
        sb.append( "(cacheenabled=" + cacheEnabled + ")," );
        sb.append( "(submit=" + submit + ")," );
        sb.append( "(locale=" + locale + ")," );
        sb.append( "(requestdata=" + requestCacheData + ")" );
        sb.append(']'); 
        
        return sb.toString();
    }

    /**
     * Return the URI associated with this fetch.
     * @return the fetch URI
     */
    String getFetchURI() {
    	return fetchURI;
    }
    
    /**
     * Cancel the timer task and replace it with a new one
     */
    void reInitTimerTask() {
        this.fetchTimerTask.cancel();
        this.fetchTimerTask = new FetchTimerTask( this );
    }

	boolean isPost() {
		boolean value = false;
		if ( method == POST ) {
			value = true;
		}
		return value;
	}
	
	boolean isGet() {
		boolean value = false;
		if ( method == GET ) {
			value = true;
		}
		return value;
	}
	
	boolean isSubmit() {
		boolean value = false;
		if ( submit != null ) {
			value = true;
		}
		return value;
	}
	
	/**
	 * Once a fetch event has been completed, this object contains
	 * all the information about the event:  uri, data, properties, etc.
	 * The following getter methods throw FetchStateException if
	 * the state of the event is not the right one to allow access:
	 * 1) getCharset, isFromCache, getData, getDataFlavor, getProperty, getProperties
	 * 2) getErrorCode 
	 */
    public static final class FetchEvent 
    	extends EventObject implements FetchInfo {

    	static public final int FETCH_STARTED = 0;
        static public final int FETCH_FINISHED = 1;
        static public final int FETCH_TIMEOUT = 2;
        static public final int FETCH_ERROR = -1;
        
        private final FetchProperties owner;
        
        // Data transfered to caller
		Hashtable fetchInfoProperties = null;
        String cacheKey = null;
        private String charset = null;
        private Object data = null;
        private String eventURI = null;
        private String redirectURI = null;
        private int eventState = 0;
        int dataFlavor = FLAVOR_UNKNOWN;
        int errorCode = -1;
        boolean isFromCache = false; 
        
        // Error messages
	    private static final String ERROR_MUST_BE_FETCH_FINISHED = 
	        "The state of the Fetch Event must be FETCH_FINISHED.";
	    private static final String ERROR_MUST_BE_FETCH_ERROR = 
	        "The state of the Fetch Event must be FETCH_ERROR.";

	    // Data Flavor strings
	    private static final String STR_BYTES = "Bytes";
	    private static final String STR_STREAM = "Stream";
	    private static final String STR_SERIALIZABLE = "Serializable";
	    private static final String STR_UNKNOWN = "Unknown";

	    /**
	     * Return the source of the fetch event.
	     */
	    public Object getSource() {
	    	return this.source;
	    }

	    /**
	     * Return the state of the fetch event. 
	     */
        public int getState() {
        	return this.eventState;
        }
        
        /**
         * Return the character set to use with data from the fetch event.
         * The character encoding is retrieved from the ContentType returned
         * by the fetch.
         * @return the character set, or null if none was found
         * @throws FetchStateException - The fetch must be complete for info to be present.
         */
        public String getCharset() throws FetchStateException {
            if ( this.eventState != FETCH_FINISHED ) {
                throw new FetchStateException("FetchProperties.FetchEvent::getCharset" + 
                		" - " + ERROR_MUST_BE_FETCH_FINISHED);
            }
	        String cs = null;
	        if ( charset == null ) {
	        Object obj = ( fetchInfoProperties == null ) ? null : fetchInfoProperties.get( HttpHeaders.CONTENT_TYPE );
	        if ( obj != null ) {
		        String contentType = (String) obj;
		        StringBuffer sb = new StringBuffer( contentType );
		        int ix = sb.indexOf( HttpHeaders.CHARSET );
		        if ( ix != -1 ) {
		        	int len = HttpHeaders.CHARSET.length();
		        	StringBuffer sb1 = new StringBuffer( sb.substring(ix + len) );
		        	int ix1 = sb1.indexOf("=");
		        	if ( ix1 != -1 ) {
		        		cs = sb1.substring(ix1 + 1);
		        		StringBuffer sb2 = new StringBuffer( cs );
		        		cs = sb2.toString().trim().replace('"', ' ').trim();
		        		charset = cs;
		        	}	        	
		        }
	        }
	        }
            return charset;
        }

        /**
         * Return the error code associated with the HTTP fetch error.
         * @return HTTP error code as an int
         * @throws FetchStateException - The fetch must be in network error state.
         */
        public int getErrorCode() throws FetchStateException {
            if ( this.eventState != FETCH_ERROR ) {
                throw new FetchStateException("FetchProperties.FetchEvent::getErrorCode" +
                		" - " + ERROR_MUST_BE_FETCH_ERROR);                
            }
            return errorCode;
        }

        /**
         * Return if the event data is from the cache.
         * @return boolean - true if data is from cache, otherwise false.
         * @throws FetchStateException - The fetch must be complete for info to be present.
         */
        public boolean isFromCache() throws FetchStateException {
            if ( this.eventState != FETCH_FINISHED ) {
                throw new FetchStateException("FetchProperties.FetchEvent::isFromCache" +
                		" - " + ERROR_MUST_BE_FETCH_FINISHED);                
            }
            return isFromCache;
        }

        /**
         * Set the event URI.
         */
        public void setURI(String uri) {
        	this.eventURI = uri;
        }

        /**
         * Return the event URI. 
         */
        public String getURI() {
            return eventURI;
        }

        /**
         * Set the redirected URI
         * @param uri - Redirected URI
         */
        void setRedirectedURI(String uri) {
        	// If this event is a redirect, set the uri separately
        	this.redirectURI = uri;
        }
        
        /**
         * Return the redirected URI
         * @return String - Redirected URI
         */
        public String getRedirectedURI() {
        	return this.redirectURI;
        }
        
        /**
         * Set the data of the FetchInfo.  The FetchInfo data flavor may be Serializable,
         * Bytes or Stream.
         * @param obj 
         * @param flavor - One of the values FLAVOR_SERIALIZABLE, FLAVOR_BYTES, FLAVOR_STREAM.
         */
        public void setData( Object obj, int flavor ) {
            this.data = obj;
            this.dataFlavor = flavor;
        }
        
        /**
         * Return the cache data for the fetch.  There are 
         * three forms of cache data: Serialized, Bytes[] and
         * some flavor of Stream.
         * @return the cache data.
         * @throws FetchStateException - The fetch must be complete.
         */
        public Object getData() throws FetchStateException {
            if ( this.eventState != FETCH_FINISHED ) {
                throw new FetchStateException("FetchProperties.FetchEvent::getCacheData" +
                		" - " + ERROR_MUST_BE_FETCH_FINISHED);                
            } 
            return data;
        }
        
        /**
         * Return the data flavor from the FetchInfo.
         * @return Type of FetchInfo data flavor - The resource manager will return data
         * of the type: Serialized, Bytes[], or Stream.
         * @throws FetchStateException
         */
        public int getDataFlavor() throws FetchStateException {
            if ( this.eventState != FETCH_FINISHED ) {
                throw new FetchStateException("FetchProperties.FetchEvent::getDataFlavor" +
                		" - " + ERROR_MUST_BE_FETCH_FINISHED);                
            } 
            return dataFlavor;
        }

        /**
         * Set a property at the FetchInfo. 
         * @param name
         * @param value
         */
        public void setProperty( String name, String value ) {
            if ( fetchInfoProperties == null ) {
                fetchInfoProperties = new Hashtable( 3 );
            }
            fetchInfoProperties.put(name, value); 
        }
        
        /**
         * Return a property from the FetchInfo.
         * @param name
         * @return The value of the property passed in.
         * @throws FetchStateException - The fetch must be complete.
         */
        public Object getProperty( String name ) throws FetchStateException  {
            if ( this.eventState != FETCH_FINISHED ) {
                throw new FetchStateException("FetchProperties.FetchEvent::getProperty" +
                		" - " + ERROR_MUST_BE_FETCH_FINISHED);                
            } 
            return ( fetchInfoProperties == null ) ? null : fetchInfoProperties.get( name ) ; 
        }

        /**
         * Set the set of name to value pairs stored with this instance.
         * @param properties
         */
        public void setProperties( Hashtable properties ) {
            this.fetchInfoProperties = properties;     
        }
        
        /**
         * Return the set of properties as a Hashtable (null if none were set).
         * @return Properties
         * @throws FetchStateException - The fetch must be complete.
         */
        public Hashtable getProperties() throws FetchStateException {
            if ( this.eventState != FETCH_FINISHED ) {
                throw new FetchStateException("FetchProperties.FetchEvent::getProperties" +
                		" - " + ERROR_MUST_BE_FETCH_FINISHED);                
            } 
            return this.fetchInfoProperties;   
        }

        /**
         * For logging and debugging purposes
         * Return the fetch event as a string.
         */
        public String toString() {
        	
        	String flavor = null;
        	if ( this.dataFlavor == FLAVOR_BYTES ) {
        		flavor = STR_BYTES;
        	} else if ( this.dataFlavor == FLAVOR_STREAM ) {
        		flavor = STR_STREAM;
        	} else if ( this.dataFlavor == FLAVOR_SERIALIZABLE ) {
        		flavor = STR_SERIALIZABLE;
        	} else if ( this.dataFlavor == FLAVOR_UNKNOWN ) {
        		flavor = STR_UNKNOWN;
        	}
        	        	
            StringBuffer sb = new StringBuffer();
            sb.append( super.toString() );
            sb.append('[');
            sb.append( "(state=" + eventState + ")" );
            sb.append( ",(isfromcache=" + isFromCache + ")" );
            sb.append( ",(httperrorcode=" + errorCode + ")" );
            sb.append( ",(uri=" + eventURI + ")" );
            sb.append( ",(redirecturi=" + redirectURI + ")" );
            sb.append( ",(cacheKey=" + cacheKey + ")" );
            sb.append( ",(dataflavor=" + flavor + ")" );
            sb.append( ",(properties=" + fetchInfoProperties + ")" );
            sb.append(']'); 

            return sb.toString();
        }
        
        // Constructors, initialization  
        FetchEvent( FetchProperties fp) {
            super( fp );
            this.owner = fp;
            this.fetchInfoProperties = null;
            this.cacheKey = null;
            this.charset = null;
            this.data = null;
            this.eventURI = null;
            this.redirectURI = null;
            this.eventState = FETCH_STARTED;
            this.dataFlavor = FLAVOR_UNKNOWN;
            this.errorCode = -1;
            this.isFromCache = false;
        }
        
        void setState( int v ) {
        	this.eventState = v;
        }
    }  // End FetchEvent
    
    /**
     * FetchTimerTask.  This task is run when a fetch takes
     * some amount of time to complete.
     */
	static final class FetchTimerTask extends TimerTask {
	   
		FetchProperties fp = null;
		
		// Constructor, init
	    FetchTimerTask( FetchProperties fp ) {
	       this.fp = fp;
	    }
	    
	    // The run method.
	    public void run() {
	    	// cancel() may clear the field while this run is starting
	    	final FetchProperties fp = this.fp;
	    	if ( fp == null ) return;
	    	
            // 1) Send a message to the Monitor
            // 2) Change the state, but only if it is currently in
            // FETCH_STARTED state.  If scheduled expired then executed,
            // the state will have changed to FETCH_FINISHED, which should
            // block the execution of the fetch timeout handling.
			synchronized ( fp ) { 
				if ( fp.fetchEvent.getState() == FetchEvent.FETCH_STARTED ) {
                    Monitor.update( 13, fp.fetchSession.rm, fp );
                	if ( fp.fetchSession.sessionIsActive ) {
                		fp.fetchEvent.setState( FetchEvent.FETCH_TIMEOUT );
                	}
                }
			}
            	
			// 3) If a timeout occurred, then execute the listener
            if ( fp.fetchEvent.getState() == FetchEvent.FETCH_TIMEOUT ) {
                fp.fetchListener.fetchPerformed( fp.fetchEvent );

                if ( SystemLogger.isEnabled( 96 ) ) {
    	        	logger.log( 96, 
    	        			"FetchProperties.FetchTimerTask::run" +
		                    " - resource timed out" +
		                    " - " + fp.getFetchURI() );
	            }
            }
	    }  // End run
	    
	    public boolean cancel() {
	    	fp = null;
	    	return super.cancel();
	    }
	    
	    protected void finalize() throws Throwable {
	    	fp = null;
	    	super.finalize();
	    }
	}  // End FetchTimerTask
    
    /**
     * Finalize and clean up references
     */
    protected void finalize() throws Throwable {
        this.fetchTimerTask = null;
        this.fetchEvent = null;
        this.locale = null;
        this.submit = null;
        this.fetchListener = null;
        
        this.fetchSession = null;
        this.fetchURI = null;
        this.validMediaTypes = null;
        super.finalize();
    }
    
	// Default fetch properties
	private static long DEFAULT_FETCH_TIMEOUT = -1;
	private static long DEFAULT_MAXAGE = -1;
	private static long DEFAULT_MAXSTALE = -1;

}
