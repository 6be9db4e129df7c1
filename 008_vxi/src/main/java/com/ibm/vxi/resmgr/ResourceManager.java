package com.ibm.vxi.resmgr;

import com.ibm.vxi.cachemgr.CacheException;
import com.ibm.vxi.cachemgr.CacheManagerSPI;
import com.ibm.vxi.cachemgr.CacheObject;
import com.ibm.vxi.utils.BlockingQueue;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * <p>This is the core class in the Resource Manager, it provides standard
 * interfaces to manage resources and also effectively using them
 * by facilitating asynchronous fetches.</p>
 *
 */

public final class ResourceManager {

    /**
     * Creates a ResourceManager. 
     */
    public ResourceManager(CacheManagerSPI cmSPI) {
        this.cmSPI = cmSPI;
    }
    
    /**
     * Opens ResourceManager. Before any of the access or other 
     * management methods of the Resource Manager can be accessed 
     * this method must be invoked. The Resource Manager will throw 
     * a ResmgrStateException, if any of its other methods were accessed
     * without invoking this method.
     *
     * @exception ResmgrStateException
     */
    public void open() throws ResmgrStateException {
        if (SystemLogger.isEnabled(32)) {
            logger.log(32, 30503,
                    "[ResourceManager_" + hashCode() + "]");
        }        
        if (isOpen())
            throw new ResmgrStateException("ResourceManager::open - " + ERROR_ALREADY_INITIALIZED);
        
        Monitor.update(5, this);
        
        synchronized (this) {
            blockingQueue = new BlockingQueue(blockingQueueSize);
            blockingQueue.setCapacityFactor(blockingQueueFactor);

            threadGroup = new ThreadGroup(THREAD_GROUP_NAME);
            threadGroup.setDaemon(false);

            for (int i = 0; i < fetchPoolSize; i++) {
                new Fetcher(this, threadGroup,
                        "Rm_" + hashCode() + "_Fetcher" + (++fetchID),
                        fetchID).start();
            }

            blockingQueue.setCapacityListener(new CapacityListener());

            isOpened = true;            
        }
        
        if (SystemLogger.isEnabled(16)) {
            logger.log(16, 30503,
                    "[ResourceManager_" + hashCode() + "(fetchPoolSize="
                    + fetchPoolSize + ")"
                    + "(ifModifiedSinceEnabled="
                    + ifModifiedSinceEnabled + ")"
                    + "(defaultExpireTime="
                    + defaultExpireTime + ")"
                    + "]");
        }        
        
        if (SystemLogger.isEnabled(64)) {
            logger.log(64, 30503,
                    "[ResourceManager_" + hashCode() + "]");
        }
    }

    /**
     * Closes the Resource Manager. Invoking methods on the Resource Manager
     * after it has been closed will lead to ResmgrStateException.
     * This method closes all the active fetchers.
     *
     * @exception ResmgrStateException
     */
    public void close() throws ResmgrStateException {
        if (SystemLogger.isEnabled(32)) {
            logger.log(32, 30504,
                    "[ResourceManager_" + hashCode() + "]");
        }        
        if (!isOpen())
            throw new ResmgrStateException("ResourceManager::close - " + ERROR_NOT_INITIALIZED);
        
        synchronized (this) {
            isOpened = false;

            blockingQueue.clear();
            blockingQueue.setCapacityListener(null);

            if (SystemLogger.isEnabled(96)) {
                logger.log(96, 30504,
                        " - total fetcher threads being stopped="
                        + fetchPoolSize +
                        "[ResourceManager_" + hashCode() + "]");
            }        

            for (int i = 0; i < fetchPoolSize; i++) {
                blockingQueue.addElement(Fetcher.FETCHER_END);
            }

            timer.cancel();
        }
        Monitor.update(6, this);
        
        if (SystemLogger.isEnabled(64)) {
            logger.log(64, 30504,
                    "[ResourceManager_" + hashCode() + "]");
        }        
    }

    /**
     * Sets preferred size of fetch pool. The Resource Manager can handle 
     * any number of concurrent fetch requests. The pool of fetch threads
     * grows on demand up to a fixed maximum and shrinks back to this size.
     *
     * @param fetchPoolSize  number of fetch threads
     *
     * @exception ResmgrStateException
     */
    public void setFetchPoolSize(int fetchPoolSize) throws ResmgrStateException {
        if (isOpen()) {
            throw new ResmgrStateException("ResourceManager::setFetchPoolSize - " + ERROR_ALREADY_INITIALIZED);
        }
        this.fetchPoolSize = fetchPoolSize;
        fetchPool_minSize = fetchPoolSize; 
    }
    
