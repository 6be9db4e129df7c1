package com.ibm.vxi.intp;

import com.ibm.vxi.cachemgr.CacheException;
import com.ibm.vxi.cachemgr.CacheManager;
import com.ibm.vxi.cachemgr.CacheManagerSPI;
import com.ibm.vxi.resmgr.ResmgrException;
import com.ibm.vxi.resmgr.ResourceManager;
import com.ibm.vxi.srvc.ServiceMgr;
import com.ibm.vxi.srvc.tel.TelService;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;
import com.ibm.vxi.vxmlev.BrowserEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

/**
 * This class implements a voice browser.<br>
 *
 * The interface of <code>VoiceBrowser</code> class consists of the following phases listed in
 * chronological order:
 * <ol>
 * <li>constructing optional parameters)</li>
 * <li>allocating))*</li>
 * <li>loading(()document)*</li>
 * <li>running())*</li>
 * <li>stopping()*</li>
 * </ol>
 * Where symbols ".", "*", "(", and ")" denote concatenation, repetition, method invocation, and
 * method argument, respectively .
 *
 * <table>
 * <tr><th>method name</th><th>phase</th><th>see also</th></tr>
 * <tr><th>constructor</th><td>constructing</td><td><code>FeatureDescriptor</code>
 *         <code>PropertyDescriptor</code></td></tr>
 * <tr><th> allocate()</th><td>allocating</td><td>
 *         <code>BrowserStateListener.browserAllocated</code>
 *         <code>BrowserStateListener.browserAllocating</code></td></tr>
 * <tr><th>  setDocument()</th><td> loading</td><td> none.</td></tr>
 * <tr><th>        run()</th><td>  running</td><td>
 *         <code> BrowserStateListener.browserProcessing</code>
 *         <code> BrowserStateListener.browserStopped</code></td></tr>
 * <tr><th>deallocate()</th><td>deallocating</td><td>
 *         <code>BrowserStateListener.browserDeallocated</code>
 *         <code>BrowserStateListener.browserDeallocating</code></td></tr>
 * </table><br>
 * Note that a <code>BrowserStateError</code> exception is thrown when a method
 * is called at wrong time or with an conflict state:
 *
 * <table><tr><th>method</th><th>state error condition</th></tr>
 * <tr><th>setFeatureDescriptor</th>
 *     <td>bstate != DEALLOCATED</td>
 * </tr>
 * <tr><th>setPropertyDescriptor</th>
 *     <td>bstate != DEALLOCATED</td>
 * </tr>
 * <tr><th>allocate</th>
 *     <td>bstate == DEALLOCATING</td>
 * </tr>
 * <tr><th>setDocument</th>
 *     <td>istate != STOPPED</td>
 * </tr>
 * <tr><th>setBrowserEventsListener</th>
 *     <td>bstate != ALLOCATED
 *         ELSEIF istate == PROCESSING</td></tr>
 * <tr><th>run</th>
 *     <td>bstate != ALLOCATED
 *         ELSEIF istate != STOPPED</td>
 * </tr>
 * <tr><th>cancel</th>
 *     <td>bstate != ALLOCATED
 *         ELSEIF istate != PROCESSING</td>
 * </tr>
 * <tr><th>deallocate</th>
 *     <td>bstate == ALLOCATING</td>
 * </tr>
 * </table><br>
 *
 * in addtion to the primary states, <code>ALLOCATED, DEALLOCATED, PROCESSING, STOPPED</code>,
 * there are secondary state: <code>ALLOCATING, DEALLOCATING, STOPPING</code>. State transition is
 * the following (see also {@link BrowserStateListener BrowserStateListener}):<br>
 * <pre>
 *      DEALLOCATED-----&gt;ALLOCATING  (browserAllocating)
 *         ^                  |
 *         |     .---------&lt;+
 *         |     |            |
 *         |     |            |
 *         |     v            v
 *         |  ALLOCATED   DEALLOCATING (browserDeallocating)
 *         |     ^            |
 *         |     |            |
 *         +-----+------------+ (browserDeallocated)
 *         |     |
 *         |     v
 *         | PROCESSING--&gt;STOPPING (browserStopping)
 *         |                  |
 *         |   STOPPED &lt;------+ (browserStopped)
 *         |     |
 *         +-----+ (browserProcessing)
 *         |
 *         +-- browserError (not a state but an error message)
 * </pre>
 *
 * The information needed by the implementation is specified by two properties:
 * <code>FeatureDescriptor</code> and <code>PropertyDescriptor</code>.
 * The information may by changed between consecutive allocation. For details
 * see {@link FeatureDescriptor FeatureDescriptor} and
 * {@link PropertyDescriptor PropertyDescriptor}.
 *
 * @see SessionInfo
 * @see TelService
 * @see VXIContext
 */
