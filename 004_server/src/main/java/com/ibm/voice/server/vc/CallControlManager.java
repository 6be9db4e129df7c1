/*
 * Defines the contract between the voice container and a call control implementation. The
 * container calls disconnect or transfer and exchanges media URIs with the implementation. The
 * implementation reports transfer progress and hangups back through the CallListener given to
 * setCallListener, which is the only callback path this interface provides. transfer takes one of
 * the integer TRANSFER_TYPE_* codes. Its outcome is reported as one of the TRANSFER_STATUS_*
 * strings passed to xferComplete, or as a CallNotConnectedError that is either thrown directly or
 * passed to xferFailure.
 */
package com.ibm.voice.server.vc;

import java.net.URI;
import java.util.EventListener;
import java.util.HashMap;

/**
 * The Call Control Manager (CCM) is implemented by a developer of the 
 * voice call container to handle HMP and call control methods during 
 * the call.  
 * The CCM is registered by the voice call container using the 
 * setCallControlManager() method.  
 * In the following methods, the CCM operating on a call controls the state of the call.
 * The primary methods are disconnect and transfer. 
 * @see VContainerI
 */


public interface CallControlManager {

	/**
	 * Callback half of the contract, supplied by the container and invoked by the CCM
	 * implementation. xferFarEndAnswer reports that the far end answered and xferComplete reports
	 * how the call ended. xferFailure carries an error whose getError code says why the transfer
	 * failed. hangup reports that the caller disconnected.
	 */
	public interface CallListener extends EventListener {
		/**
		 * The CCM implementation invokes the xferFarEndAnswer() 
		 * method to notify the voice container that 
		 * an outcall has been answered at the far end.
		 */

		public void xferFarEndAnswer();

		/**
		 * The CCM implementation invokes the xferComplete(String status) 
		 * method when a call is disconnected, finishing call control. 
		 * The status is one of the transfer status values defined below.
		 */

		public void xferComplete(String status);

		/**Once the transfer failed then CCM will notify call control failure to the listener
		 * @param error Represents the error.
		*/
		
		public void xferFailure(CallNotConnectedError error);
		
		/**
		 * A call disconnected event is generated when the caller hangs up.
		 */
		public void hangup();
	}
	/**
	 * Integer codes accepted by transfer's type argument. A type the implementation does not
	 * support is reported with the matching ERROR_UNSUPPORTED_TRANSFER_* code of
	 * CallNotConnectedError.
	 */
	public static final int TRANSFER_TYPE_BLIND = 52;
	public static final int TRANSFER_TYPE_BRIDGE = 53;
	public static final int TRANSFER_TYPE_CONSULTATION = 54;
	/**
	 * Status strings handed to CallListener.xferComplete. Only success denotes a completed
	 * transfer; each of the others names the way the transfer or call ended.
	 */
	public static final String TRANSFER_STATUS_NEAR_END_DISCONNECT = "near_end_disconnect";
	public static final String TRANSFER_STATUS_BUSY = "busy";
	public static final String TRANSFER_STATUS_NETWORK_BUSY = "network_busy";
	public static final String TRANSFER_STATUS_NOANSWER = "noanswer";
	public static final String TRANSFER_STATUS_UNKNOWN = "unknown";
	public static final String TRANSFER_STATUS_MAXTIME_DISCONNECT = "maxtime_disconnect";
	public static final String TRANSFER_STATUS_NETWORK_DISCONNECT = "network_disconnect";
	public static final String TRANSFER_STATUS_FAR_END_DISCONNECT = "far_end_disconnect";
	public static final String TRANSFER_STATUS_SUCCESS = "success";


	/**
	 * Disconnects the call, passing in a parameter / value list parms.
	 * @param parms parameter / value list.
	 * @throws CallNotConnectedError if the call could not be disconnected.
	 */
	public void disconnect(HashMap parms) throws CallNotConnectedError;
	/**
	 * The transfer(String dest, int type, long connectTimeout, long maxTime, String proxyID) method is used for transferring the call. 
	 *  1.  dest: Destination uri
	 *  2.  type: one of the TRANSFER_TYPE_* values
	 *  3.  connect-timeout: milliseconds
	 *  4.  maxcall-timeout: milliseconds
	 * @param dest
	 * @param type
	 * @param connectTimeout
	 * @param maxTime
	 * @param proxyID
	 * @see #TRANSFER_TYPE_BLIND
	 * @see #TRANSFER_TYPE_BRIDGE
	 * @see #TRANSFER_TYPE_CONSULTATION
	 * @throws CallNotConnectedError
	 * 	This indicates any of the following:
	 * 			1. Unknown error encountered while transfering the call.
	 *			2. Transfer failed as  by the far end.
	 *			3. Unsupported type of transfer.
	 *			4. Unauthorized source or destination address found while transfering call.
	 *			5. Transfer failed as due non reachable destination.
	 */
	public void transfer(String dest, int type, long connectTimeout, long maxTime, String proxyID) throws CallNotConnectedError;
	
	/**
	 * Media endpoints of the call: the container supplies its input URI to the implementation and
	 * reads the output URI back from it.
	 */
	public void setMediaInputURI(URI uri);
	public URI getMediaOutputURI();
	public void setCallListener(CallListener cl);
}