    /**
     * Specify if <code>If-Modified-Since</code> property should be set for 
     * the Fetch request. 
     *
     * @param ifModifiedSinceEnabled  If-Modified-Since property for fetch petition.
     *
     * @exception ResmgrStateException
     */
    public void setIfModifiedSinceEnabled(boolean ifModifiedSinceEnabled) 
                                                throws ResmgrStateException {
        if (isOpen())
            throw new ResmgrStateException("ResourceManager::setIfModifiedSinceEnabled - " + ERROR_ALREADY_INITIALIZED);
        
        this.ifModifiedSinceEnabled = ifModifiedSinceEnabled;
    }
    
    /**
     * Default expiration time for resources fetched with no cache 
     * information. When a resource is fetched and there is no caching
     * information, this information will be used to know when the 
     * resource is stale. This default time will only be used if there is
     * not caching information inside the message Headers. 
     *
     * @param defaultExpireTime  default expiration time
     *
     * @exception ResmgrStateException
     */
    public void setDefaultExpirationTime(long defaultExpireTime) 
                                                throws ResmgrStateException {
        if (isOpen())
            throw new ResmgrStateException("ResourceManager::setDefaultExpirationTime - " + ERROR_ALREADY_INITIALIZED);
    
        this.defaultExpireTime = defaultExpireTime;
    }

	public void setBuiltinURL(String builtinURL)
			throws ResmgrStateException {
		if (isOpen())
			throw new ResmgrStateException("ResourceManager::setBuiltinURL - " + ERROR_ALREADY_INITIALIZED);

		this.builtinURL = builtinURL;
	}

	/**
     * returns true if the Resource Manager has been initialized else false.
     * The Resource Manager is initialized once the open() method of the
     * Resource Manager is called.
     *
     * @return the true when the Resource Manager is initialized else false.
     */
    public boolean isOpen() {
        return isOpened;
    }
    
    /**
     * Returns the cache manager associated with this resource manager.
     *
     * @return  the cache manager.
     */
    public CacheManagerSPI getCacheManager() {
        return cmSPI;
    }

    /**
     * Creates a fetch session to the application.
     */
    public FetchSession createSession(String sessionName)
                                            throws ResmgrStateException {
        if (!isOpen())
            throw new ResmgrStateException("ResourceManager::createSession - " + ERROR_NOT_INITIALIZED);

        return new FetchSession(sessionName, this);
    }

    /**
     * Releases the <code>FetchSession</code> from the application.
     */
    public void releaseSession(FetchSession session) {
        session.sessionIsActive = false;
        
        if (SystemLogger.isEnabled(8)) {
            logger.log(8, "ResourceManager_"
                    + hashCode() + "::releaseSession - "
                    + "FetchSession_" + session.sessionName
                    + " has been released.");
        }        
        
        if (SystemLogger.isEnabled(96)) {
            logger.log(96, "ResourceManager_"
                    + hashCode() + "::releaseSession - "
                    + "FetchSession_" + session.sessionName
                    + " has been released.");
        }        
     }
    
    protected void finalize() throws Throwable {

        builtinURL = null;
        cmSPI = null;        
        threadGroup = null;
        blockingQueue = null;

        super.finalize();
    }

