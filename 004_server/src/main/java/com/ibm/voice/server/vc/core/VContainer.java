package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.vc.CallControlManager;
import com.ibm.voice.server.vc.CallNotConnectedError;
import com.ibm.voice.server.vc.ContainerStateEvent;
import com.ibm.voice.server.vc.Eventable;
import com.ibm.voice.server.vc.HttpHeaders;
import com.ibm.voice.server.vc.LogEvent;
import com.ibm.voice.server.vc.TurnInputEvent;
import com.ibm.voice.server.vc.TurnOutputEvent;
import com.ibm.voice.server.vc.VContainerEventListener;
import com.ibm.voice.server.vc.VContainerException;
import com.ibm.voice.server.vc.VContainerStateError;
import com.ibm.voice.server.vc.VContainerTypeMismatchException;
import com.ibm.vxi.intp.BrowserException;
import com.ibm.vxi.intp.BrowserProcException;
import com.ibm.vxi.intp.BrowserStateError;
import com.ibm.vxi.intp.FeatureDescriptor;
import com.ibm.vxi.intp.PropertyDescriptor;
import com.ibm.vxi.intp.VoiceBrowser;
import com.ibm.vxi.intp.VoiceBrowserRegistry;
import com.ibm.vxi.srvc.NoResourceError;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.UnsupportedLanguageError;
import com.ibm.vxi.srvc.asr.GrammarEvent;
import com.ibm.vxi.srvc.tel.DTMFEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * This class is the VXI MRCP implementation of the VoiceContainer,
 * a call processing container.
 */

public final class VContainer extends com.ibm.voice.server.vc.core.MRCPPlatform { // MRCP

	static {
		if (!Boolean.getBoolean("com.ibm.voice.server.vc.core.UseVBRinstall")) {
			VoiceBrowserRegistry.ServiceEntry vbr = null;

			// register TTS
			vbr = new VoiceBrowserRegistry.ServiceEntry("tts",
				"com.ibm.voice.server.vc.core.MRCPServiceMgrs$TTSServiceMgr");
			VoiceBrowserRegistry.addService(vbr);
			// register AUD
			vbr = new VoiceBrowserRegistry.ServiceEntry("aud",
				"com.ibm.voice.server.vc.core.MRCPServiceMgrs$AudServiceMgr");
			VoiceBrowserRegistry.addService(vbr);
			// register ASR
			vbr = new VoiceBrowserRegistry.ServiceEntry("asr",
				"com.ibm.voice.server.vc.core.MRCPServiceMgrs$ASRServiceMgr", null, true);
			VoiceBrowserRegistry.addService(vbr);
			// register TEL
			vbr = new VoiceBrowserRegistry.ServiceEntry("tel",
				"com.ibm.voice.server.vc.core.MRCPServiceMgrs$TelServiceMgr", null, true);
			VoiceBrowserRegistry.addService(vbr);
			// register CTRL
			vbr = new VoiceBrowserRegistry.ServiceEntry("ctrl",
				"com.ibm.voice.server.vc.core.MRCPServiceMgrs$CtrlServiceMgr");
			VoiceBrowserRegistry.addService(vbr);
	
			// register LOG
			vbr = new VoiceBrowserRegistry.ServiceEntry("log",
				"com.ibm.voice.server.vc.core.MRCPServiceMgrs$RASLogMgr");
			VoiceBrowserRegistry.addService(vbr);
		}
	}
	private static final String
		// Service Manager names
		SM_TTS = "com.ibm.voice.server.vc.core.MRCPServiceMgrs$TTSServiceMgr",
		SM_AUD = "com.ibm.voice.server.vc.core.MRCPServiceMgrs$AudServiceMgr",
		SM_TEL = "com.ibm.voice.server.vc.core.MRCPServiceMgrs$TelServiceMgr",
		SM_CTL = "com.ibm.voice.server.vc.core.MRCPServiceMgrs$CtrlServiceMgr",
		SM_ASR = "com.ibm.voice.server.vc.core.MRCPServiceMgrs$ASRServiceMgr",
		// Log manager name
		SM_LOG = "com.ibm.voice.server.vc.core.MRCPServiceMgrs$RASLogMgr";