public final class VoiceBrowser implements java.lang.Runnable, Interruptable {
	/**
	 * <code>ALLOCATED</code> is the late value as a result of
	 * <code>allocate</code>. This state is primary state.
	 */
	public final static long ALLOCATED = 1;
	/**
	 * <code>ALLOCATING</code> is a transition state as a result of
	 * <code>allocate</code>. This state is secondary state.
	 */
	public final static long ALLOCATING = 1 << 1;
	/**
	 * <code>PROCESSING</code> is a transition state as a result of
	 * <code>run</code>. This state is primary state.
	 */
	public final static long PROCESSING = 1 << 2;
	/**
	 * <code>STOPPING</code> is a transition state as a result of
	 * <code>cancel</code>. This state is secondary state.
	 */
	public final static long STOPPING = 1 << 3;
	/**
	 * <code>STOPPED</code> is a the late value as a result of
	 * <code>run</code>. This state is primary state.
	 */
	public final static long STOPPED = 1 << 4;

	/**
	 * <code>DEALLOCATING</code> is a transition state as a result of
	 * <code>deallocate</code>. This state is secondary state.
	 */
	public final static long DEALLOCATING = 1 << 5;
	/**
	 * <code>DEALLOCATED</code> is a the late value as a result of
	 * <code>deallocate</code>. This state is primary state.
	 */
	public final static long DEALLOCATED = 1 << 6;

	private static final Properties CONFIG;

	// state combinations that can never occur together
	private static final long[] INVALIDS = new long[] { ALLOCATED | ALLOCATING, ALLOCATED | DEALLOCATING, ALLOCATED | DEALLOCATED, ALLOCATING | PROCESSING, ALLOCATING | STOPPING, ALLOCATING | DEALLOCATING, ALLOCATING | DEALLOCATED, PROCESSING | STOPPING, PROCESSING | STOPPED, PROCESSING | DEALLOCATING, PROCESSING | DEALLOCATED, DEALLOCATING | DEALLOCATED };

	/**
	 * It controls the execution of applied global configuration.
	 */
	private static boolean isGlobalConfigApplied = false;

	static {
		CONFIG = new Properties();
		VoiceBrowserRegistry.ServiceEntry se = VoiceBrowserRegistry.getService("log");
		if (se != null) {
			if (SystemLogger.overriden == false) {
				SystemLogger.DEFAULT_LOGGER = se.name;
			}
		} else {
			SystemLogger.getLogger().log(2, 50103, "log");
		}
		loadConfig();
		createServiceManagers();
	}

	private long bstate = DEALLOCATED;
	private Thread runcaller = null;
	private long istate = STOPPED;
	private Object stateLock = new Object();
	private String document;
	private BrowserStateListener bsl = null;
	private BrowserEventQueue beq;
	private BEDispatcher beqd;
	private FeatureDescriptor fd;
	private PropertyDescriptor pd;
	private SessionInfo sessionI;
	private TelService call;
	private VXIContext vcontext;

	/**
	 * Construct a voice browser with user-defined property descriptors.
	 *
	 * @param fd the feature descriptor.
	 * @param pd the property descriptor.
	 *
	 * @see FeatureDescriptor FeatureDescriptor
	 * @see PropertyDescriptor PropertyDescriptor
	 */
	public VoiceBrowser(FeatureDescriptor fd, PropertyDescriptor pd) {
		setFeatureDescriptor(fd);
		setPropertyDescriptor(pd);
		sessionI = null;
		vcontext = new VXIContext();
	}