    /*
     * puts in cache information on data pointed by FetchInfo obtained 
     * by FetchSession at sessionName
     * @param sessionName  name of the FetchSession
     * @param fetchInfo fetch information to be stored in the cache
     */
    boolean putInCache(String sessionName
                        , FetchInfo fetchInfo)
                        throws ResmgrException {
        if (SystemLogger.isEnabled(32)) {
            logger.log(32, 30505,
                    "[ResourceManager_" + hashCode()
                    + "_" + sessionName + "]");
        }        
        Hashtable props;
        
        FetchProperties fetchProps;
        String uri;
        String cache_control;
        CacheObject cobject = null;

        boolean result = false;

        props = fetchInfo.getProperties();
        fetchProps = (FetchProperties)fetchInfo.getSource();
        
        uri = ((FetchProperties.FetchEvent)fetchInfo).cacheKey;
         
        // fall back to the URI when no cache key was set
        if (uri == null) {
            uri = fetchInfo.getURI();
        }

        Object value = null;
        value = props.get(HttpHeaders.CACHE_CONTROL);
        
        cache_control = value != null ? (String)value : "";

        String expiresStr = (String)props.get(HttpHeaders.EXPIRES);
        long expiresL = Long.parseLong(expiresStr);
        
        //------------------------------------------------
        // Cache only if there is no 'no-cache' and no
        // 'private', the expiration is positive and the
        // request is not a POST.
        //------------------------------------------------
        if (! hasPrivateOrNoCache(cache_control)
        	&& ( (expiresL > 0) && (!fetchProps.isPost()) )
        	) {
	        try {
	            cobject = cmSPI.makeCacheObject();
	        } 
	        catch (CacheException ce) {
	            throw new ResmgrException(ce.getMessage(), ce);
	        }
	
	        cobject.setKey(uri);
	        cobject.setData(fetchInfo.getData(), fetchInfo.getDataFlavor());
	        cobject.setExpiration(expiresL);
			cobject.setProperties(props);
			
	        try {
	            cmSPI.put(cobject);
	            result = true;
	        } 
	        catch (CacheException ce) {
	            throw new ResmgrException(ce.getMessage(), ce);
	        }
        }
        else {
            result = false;
            if (SystemLogger.isEnabled(96)) {
                logger.log(96, "ResourceManager_"
                        + hashCode() + "_FetchSession_" + sessionName
                        + "::putInCache -"
                        + "Fetch Info object not put in cache");
            }                            
        }
        if (SystemLogger.isEnabled(64)) {
            logger.log(64, 30505,
                    "[ResourceManager_" + hashCode()
                    + "_" + sessionName + "]");
        }                    
        return (result);
    }

    /**
     * retrieves an object from cache
     * @param sessionName  name of the FetchSession
     * @param uri The URL of the cache item desired.
     * @returns A FetchInfo built from the cached object, or null if none.
     */
    FetchInfo getFromCache(String sessionName ,String uri)
                                    throws ResmgrException {
        if (SystemLogger.isEnabled(32)) {
            logger.log(32, 30506,
                    "[ResourceManager_" + hashCode() + "_"
                    + sessionName + "]");
        }                            
        CacheObject cobject = null;
        FetchProperties.FetchEvent fetchEvent = null;
        FetchProperties fetchProperties = null;
        
        try {
            cobject = cmSPI.get(uri);
           } 
        catch (CacheException ce) {
            throw new ResmgrException(ce.getMessage(), ce);
        }
        
        if (cobject != null) {
            fetchProperties = new FetchProperties();
            fetchEvent = fetchProperties.fetchEvent;
            
            fetchEvent.setURI(cobject.getKey());
            fetchEvent.setData(cobject.getData(), cobject.getDataFlavor());
            fetchEvent.setProperties(cobject.getProperties());
            fetchEvent.isFromCache = true;
            fetchEvent.setState(1);
        }
        else {
            fetchEvent = null;
            if (SystemLogger.isEnabled(96)) {
                    logger.log(96, "ResourceManager_"
                            + hashCode() + "_FetchSession_"                            
                            + sessionName + "::getFromCache - (" + uri
                            + ") cache entry is null");
            }
        }
        if (SystemLogger.isEnabled(64)) {
            logger.log(64, 30506,
                    "[ResourceManager_" + hashCode() + "_"
                    + sessionName + "]");
        }
        return fetchEvent;
    }        

    /**
     * update an object in the cache.
     * @param uri The URL of the cache item desired.
     * @param propertyName property to update
     * @param propertyValue value of the property
     */
    void update(String uri, String propertyName, String propertyValue) 
                                                    throws ResmgrException {
        try {
            cmSPI.update(uri, propertyName, propertyValue);
        } 
        catch (CacheException ce) {
            throw new ResmgrException(ce.getMessage(), ce);
        }
    }

    /**
     * update a set of properties of an existing Cache Object.
     * @param uri The URL of the cache item desired.
     * @param props set of properties
     */
    void update(String uri, Hashtable props) throws ResmgrException {
        try {
            cmSPI.update(uri, props);
        } 
        catch (CacheException ce) {
            throw new ResmgrException(ce.getMessage(), ce);
        }
    }
    
    static boolean hasQuery(String uri) {
        boolean b = false;
        if (uri == null)
            uri = "";
            
        if (uri.indexOf("?") != -1)
            b = true;
            
        return b;
    }

    static boolean hasPrivateOrNoCache(String cache_control) {
        boolean b = false;
        
        if (cache_control == null)
            cache_control = "";

        StringBuffer ncc = new StringBuffer(cache_control);
        
        if (ncc.indexOf(HttpHeaders.CC_PRIVATE) != -1
            || ncc.indexOf(HttpHeaders.CC_NOCACHE) != -1)
            b = true;
            
        return b;
    }
    