	/**
	 * Constructs a <code>VContainer</code> object with a new voice browser.
	 */
	public VContainer() {
		vb = new VoiceBrowser(null, null);
		sid = null;
	} // c'tor

	/**
	 * Allocates the voice container's resources.  It is expected that 
	 * the voice container is INITIAL prior to this call.  If an Exception
	 * occurs, the voice container remains in the INITIAL state.
	 * 
	 * @exception  VContainerException  Thrown if the voice container cannot allocate resources.
	 */
	public void allocate() throws VContainerException {
		final String methodName = "allocate";
		MRCPContext.TRACER.entry(null, className, methodName);

		synchronized (stateLock) {

			if (cstate == 1L) { // Make sure it does not allocate twice.
				return;
			}

			boolean releasePlatform = false;
			try {
				_allocate();
				releasePlatform = true;
				vb.allocate();
				vb.setSessionInfo(this);
				sessionVars.put("session.com.ibm.wvx.vxml2.site_context", 
					vb.getPropertyDescriptor().getProperty("com.ibm.vxi.intp.sitedoc"));
				releasePlatform = false;
			} 
			catch (BrowserStateError bse) {
				// Re-package the Exception
				throw new VContainerException(
					"VContainer::allocate", bse);
			} 
			catch (BrowserException be) {
				// Re-package the Exception
				throw new VContainerException(
					"VContainer::allocate", be);
			} 
			finally {
				// Release the platform resources if the browser could not be allocated
				if (releasePlatform) {
					try {
						_deallocate();
					} catch (Exception e) {
						MRCPContext.TRACER.trace(null, 16L, className, methodName, "Platform release failed:", e, null);
					}
				}
			}
		}

		// Now that we know allocate has succeeded...
		changeCstate(1L, 501);

		MRCPContext.TRACER.exit(null, className, methodName);
	} // allocate

	/**
	 * Deallocates the voice container's resources.  It is expected that 
	 * the voice container is ALLOCATED prior to this call.  If an Exception
	 * occurs, the voice container remains in the ALLOCATED state.
	 *
	 * @exception  VContainerException  Thrown if the voice container cannot deallocate resources.
	 */
	public void deallocate() throws VContainerException {
		final String methodName = "deallocate";
		MRCPContext.TRACER.entry(null, className, methodName);

		synchronized (stateLock) {
			if (cstate == 64L)  { // Make sure it does not deallocate twice.
				return;
			}

			try {
				vb.deallocate();
				_deallocate();
			} 
			catch (BrowserStateError bse) {
				// Re-package the Exception
				throw new VContainerException("VContainer::deallocate", bse);
			} 
			catch (BrowserException be) {
				// Re-package the Exception
				throw new VContainerException("VContainer::deallocate", be);
			} 
		}

		// Now that we know deallocate has succeeded...
		changeCstate(64L, 503);

		MRCPContext.TRACER.exit(null, className, methodName);
	} // deallocate

	/**
	 * Applies <code>FeatureDescriptor</code> that controls the voice browser's features.
	 *
	 * @param fd <code>FeatureDescriptor</code> that controls the voice browser's service features.
	 * @exception VContainerStateError if called at an unsupported time.
	 */
	public void setFeatureDescriptor(FeatureDescriptor fd)
		throws VContainerStateError 
	{
		vb.setFeatureDescriptor(fd);
	} // setFeatureDescriptor(FeatureDescriptor fd)

	/**
	 * Applies <code>PropertyDescriptor</code> that controls the voice browser's properties.
	 *
	 * @param pd <code>PropertyDescriptor</code> that controls service properties.
	 * @exception VContainerStateError if called at an unsupported time.
	 */
	public void setPropertyDescriptor(PropertyDescriptor pd)
		throws VContainerStateError {
		vb.setPropertyDescriptor(pd);
	} // setPropertyDescriptor(PropertyDescriptor pd)