	/**
	* Construct a voice browser with a user-defined feature descriptor
	* and default property descriptor.
	*
	* @param fd the feature descriptor.
	*/
	public VoiceBrowser(FeatureDescriptor fd) {
		this(fd, PropertyDescriptor.make(CONFIG));
	}

	/**
	* Construct a voice browser with a user-defined property descriptor
	* and default feature descriptor.
	*
	* @param pd the property descriptor.
	*/
	public VoiceBrowser(PropertyDescriptor pd) {
		this(FeatureDescriptor.make(CONFIG), pd);
	}

	/**
	 * Construct a voice browser with default property descriptors.
	 *
	 * @see FeatureDescriptor FeatureDescriptor
	 * @see PropertyDescriptor PropertyDescriptor
	 */
	public VoiceBrowser() {
		this(FeatureDescriptor.make(CONFIG), PropertyDescriptor.make(CONFIG));
	}

	/**
	 * Set a session object for this voice browser.
	 *
	 * @param sessionI the SessionInfo containing parameters.
	 *
	 * @see SessionInfo SessionInfo
	 */
	public void setSessionInfo(SessionInfo sessionI) {
		synchronized (stateLock) {
			if (istate != STOPPED) {
				throw new BrowserStateError("Interpreter is PROCESSING");
			}
		}

		this.sessionI = sessionI;
	}

	/**
	 * get the current session object attached to this voice browser
	 *
	 * @return SessionInfo that currently associated with this browser
	 *
	 * @see SessionInfo SessionInfo
	 */
	public SessionInfo getSessionInfo() {
		return sessionI;
	}

	/**
	 * Set a telephony service for this voice browser
	 *
	 * @param call the telephony object containing parameters.
	 *
	 * @see TelService TelService
	 */
	public void setCall(TelService call) throws BrowserStateError {
		synchronized (stateLock) {
			if (istate != STOPPED) {
				throw new BrowserStateError("Interpreter is PROCESSING");
			}
		}

		this.call = call;
	}

	/**
	 * get the current telephony service attached to this voice browser
	 *
	 * @return TelService that currently associated with this browser
	 */
	public TelService getCall() {
		return call;
	}

	/**
	 * Set a feature descriptor for this voice browser.
	 *
	 * @param fd the FeatureDescriptor containing features to be supported by
	 *     this browser.
	 *
	 * @see FeatureDescriptor FeatureDescriptor
	 */
	public void setFeatureDescriptor(FeatureDescriptor fd) throws BrowserStateError {
		synchronized (stateLock) {
			if (bstate != DEALLOCATED) {
				// state error, no action.
				throw new BrowserStateError("Browser not DEALLOCATED");
			}
		}

		this.fd = fd;
	}

	/**
	 * get the current feature descriptor attached to this voice browser
	 *
	 * @return FeatureDescriptor that currently associated with this browser
	 */
	public FeatureDescriptor getFeatureDescriptor() {
		return fd;
	}

	/**
	 * Set a property descriptor for this voice browser.
	 *
	 * @param pd the PropertyDescriptor containing properties to be accepted
	 *     by this browser.
	 *
	 * @see PropertyDescriptor PropertyDescriptor
	 */
	public void setPropertyDescriptor(PropertyDescriptor pd) throws BrowserStateError {
		synchronized (stateLock) {
			if (bstate != DEALLOCATED) {
				// state error, no action.
				throw new BrowserStateError("Browser not DEALLOCATED");
			}
		}

		this.pd = pd;
	}

	/**
	 * get the current property descriptor attached to this voice browser
	 *
	 * @return PropertyDescriptor that currently associated with this browser
	 */
	public PropertyDescriptor getPropertyDescriptor() {
		return pd;
	}

	/**
	 * set a VoiceXML document that subject to be interpreted.
	 *
	 * @param document URL of a VoiceXML document.
	 */
	public void setDocument(String document) throws BrowserStateError {
		synchronized (stateLock) {
			if (istate != STOPPED) {
				// state error, no action.
				throw new BrowserStateError("Interpreter is not STOPPED");
			}
		}

		this.document = document;
	}

