package com.ibm.voice.server.vc;

/**
 * An implementation of the VContainerEventListener is used to notify 
 * the application regarding the state transition of the dialog. 
 * It also implements the ApplicationEventListener methods.
 */

public interface VContainerEventListener extends ApplicationEventListener {
	/**
	 * The event with container error is delivered to the application using this method.
	 * @param cse represents the container state event.
	 */
    public void containerError(ContainerStateEvent cse);
    
    /**
	 * The event that container is deallocated is delivered to the application using this method.
	 * @param cse represents the container state event.
	 */
    public void containerDeallocated(ContainerStateEvent cse);
    
    /**
	 * The event that container is allocated is delivered to the application using this method.
	 * @param cse represents the container state event.
	 */
    public void containerAllocated(ContainerStateEvent cse);
    
    /**
	 * The event related to processing in container is delivered to the application using this method.
	 * @param cse represents the container state event.
	 */
    public void containerProcessing(ContainerStateEvent cse);

    /**
	 * The event with container getting stopped is delivered to the application using this method.
	 * @param cse represents the container state event.
	 */
    public void containerStopped(ContainerStateEvent cse);
}