	/**
	 * Set the values specific to the call into the container for the services.
	 * The session id is taken from the "CC_sessionid" entry.
	 *  
	 * @param pc <code>Map</code> of container configuration values.
	 * @exception <code>VContainerStateError</code> Thrown if this method is called at an unsupported time.
	 */
	public void setContainerProperties(Map pc)
		throws VContainerStateError {
		final String methodName = "setContainerConfiguration";
		MRCPContext.TRACER.entry(null, className, methodName, pc);

		synchronized (stateLock) {
			if (istate != 16L) {
				throw new VContainerStateError("Container is currently processing");
			}
		}

		cntrConfig = pc;
		// The session id is read from the configuration.
		sid = cntrConfig.get("CC_sessionid");

		MRCPContext.TRACER.exit(null, className, methodName);
	} // setContainerProperties

	/**
	 * Not supported; does nothing.
	 */
	public void setFocus(String itemID) {
	} // setFocus(String itemID)

	/**
	 * To generically cancel the voice container.
	 * @param immediate <code>boolean</code> true to do immediate cancel.
	 */
	public void cancel(boolean immediate) {
		final String methodName = "cancel";
		MRCPContext.TRACER.entry(sid, className, methodName);

		if (vb.testState(4L)) {
			isCancelling = true;
			vb.cancel(immediate);
			super.cancel();    // the platform's cancel
		}

		MRCPContext.TRACER.exit(sid, className, methodName);
	} // cancel(boolean immediate)

	/**
	 * Adds a <code>VContainerEventListener</code> to receive container events.
	 */
	public void addEventListener(VContainerEventListener vcel) {
		listeners.add(vcel);
	} // addEventListener

	/**
	 * Removes a <code>VContainerEventListener</code>.
	 */
	public void removeEventListener(VContainerEventListener vcel) {
		listeners.remove(vcel);
	} // removeEventListener

	/**
	 * Set the <code>CallControlManager</code> that provides the telephony
	 * services.
	 */
	public void setCallControlManager(CallControlManager callManager)
		throws VContainerStateError {
		final String methodName = "setCallControlManager";
		MRCPContext.TRACER.entry(sid, className, methodName, callManager);

		synchronized (stateLock) {
			if (istate != 16L) {
				throw new VContainerStateError("Container is currently processing");
			}
		}

		_setCallControlManager(callManager);

		MRCPContext.TRACER.exit(sid, className, methodName);
	} // setCallControlManager

	/**
	 * Sets up the dialog for the container.  This method sets the
	 * document in the browser, adds the session variables and passes the
	 * most recently added event listener to the browser.
	 */
	public void dialogInit(String uri, String mediaType, Map sessV,
		short method) throws VContainerStateError,
		VContainerTypeMismatchException, VContainerException {
		final String methodName = "dialogInit";
		MRCPContext.TRACER.entry(sid, className, methodName, uri);

		synchronized (stateLock) {
			if (cstate != 1L) { 
				throw new VContainerStateError("Container not ALLOCATED");
			}
			if (istate != 16L) {
				throw new VContainerStateError("Container is currently processing");
			}
		}

		if (sessV == null) {
			throw new VContainerException("missing session variables");
		}
		vb.setDocument(uri);
		sessionVars.putAll(sessV);
		exitValue = null;

		// If a listener has been set on the container, pass the last one down to the browser
		if ( ! listeners.isEmpty() ) {
			vb.setBrowserEventsListener((VContainerEventListener) listeners.get(listeners.size() - 1));
		}
		MRCPContext.TRACER.exit(sid, className, methodName);
	} // dialogInit(String uri, String mediaType, Map sessV, short method)