    static boolean hasMustReValidate(String cache_control) {
        boolean b = false;
        if (cache_control == null)
            cache_control = "";

        StringBuffer ncc = new StringBuffer(cache_control);
        
        if (ncc.indexOf(HttpHeaders.CC_MUSTREVALIDATE) != -1)
            b = true;
            
        return b;
    }
    
    static long getMaxAge(String cache_control) {
        long age = -1;
        
        if (cache_control == null)
            cache_control = "";

        StringBuffer ncc = new StringBuffer(cache_control);
        
        int index = ncc.indexOf(HttpHeaders.CC_MAXAGE);
        
        if (index != -1) {
            index += HttpHeaders.CC_MAXAGE.length();

            StringBuffer ccc = new StringBuffer(ncc.substring(index));
            index = ccc.indexOf("=");
            
            if (index != -1) {
                cache_control = ccc.substring(index + 1);
                // ignore any directives following the max-age value
                int end = cache_control.indexOf(',');
                if (end != -1)
                    cache_control = cache_control.substring(0, end);
                cache_control = (new StringBuffer(cache_control)).toString()
                                                        .trim();
                cache_control = cache_control.replace('"', ' ');
                cache_control = cache_control.trim();
                try {
                    age = Long.parseLong(cache_control);
                } catch (NumberFormatException nfe) {
                    age = -1;
                }
            }
        }
        
        if (age > 0)
            age *= 1000;    
        return age;
    }
        
    private static final Logger logger =
        SystemLogger.getLogger();
    
    private static final String THREAD_GROUP_NAME =
        "Resource Manager Thread Group";

    static final String CLIENT_NAME =
        "IBM VoiceXML Browser 2.0.1";

    static final TimeZone GMT_TIMEZONE = TimeZone.getTimeZone("GMT");
    static final String DATE_TIME_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
    static final Date date = new Date();
    static final SimpleDateFormat simpleDateFormat =
        new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);

    /** Formats a time as an HTTP date (GMT). */
    static String getDateTimeString(long time) {
        synchronized (simpleDateFormat) {
            simpleDateFormat.setTimeZone(GMT_TIMEZONE);
            date.setTime(time);
            return simpleDateFormat.format(date);
        }
    }

    Timer timer = new Timer(false); //create a timer

    private static final int blockingQueueSize = 7;
    private static final int blockingQueueFactor = 1;
    String builtinURL = null;
    CacheManagerSPI cmSPI = null;
    BlockingQueue blockingQueue = null;
    
    private ThreadGroup threadGroup = null;
    private boolean isOpened = false;
    private int fetchPoolSize = 11;
    private int fetchPool_maxSize = 500;
    private int fetchPool_minSize = fetchPoolSize; 
    
    private int fetchID = 0;
    boolean ifModifiedSinceEnabled  = false;
    long defaultExpireTime = 1000 * 60 * 60 * 24; //24hrs = 1day

    private static final String ERROR_ALREADY_INITIALIZED =
        "The Resource Manager has already been initialized.";

    private static final String ERROR_NOT_INITIALIZED =
        "The Resource Manager is not initialized.";


    /**
     * This listens to capacityChanged event from the
     * <code>BlockingQueue</code>.There are two types of events that can 
     * occur, behaviors are implemented for each type.
     *
     */
    class CapacityListener implements BlockingQueue.CapacityListener {
        public void capacityChanged(BlockingQueue.CapacityEvent event) {
            switch (event.getId()) {
                case 1:
                    capIncreased(event.getOldCapacity(), event.getNewCapacity());
                    break;
                case 2:
                    capDecreased(event.getOldCapacity(), event.getNewCapacity());
                    break;
                default:
                    break;
            }
        }

        private int overLimits = 0;
        private int underLimits = 0;
        
        private void capIncreased(int oldCap, int newCap) {
            synchronized (ResourceManager.this) {
                if (underLimits > 0) {
                    underLimits--;
                } else if (fetchPoolSize >= fetchPool_maxSize) {
                    overLimits++;
                } else {
                    fetchPoolSize++;
                    new Fetcher(ResourceManager.this, threadGroup,
                            "Rm_" + ResourceManager.this.hashCode() + "_Fetcher" + (++fetchID),
                            fetchID).start();
                }
            }
        }

        private void capDecreased(int oldCap, int newCap) {
            synchronized (ResourceManager.this) {
                if (overLimits > 0) {
                    overLimits--;
                } else if (fetchPool_minSize < fetchPoolSize) {
                    fetchPoolSize--;
                    blockingQueue.addElement(Fetcher.FETCHER_END);
                } else {
                    underLimits++;
                }
            }
        }
    }
}