	/**
	 * get the URL of the current VoiceXML document that subject to be
	 * interpreted.
	 *
	 * @return URL of a VoiceXML document.
	 */
	public String getDocument() {
		return document;
	}

	/**
	 * set a state listener for debugging.
	 *
	 * @param bsl an object derived from BrowserStateListener class.
	 */
	public void setBrowserStateListener(BrowserStateListener bsl) {
		this.bsl = bsl;
	}

	/**
	 * get a state listener.
	 * @return an object derived from BrowserStateListener class.
	 */
	public BrowserStateListener getBrowserStateListener() {
		return bsl;
	}

	/**
	 * allocate resource for <code>VoiceBrowser</code>. After successful
	 * execution, this <code>VoiceBrowser</code> is in ALLOCATED state.<br>
	 *
	 * This is a synchronous procedure.
	 */
	public void allocate() throws BrowserStateError, BrowserException {
		long lastVal = 0;
		synchronized (stateLock) {
			// state error, no action.
			if (bstate == DEALLOCATING) {
				throw new BrowserStateError("Browser is currently deallocating");
			}
			if ((bstate == ALLOCATED) || (bstate == ALLOCATING)) {
				return;
			}
			lastVal = getState();
			bstate = ALLOCATING;
			stateLock.notifyAll();
		}

		beq = BrowserEventQueue.getEQ();
		beqd = new BEDispatcher();
    postEvent(502, lastVal, null); // ALLOCATING

		try {
      // prevent overriden by subsequent allocation.
      applyGlobalConfig(fd, pd);
			vcontext.allocate(fd, pd);

		} catch (Exception e) {
			// revert to previous state
			changeBstate(DEALLOCATED, 503); // DEALLOCATED
			fd.setSealed(false);
			pd.setSealed(false);

      SystemLogger.getLogger().log(1, 50105, e);
      throw new BrowserException(e.getMessage());
		}

		changeBstate(ALLOCATED, 501); // ALLOCATED
	}

	/**
	 * perform VoiceBrowser.
	 *
	 * The <code>run</code> method interprets the current document on the
	 * calling thread and returns when the interpretation ends.<br>
	 *
	 * @see VoiceBrowser#cancel(boolean) cancel
	 */
	public final void run()
	throws BrowserStateError, BrowserProcException, BrowserCallException {
		Logger log = SystemLogger.getLogger();
		long lastVal = 0;
		synchronized (stateLock) {
			if (bstate != ALLOCATED) {
				// state error, not action.
				throw new BrowserStateError("Browser not ALLOCATED");
			}
			if (istate != STOPPED) {
				// state error, no action.
				throw new BrowserStateError("Interpreter is currently running");
			}
			lastVal = getState();
			istate = PROCESSING;
			runcaller = Thread.currentThread();
			stateLock.notifyAll();
		}
		
		if(SystemLogger.isEnabled(16)){
			java.util.Properties props = System.getProperties();
      log.log(16, "Operating System: "+props.getProperty("os.name")
						+" ver="+props.getProperty("os.version")+
						" arch="+props.getProperty("os.arch"));
      log.log(16, "Java: vendor=" + props.getProperty("java.vm.vendor")
								+" ver="+props.getProperty("java.vm.version")
								+" name="+props.getProperty("java.vm.name")
								+" info="+props.getProperty("java.vm.info"));
      log.log(16, "User: " + props.getProperty("user.name")
									+" lang="+props.getProperty("user.language")
          								+" country=" + props.getProperty("user.country")
          								+" file encoding=" + props.getProperty("file.encoding"));
      log.log(16, "Common Browser: ver=030206");
		}
		
		postEvent(507, lastVal, null); // PROCESSING
		
		try {
			vcontext.interpret(document, sessionI, call);

		} catch (BrowserProcException bpe) {
			log.log(1, 50106, bpe);
      throw bpe;

		} 
		finally {
			synchronized (stateLock) {
				lastVal = getState();
				istate = STOPPED;
				runcaller = null;
				stateLock.notifyAll();
			}
			
			postEvent(506, lastVal, null); // STOPPED
			
		}
	}