	public void dialogInit(String uri, InputStream is, HttpHeaders httpH, Map cookies)
		throws VContainerStateError, VContainerException {
		synchronized (stateLock) {
			if (cstate != 1L) { 
				throw new VContainerStateError("Container not ALLOCATED");
			}
			if (istate != 16L) {
				throw new VContainerStateError("Container is currently processing");
			}
		}
	} // dialogInit(String uri, InputStream is, HttpHeaders httpH, Map cookies)

	/**
	 * Runs the voice browser.
	 */
	public Map dialogRun() throws VContainerStateError,	VContainerException {
		final String methodName = "dialogRun";
		MRCPContext.TRACER.entry(sid, className, methodName, vb.getDocument());

		synchronized (stateLock) {
			if (cstate != 1L)  { 
				throw new VContainerStateError("Container not ALLOCATED");
			}
			if (istate != 16L) {
				throw new VContainerStateError("Container is currently processing");
			}
		}

		MRCPContext.TRACER.trace(sid, 16L, className, methodName, "Descriptors:", 
			vb.getPropertyDescriptor(), vb.getFeatureDescriptor());

		if (cntrConfig == null) {
			throw new VContainerException("Missing configuration information");
		}

		try {
			MRCPServiceMgrs.RASLogMgr.registerSession((String)sid, this);

			changeIstate(4L, 507); 
			vb.run();
			changeIstate(16L, 506);	
		} 
		catch (BrowserProcException bpe) {
			// Cancellations are to be ignored.
			if (!isCancelling) {
				throw new VContainerException("VContainer::dialogRun", bpe);
			}
		} 
		catch (BrowserStateError bse) {
			// Cancellations are to be ignored.
			if (!isCancelling) {
				throw new VContainerException("VContainer::dialogRun", bse);
			}
		} 
		finally {
			// Reset the platform services after every run
			_reset();

			isCancelling = false;
			// Ensure container state is back to initial on exception or completion
			if (istate != 16L) {
				changeIstate(16L, 506);
			}

			MRCPServiceMgrs.RASLogMgr.deregisterSession((String)sid);
		}

		MRCPContext.TRACER.exit(sid, className, methodName, exitValue);
		return exitValue;
	} // dialogRun

	/**
	 * Get the current state of the VoiceContainer.
	 * @return the <code>long</code> state of the container.
	 */
	public final long getState() {
		return (cstate | istate);
	} // getState

	/**
	 * Test the current state of the container instance.
	 * The <code>INVALIDS</code> are not accepted as parameters.
	 * 
	 * @param state <code>long</code> flagged state to be tested.
	 * @return <code>true</code> if the given state is true.
	 *         <code>false</code> if the given state is false.
	 * @throws <code>IllegalArgumentException</code> 
	 *         if a state that cannot be reached is given. 
	 */
	public final boolean testState(long state)
		throws IllegalArgumentException {
		// Check for illegal combos
		for (int i = 0; i < INVALIDS.length; i++) {
			if ( (state & INVALIDS[i]) == INVALIDS[i] ) {
				throw new IllegalArgumentException("Unreachable State");
			}
		}

		// State has been vetted, is it the current state?
		if ((state & getState()) == state) {
			return true;
		} else {
			return false;
		}
	} // testState

	/**
	 * Wait for a specified state before continuing.
	 * @param state <code>long</code> flag indicating the state to wait for.
	 * @throws <code>InterruptedException</code> when the waiting thread is interrupted.
	 * @throws <code>IllegalArgumentException</code> when state does not describe a possible combination.
	 */
	public final void waitState(long state) 
		throws InterruptedException, IllegalArgumentException {
		synchronized (stateLock) {
			while (! testState(state)) {
				stateLock.wait();
			}
		}
	} // waitState

	public void hangup() {
		final String methodName = "hangup";
		MRCPContext.TRACER.entry(sid, className, methodName);

		if (vb.testState(4L)) {
			super.hangup();
		}

		MRCPContext.TRACER.exit(sid, className, methodName);
	} // hangup

