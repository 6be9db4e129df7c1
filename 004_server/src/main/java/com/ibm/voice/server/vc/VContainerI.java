/*
 * Abstract face of a voice container: subclasses drive one VoiceXML interpreter through its
 * states, and static methods create the concrete VContainer and manage the environment. The state
 * constants are distinct single bits (1, 4, 16 and 64), so getState can report them as a bitmap
 * and testState or waitState can take several of them ORed together. For example,
 * testState(STOPPED | DEALLOCATED) passes 80 and tests for either state. dialogInit either names a
 * document by base and URI, fetched with METHOD_GET or METHOD_POST, or takes the content as a
 * stream with its headers; dialogRun returns the terminating parameters.
 */
package com.ibm.voice.server.vc;

import com.ibm.voice.server.vc.core.VContainer;
import com.ibm.vxi.intp.FeatureDescriptor;
import com.ibm.vxi.intp.PropertyDescriptor;

import java.io.InputStream;
import java.util.Map;

/**
 * VContainerI has the state transition methods of a voice container.
 * By invoking these methods, a voice call container directly controls the state of the voice application.
 * The following methods implement the key dialog functions that move the voice application 
 * through its main processing states. 
 * The main states are ALLOCATED, PROCESSING, STOPPED, and DEALLOCATED.
 * @see VContainer
 * @see VContainerEventListener   
 */
public abstract class VContainerI {
	
	/**
     * ALLOCATED state
     */
    public static final long ALLOCATED = 1L;
	/**
     * PROCESSING state
     */
	public static final long PROCESSING = 4L; //RUN
	/**
     * STOPPED state
     */
	public static final long STOPPED = 16L; //DONE
	/**
     * DEALLOCATED state
     */	
	public static final long DEALLOCATED = 64L;
    
    /**
     * GET method
     */
    public static final short METHOD_GET = 0;

	/**
     * POST method
     */
    public static final short METHOD_POST = 1;

    /**
     * Name of the parameter carrying the call session id.
     */
    public static final String CC_SESSION_ID = "CC_sessionid";

	/**
	 * Protected, so only subclasses and classes in this package can construct an instance
	 * directly. Other callers obtain one through createVoiceContainer. The configuration setters
	 * and setCallControlManager declare VContainerStateError, which is unchecked, while the dialog
	 * methods also declare the checked VContainerException.
	 */
	protected VContainerI() {
	}
	
	/**
     * Allocates the VXML interpreter.
     * 
     * @throws VContainerException VXML exception is thrown during allocate
     * invoke.
 	 */
	public abstract void allocate() throws VContainerException;
	
    /**
     * Deallocates the VXML interpreter.
     * 
     * @throws VContainerException VXML exception is thrown during deallocate 
     * invoke.
 	 */
	public abstract void deallocate() throws VContainerException;
	
	/**
     * Sets the feature descriptor.
  	 * @param fd feature descriptor.
 	 */
	public abstract void setFeatureDescriptor(FeatureDescriptor fd)
			throws VContainerStateError;
	/**
     * Sets the property descriptor.
 	 * @param pd property descriptor.
     */
	public abstract void setPropertyDescriptor(PropertyDescriptor pd)
			throws VContainerStateError;
	/**
     * Sets the container properties.
 	 * @param props map of properties.
     */
	public abstract void setContainerProperties(Map props)
			throws VContainerStateError;
	
	/**
   * Set the initial form or menu to be used for further processing. 
   * @param focusId represents focus identifier. 
   */
  public abstract void setFocus(String focusId);
	
  /**
	 * Interrupt all activity within the interpreter. 
	 * @param dropBargein if dropBargein is true any buffered 
	 * audio/internal events from user interaction are cleared out.
	 */
	public abstract void cancel(boolean dropBargein);

    /**
     * Registers the specified listener to receive event messages.
     * @param vcsListener an application level listener.
     */
	public abstract void addEventListener(VContainerEventListener vcsListener);


	/**
	 * Removes the specified listener from receiving event messages. 
     * @param vcsListener 
	 */
	public abstract void removeEventListener(VContainerEventListener vcsListener);
    /**
    * Sets the CallControlManager.
    * @param ccm 
    * @throws VContainerStateError
     */
    public abstract void setCallControlManager(CallControlManager ccm) throws VContainerStateError; 
    /** Starts the initial execution of a VoiceXML application.
     * @param baseUri This is a String   that identifies the base URI of the URI present in uri parameter.
     * @param uri This is a String, including the URI scheme, for the application to be invoked.
     * @param params Collection of name-value parameters.
     * @param method Method of fetching the document from application server.
     * @throws VContainerException on general errors.
     */
    abstract public void dialogInit(String baseUri, String uri, Map params, short method) 
            throws VContainerStateError, VContainerTypeMismatchException,
            VContainerException;
    /**
     * Starts the initial execution of a VoiceXML application specified by a stream.
	 * @param baseUri This is a String that identifies the base URI of the content.    
     * @param content Stream object with the application to be invoked.
	 * @param headers HTTP headers of the content.
     * @param params Collection of name-value parameters.
	 * @throws VContainerException on general errors.
     */
    abstract public void dialogInit(String baseUri, InputStream content, HttpHeaders headers, Map params) 
            throws VContainerStateError, VContainerException;
    
	/**
     * @return Terminating collection of name-value parameters on execution of the current application. 
     * @throws VContainerStateError if the container is in an invalid state.
     * @throws VContainerException on general errors.
     */
   abstract public Map dialogRun() throws VContainerStateError, VContainerException;
	
	/**
     * @return The state of the Interpreter as a bitmap.
     */
   abstract public long getState();

    /** Waits for a particular state to be entered. The state is specified as a bitmask. 
     * @param state This parameter specifies the state to wait for.
     * @throws InterruptedException If the thread is interrupted while waiting. 
	 * @throws IllegalArgumentException Bad args.
     */
   
	abstract public void waitState(long state) throws InterruptedException, IllegalArgumentException;
    
    /**
     * Test whether the Interpreter has entered any of the given states. 
     * @param state This parameter specifies the state to be tested.
     * @return boolean true and false based on state argument.
     * @throws IllegalArgumentException Bad args.
     */
    abstract public boolean testState(long state) throws IllegalArgumentException; 
	
	/**
	 * This static method returns a VoiceContainer instance.
     * 
     * @return VoiceContainer instance
	 */
	public static final VContainerI createVoiceContainer(){
		// Each call constructs a new VContainer instead of reusing one. The result is typed as
		// VContainerI, so callers see only the abstract state methods.
		return  new VContainer();
	}
	
	/**
	 * Initializes the container environment.
	 */
	public static final void init(){
		// Static and delegating to VContainer.initEnv, so it acts on the environment as a whole
		// rather than on any single container instance.
		VContainer.initEnv();
	}
	
	/**
	 * Destroys the container environment.
	 */
	public static final void destroy(){
		// Counterpart of init, delegating to VContainer.destroyEnv. Like init, it acts on no
		// particular instance.
		VContainer.destroyEnv();
	}

}