	/**
	 * stop current VoiceBrowser.
	 *
	 * When <code>engineClose</code> is true, the thread executing
	 * <code>run</code> is interrupted as well.
	 */
	public final void cancel(boolean engineClose) throws BrowserStateError {
		long lastVal = 0;
		synchronized (stateLock) {
			if (bstate != ALLOCATED) {
				// state error, no action.
				throw new BrowserStateError("Browser not ALLOCATED");
			}

			if (istate != PROCESSING) {
				// state error, no action.
				throw new BrowserStateError("Interpreter is not running");
			}
			lastVal = getState();
			istate = STOPPING;
			stateLock.notifyAll();
		}
		postEvent(505, lastVal, null); // STOPPING

		// first, tell VXIContext to stop this browser.
		vcontext.cancel(engineClose);

		// second, if close the engine, interrupt the thread executing run
		if (engineClose) {
			Thread caller;
			synchronized (stateLock) {
				caller = runcaller;
			}
			if (caller != null) {
				caller.interrupt();
			}
		}
	}

	/**
	 * deallocate resource of <code>VoiceBrowser</code>. After successful
	 * execution, this <code>VoiceBrowser</code> is in DEALLOCATED state.<br>
	 *
	 * This is a synchronous procedure. while other threads can call this
	 * method asynchronously.
	 */
	public void deallocate() throws BrowserStateError, BrowserException {
		long lastVal = 0;
		synchronized (stateLock) {
			// state error, no action.
			if (bstate == ALLOCATING) {
				throw new BrowserStateError("Browser is currently allocating");
			}
			if ((bstate == DEALLOCATED) || (bstate == DEALLOCATING)) {
				return;
			}
			if (istate == PROCESSING) {
				cancel(true);
				try {
					waitState(STOPPED);
				} catch (InterruptedException ite) {
				}
			}

			lastVal = getState();
			bstate = DEALLOCATING;
			stateLock.notifyAll();
		}
		postEvent(504, lastVal, null); // DEALLOCATING

		try {
			vcontext.deallocate();

			pd.setSealed(false);
			fd.setSealed(false);

		} catch (Exception e) {
			// revert to previous state
			changeBstate(ALLOCATED, 501); // ALLOCATED
			pd.setSealed(true);
			fd.setSealed(true);

			throw new BrowserException(e);
		}

		changeBstate(DEALLOCATED, 503); // DEALLOCATED
	}

	/**
	 * returns the combined browser and interpreter state.
	 */
	public final long getState() {
		return bstate | istate;
	}

	/**
	 * tests whether all states in <code>cond</code> are currently set.
	 */
	public final boolean testState(long cond) throws IllegalArgumentException {
		// check for invalid argument.
		for (int i = 0; i < INVALIDS.length; i++) {
			if ((cond & INVALIDS[i]) == INVALIDS[i]) {
				throw new IllegalArgumentException("Unreachable State");
			}
		}
		return ((cond & getState()) == cond);
	}

	/**
	 * waits until the voice browser reaches the given state.
	 */
	public final void waitState(long cond)
	throws InterruptedException, IllegalArgumentException {
		synchronized (stateLock) {
			while (!testState(cond)) {
				stateLock.wait();
			}
		}
	}

	/**
	 * private method to change bstate
	 */
	private final void changeBstate(long newstate, int id) {
		long lastVal = getState();
		synchronized (stateLock) {
			bstate = newstate;
			stateLock.notifyAll();
		}

		postEvent(id, lastVal, null);
	}

	/**
	 * private method to post an event.
	 */
	private final void postEvent(int id, long sval, Throwable th) {
		BrowserStateEvent bse = null;
		if (bsl != null) {
			if (th == null) {
				bse = new BrowserStateEvent(this, id, sval, getState());
			} else {
				bse = new BrowserErrorEvent(this, id, th, sval, getState());
			}
			beq.dispatch(beqd, bse);
		}
	}