	public void xferFarEndAnswer() {
		final String methodName = "xferFarEndAnswer";
		MRCPContext.TRACER.entry(sid, className, methodName);

		if (vb.testState(4L)) {
			super.xferFarEndAnswer();
		}

		MRCPContext.TRACER.exit(sid, className, methodName);
	}

	public void xferComplete(String outcome) {
		final String methodName = "xferComplete";
		MRCPContext.TRACER.entry(sid, className, methodName);

		if (vb.testState(4L)) {
			super.xferComplete(outcome);
		}

		MRCPContext.TRACER.exit(sid, className, methodName);
	}

	public void xferFailure(CallNotConnectedError cnce) {
		final String methodName = "xferFailure";
		MRCPContext.TRACER.entry(sid, className, methodName);

		if (vb.testState(4L)) {
			super.xferFailure(cnce);
		}

		MRCPContext.TRACER.exit(sid, className, methodName);
	}

	// For LogEvents
	protected void waitForOutput(OutputListener wfol)
		throws ServiceStateError, UnsupportedLanguageError, NoResourceError {
// START LogEvent
		final String methodName = "waitForOutput";
		MRCPContext.TRACER.entry(sid, className, methodName);

		// If in debug mode, generate an event
		if (vb.getFeatureDescriptor().getFeature("com.ibm.vxi.intp.debugmode")) {
			OutputQueue oq = oqControl.getQueue();
			int size = oq.size();
			ArrayList list = new ArrayList(size);

			// Look for the text buffer content
			Output o = null;
			for (int i = 0; i < size; i++) {
				o = oq.get(i);
				if (o.getType() == 16) { // audio output
					list.add(((AudioOutput) o).uri);                
				} else { 
					list.add(o.data);
				}
				if (o.joined != null) {
					for (int j = 0; j < o.joined.length; j++) {
						list.add(o.joined[j].data);
					}
				}
			}

			sendEvent(new TurnOutputEvent(list));
			super.waitForOutput(wfol); 

		} else {
			// Proceed as always
			super.waitForOutput(wfol); 
		}
// END LogEvent
		MRCPContext.TRACER.exit(sid, className, methodName);
	}

	// For LogEvents
	public void waitForInput()
		throws ServiceStateError, UnsupportedLanguageError, NoResourceError {

// START LogEvent
		final String methodName = "waitForInput";
		MRCPContext.TRACER.entry(sid, className, methodName);

		super.waitForInput();

		// If in debug mode, generate an event
		if (vb.getFeatureDescriptor().getFeature("com.ibm.vxi.intp.debugmode")) {

			int size = grammarStack.size();
			ArrayList activeGrams = new ArrayList(size);
			ArrayList results = null;
			GrammarKey gk = null;
			String VOICE = "voice", DTMF = "dtmf";
			boolean isAccepted = false;

			// Capture activeGrammars
			for (int i = size - 1; i > -1; i--) {
				gk = (GrammarKey) grammarStack.get(i);
				if (gk.isActive) {
					activeGrams.add(gk.uri);
				}
			}

			// Capture input stuff
			if (recoCompAgnt[0] == null) { 
				return; 
			}
			// Can be GrammarEvent or DTMF Event.
			Class recoClass = recoCompAgnt[0].getClass();
			if (recoClass == GrammarEvent.class) {
				GrammarEvent ge = (GrammarEvent)recoCompAgnt[0];
				String[] input = (String[])null,
						 seman = (String[])null;
				float[] confi = (float[])null;
				switch (ge.getId()) {
					case 1: // accepted
						input = ge.getUtterance();
						seman = ge.getSIScript();
						confi = ge.getConfidenceLevel();
						isAccepted = true;
						results = new ArrayList(input.length);
						for (int i = 0; i < input.length; i++) {
							results.add(new String[] {input[i], VOICE, seman[i], 
								Float.toString(confi[i])});
						}
						break;
					case 2: // rejected
						if (ge.getUtterance() != null) {
							input = ge.getUtterance();
							seman = ge.getSIScript();
							confi = ge.getConfidenceLevel();
							results = new ArrayList(input.length);
							for (int i = 0; i < input.length; i++) {
								results.add(new String[] {input[i], VOICE, seman[i], 
									Float.toString(confi[i])});
							}
						} else {
							results = new ArrayList(0);
						}
						break;
					case 3:
					case 4:
						results = null;
						break;
					default:
						break;
				}
			} else if (recoClass == DTMFEvent.class) {

				DTMFEvent de = (DTMFEvent)recoCompAgnt[0];
				switch (de.getId()) {
					case 1: // accepted
						isAccepted = true;
						results = new ArrayList(1);
						results.add(new String[] {de.getKeyTones(), DTMF, de.getSIScript(), "1.0"});
						break;
					case 2:
					case 3:
						results = null;
						break;
					default:
						break;
				}
			}
			sendEvent(new TurnInputEvent(activeGrams, results, isAccepted));
		}
// END LogEvent

		MRCPContext.TRACER.exit(sid, className, methodName);
	} // waitForInput