	/**
	 * private method to load configuration file
	 */
	private final static void loadConfig() {
		final String configFile = "vxib.properties";
		Logger log = SystemLogger.getLogger();
		InputStream is = null;
		ClassLoader ct = null;

		ct = getMyClass().getClassLoader();
		is = ct.getResourceAsStream(configFile);

		log.log(32, 50500); // BEGIN
		if (is != null) {
			try {
				CONFIG.load(is);
        VoiceBrowserRegistry.addIService(VoiceBrowserRegistry.CONFIG, CONFIG);
        
				// set log level and translation
				String prop = CONFIG.getProperty("com.ibm.vxi.loglevel");
				if (prop != null) {
					SystemLogger.setPriorityMask(Integer.parseInt(prop));
				}
				prop = CONFIG.getProperty("com.ibm.vxi.logxlate");
				if (prop != null) {
					SystemLogger.setXlateEnabled(Boolean.valueOf(prop));
				}
			} catch (IOException ioe) {
        log.log(1, 50100, ioe);
			} catch (NumberFormatException nfe) {
        // invalid log level is ignored
			} finally {
				try {
					is.close();
				} catch (IOException ioe) {
				}
			}
		} else {
      log.log(96, 50101, configFile);
		}
		log.log(64, 50500); // END
	}
  
	/** creates the manager of one service; one that cannot be created is logged, and the others are still created */
	private static void createServiceMgr(VoiceBrowserRegistry.ServiceEntry se, Logger log) {
		try {
			se.setServiceMgr((ServiceMgr) Class.forName(se.name).newInstance());
		} catch (Exception e) {
			log.log(1, 50102, e);
		} catch (LinkageError e) {
			log.log(1, 50102, e);
		}
	}

	private final static void createServiceManagers() {
		Logger log = SystemLogger.getLogger();
		VoiceBrowserRegistry.ServiceEntry se = null;

		log.log(32, 50501); // BEGIN
		try {
			if ((se = VoiceBrowserRegistry.getService("tel")) != null) {
				createServiceMgr(se, log);
			} else {
        log.log(1, 50103, "tel");
			}
			if ((se = VoiceBrowserRegistry.getService("asr")) != null) {
				createServiceMgr(se, log);
			} else {
        log.log(2, 50103, "asr");
			}
			if ((se = VoiceBrowserRegistry.getService("tts")) != null) {
				createServiceMgr(se, log);
			} else {
        log.log(2, 50103, "tts");
			}
			if ((se = VoiceBrowserRegistry.getService("aud")) != null) {
				createServiceMgr(se, log);
			} else {
        log.log(2, 50103, "aud");
			}
			if ((se = VoiceBrowserRegistry.getService("ctrl")) != null) {
				se.setServiceMgr((ServiceMgr) Class.forName(se.name).newInstance());
			} else {
        log.log(2, 50103, "ctrl");
			}
		} catch (ExceptionInInitializerError e) {
      log.log(1, 50102, e);
		} catch (LinkageError e) {
      log.log(1, 50102, e);
		} catch (ClassNotFoundException e) {
      log.log(1, 50102, e);
		} catch (InstantiationException e) {
      log.log(1, 50102, e);
		} catch (IllegalAccessException e) {
      log.log(1, 50102, e);
		} catch (SecurityException e) {
      log.log(1, 50102, e);
		} catch (ClassCastException e) {
      log.log(1, 50102, e);
		}
		log.log(64, 50501); // END
	}
  
	private final static void applyGlobalConfig(FeatureDescriptor fd, PropertyDescriptor pd)
	throws ResmgrException, CacheException {
		Logger log = SystemLogger.getLogger();
		// apply global configuration only once per process.
		log.log(32, 50502); // BEGIN
		if (isGlobalConfigApplied) {
			log.log(96, 50502); // END
			return;
		}
	
		synchronized (getMyClass()) {
			if (isGlobalConfigApplied) {
				log.log(96, 50502); // END
				return;
			}
	
			CacheManager cm = null;
			ResourceManager rm = null;
			String cacheName = null;
			boolean caching = false;
			boolean ifModified = false;
			int fetchPoolSize = 0;
			int fileSize = 0;
			int memorySize = 0;
			int threshold = 0;
			long defaultExpirationTime = 0;
			int maxFileEntryLength = 0;
	
			log.log(16, 50104, fd.toString()); // PROPERTY
	
			VXMLParser.setValidate(fd.getFeature("com.ibm.vxi.intp.dtdvalidate"));
			fd.setSealed("com.ibm.vxi.intp.dtdvalidate", true);
	
			log.log(16, 50104, pd.toString()); // PROPERTY
	
			cacheName = (String) pd.getProperty("com.ibm.vxi.intp.cachename");
	
			cm = new CacheManager();
			rm = new ResourceManager(cm);
	
			pd.setSealed("com.ibm.vxi.intp.cachename", true);
	
			caching = fd.getFeature("com.ibm.vxi.intp.caching");
			if (caching) {
				// CONFIGURATION CACHE MANAGER and RESOURCE MANAGER
				fileSize = ((Integer) pd.getProperty("com.ibm.vxi.intp.fcsize")).intValue();
				memorySize = ((Integer) pd.getProperty("com.ibm.vxi.intp.mcsize")).intValue();
				threshold = ((Integer) pd.getProperty("com.ibm.vxi.intp.fcthold")).intValue();
				maxFileEntryLength = ((Integer) pd.getProperty("com.ibm.vxi.intp.fselen")).intValue();
	
				cm.setFileCachePath(cacheName);
				cm.setFileCacheSize(fileSize);
				cm.setMemoryCacheSize(memorySize);
				cm.setMaxFileEntryLength(maxFileEntryLength);
				cm.setThreshold(threshold);
	
			} else {
				// DISABLE
				cm.setFileCacheSize(0);
				cm.setMemoryCacheSize(0);
			}
	
			ifModified = fd.getFeature("com.ibm.vxi.intp.ifmodified");
			rm.setIfModifiedSinceEnabled(ifModified);
	
			fetchPoolSize = ((Integer) pd.getProperty("com.ibm.vxi.intp.fetchthreads")).intValue();
			rm.setFetchPoolSize(fetchPoolSize);
			
			defaultExpirationTime = ((Long) pd.getProperty("com.ibm.vxi.intp.fetchexpire")).longValue();
			rm.setDefaultExpirationTime(defaultExpirationTime);
	
      rm.setBuiltinURL((String)pd.getProperty("com.ibm.vxi.intp.builtinurl"));
      
			int poolCapacity = ((Integer) pd.getProperty("com.ibm.vxi.intp.ppCapacity")).intValue();
			int preloadCount = ((Integer) pd.getProperty("com.ibm.vxi.intp.ppPreload")).intValue();
			VXMLParserPool.setPoolCapacity(poolCapacity);
			VXMLParserPool.setPreloadCount(preloadCount);
      DOMParserPool.setPoolCapacity(poolCapacity);
	
			fd.setSealed("com.ibm.vxi.intp.caching", true);
			pd.setSealed("com.ibm.vxi.intp.fcsize", true);
			pd.setSealed("com.ibm.vxi.intp.mcsize", true);
			pd.setSealed("com.ibm.vxi.intp.fcthold", true);
			pd.setSealed("com.ibm.vxi.intp.fselen", true);
			fd.setSealed("com.ibm.vxi.intp.ifmodified", true);
			pd.setSealed("com.ibm.vxi.intp.fetchthreads", true);
			pd.setSealed("com.ibm.vxi.intp.fetchexpire", true);
			pd.setSealed("com.ibm.vxi.intp.ppCapacity", true);
			pd.setSealed("com.ibm.vxi.intp.ppPreload", true);
      pd.setSealed("com.ibm.vxi.intp.builtinurl", true);
      
			cm.open();
			rm.open();
	
			// now register ResourceManager
			VoiceBrowserRegistry.addIService(VoiceBrowserRegistry.RESMGR, rm);

      // See if we have audio cache manager to register also.
      try {
        VoiceBrowserRegistry.ServiceEntry se = 
          VoiceBrowserRegistry.getService("aud");
            
        if (se != null) {
          if (se.cacheMgr != null) {
            CacheManagerSPI audcm = null;
            ResourceManager audrm = null;
            
            // create cache manager and resource manager
            audcm = (CacheManagerSPI) Class.forName(se.cacheMgr).newInstance();
            audrm = new ResourceManager(audcm);
            
            // config cache
            if (fileSize > 0) {
              audcm.setFileCachePath(cacheName+"/"+"aud");
              audcm.setFileCacheSize(fileSize);
              audcm.setMemoryCacheSize(memorySize);
              audcm.setMaxFileEntryLength(maxFileEntryLength);         
              audcm.setThreshold(threshold);
            } else {
              // DISABLE CACHE
              audcm.setFileCacheSize(0);
              audcm.setMemoryCacheSize(0);
            }
            
            // config resource manager
            audrm.setIfModifiedSinceEnabled(ifModified);
            audrm.setFetchPoolSize(fetchPoolSize);
            audrm.setDefaultExpirationTime(defaultExpirationTime);
            
            audcm.open();
            audrm.open();
            
            // register resource manager
            VoiceBrowserRegistry.addIService(
				VoiceBrowserRegistry.RESMGR_AUD, audrm);
          }
        }
      } catch (ClassNotFoundException e) {
        log.log(1, "VoiceBrowser::applyGlobalConfig:Audio Cache Not Found:", e);
      } catch (InstantiationException e) {
        log.log(1, "VoiceBrowser::applyGlobalConfig:Audio Cache Creation:", e);
      } catch (IllegalAccessException e) {
        log.log(1, "VoiceBrowser::applyGlobalConfig:Audio Cache Access:", e);
      }
      
			String uri = null;
			uri = (String) pd.getProperty("com.ibm.vxi.intp.sitedoc");
	
			if (uri != null) {
				try {
					VoiceBrowserRegistry.addIService
						("com.ibm.vxi.intp.sitedoc", new URI(uri));
					pd.setSealed("com.ibm.vxi.intp.sitedoc", true);
				} catch (URISyntaxException use) {
					// sitedoc ignored.
          
          log.log(1, "VoiceBrowser::applyGlobalConfig:siteURI:", use);
				}
			}
	
			log.log(96, 50502); // END
			isGlobalConfigApplied = true;
		}
	}