	public String toString() {
		StringBuffer sb = new StringBuffer("[VContainer [");
		sb.append("(state=").append(getState()).append(") ");
		sb.append("(vb=").append(vb.toString()).append(") ");
		sb.append("(sid=").append(this.sid).append(") ");
		sb.append("]");
		return sb.toString();
	} // toString

	void sendVXMLLogEvent(String msg) {
		if (vb.getFeatureDescriptor().getFeature("com.ibm.vxi.intp.debugmode")) {
			sendEvent(new LogEvent(msg));
		}
	} // sendVXMLLogEvent(String msg)

	private final void changeCstate(long newState, int event) {
		long oldstate = getState();
		ContainerStateEvent cse = null;
		synchronized (stateLock) {
			cstate = newState;
			stateLock.notifyAll();
		}
		cse = new ContainerStateEvent(this, event, oldstate, getState(), null);
		sendEvent(cse);
	} // changeCstate

	private final void changeIstate(long newState, int event) {
		long oldstate = getState();
		ContainerStateEvent cse = null;
		synchronized (stateLock) {
			istate = newState;
			stateLock.notifyAll();
		}
		cse = new ContainerStateEvent(this, event, oldstate, getState(), null);
		sendEvent(cse);
	} // changeIstate

	/* 
	 * Sends off the events
	 */
	private final void sendEvent(Eventable eo) {
		VContainerEventListener vel = null;

		for (int i = 0; i < listeners.size(); i++) {
			vel = (VContainerEventListener) listeners.get(i);
			switch (eo.getId()) {
				case 601: // input
					vel.input((TurnInputEvent)eo);
					break;
				case 701: // output
					vel.output((TurnOutputEvent)eo);
					break;
				case 501: // container allocated
					vel.containerAllocated((ContainerStateEvent)eo);
					break;
				case 503: // container deallocated
					vel.containerDeallocated((ContainerStateEvent)eo);
					break;
				case 511: // container error
					vel.containerError((ContainerStateEvent)eo);
					break;
				case 507: // container processing
					vel.containerProcessing((ContainerStateEvent)eo);
					break;
				case 506: // container stopped
					vel.containerStopped((ContainerStateEvent)eo);
					break;
				case 801: // log
					vel.log((LogEvent)eo);
					break;
			}
		}
	} // sendEvent(Eventable eo)

	// Combinations of mutually exclusive state flags
	private static final long[] INVALIDS = {
		65L,
		20L,
		68L,
	};

	/////////////////////////////////////////////
	//////////////// PRIVATE ////////////////////
	/////////////////////////////////////////////

	private VoiceBrowser vb;

	private long cstate = 64L; 
	private long istate = 16L;

	// The monitor for state and transitions
	private Object stateLock = new Object();

	// The event listeners
	private ArrayList listeners = new ArrayList(2);

	// Cancel flag : 
	// if true, that means the exception thrown 
	// by the VB is because of "cancellation"
	private boolean isCancelling = false;

	private final static String className = "VContainer";

} // VContainer class