	/**
	 * public method to set interpreter listener for debugging.<br>
	 *
	 * @param bel an object derived from {@link BrowserEventListener}.
	 */
	public final void setBrowserEventsListener(BrowserEventListener bel) throws BrowserStateError {
		synchronized (stateLock) {
			if (bstate != ALLOCATED) {
				throw new BrowserStateError("Browser not ALLOCATED");
			}

			if (istate == PROCESSING) {
				throw new BrowserStateError("Interpreter is running");
			}
		}

		vcontext.evDispatch.setListener(bel);
	}

	static Class voiceBrowserClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// lazily resolved class object, also used as the global configuration lock
	static Class getMyClass() {
		return (voiceBrowserClass == null) ? (voiceBrowserClass = classForName("com.ibm.vxi.intp.VoiceBrowser")) : voiceBrowserClass;
	}

	// dispatch Event
	private final class BEDispatcher implements BrowserEventQueue.Dispatchable {
		public void sendEvent(BrowserEvent ev) {
			BrowserErrorEvent bee = null;
			BrowserStateEvent bse = null;

			switch (ev.getId()) {

				case 502 : // ALLOCATING
					bse = (BrowserStateEvent) ev;
					bsl.browserAllocating(bse);
					break;

				case 501 : // ALLOCATED
					bse = (BrowserStateEvent) ev;
					bsl.browserAllocated(bse);
					break;

				case 504 : // DEALLOCATING
					bse = (BrowserStateEvent) ev;
					bsl.browserDeallocating(bse);
					break;

				case 503 : // DEALLOCATED
					bse = (BrowserStateEvent) ev;
					bsl.browserDeallocated(bse);
					break;

				case 507 : // PROCESSING
					bse = (BrowserStateEvent) ev;
					bsl.browserProcessing(bse);
					break;

				case 505 : // STOPPING
					bse = (BrowserStateEvent) ev;
					bsl.browserStopping(bse);
					break;

				case 506 : // STOPPED
					bse = (BrowserStateEvent) ev;
					bsl.browserStopped(bse);
					break;

				case 508 : // ERROR
					bee = (BrowserErrorEvent) ev;
					bsl.browserError(bee);
					break;

				default :
					break;
			}
		}
	}
}
