/*
 * Holds the parameters of one call transfer: destination, type, timeouts, application information
 * and listener. Optional transfer audio can be attached afterwards with setTransferAudio. A result
 * is stored later, either as a String outcome or as a TransferException built from a connection
 * error. getSuccess turns that result into a status code, 0 for success and 1 for anything else.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.voice.server.vc.CallNotConnectedError;
import com.ibm.vxi.srvc.tel.TransferException;
import com.ibm.vxi.srvc.tel.TransferListener;

import java.io.InputStream;

final class TransferRequest {

	String dest;       // destination for transfer
	int type;          // type of the transfer
	long timeout;      // timeout value of the transfer
	long maxtime;
	String aai;        // associated with the transfer 
	TransferListener vxmltl;   // associated listener
	String xferAudioURI;   // optional audio
	InputStream xferAudioIS;
	Object result;

	TransferRequest(String dest, int type, long timeout, long maxtime, 
					String aai, TransferListener vxmltl) {
		this.dest = dest;
		this.type = type;
		this.timeout = timeout;
		this.maxtime = maxtime;
		this.aai = aai;
		this.vxmltl = vxmltl;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("[TransferRequest ");
		String _type = null;
		// Any type other than bridge (53) or consultation (54) is printed as "blind", so an
		// unknown value such as 99 also shows as blind.
		if (type == VoicePlatform.TRANSFER_TYPE_BRIDGE) {
			_type = "bridge";
		} else if (type == VoicePlatform.TRANSFER_TYPE_CONSULTATION) {
			_type = "consultation";
		} else {
			_type = "blind";
		}
		sb.append("(dest=").append(dest).append(") ");
		sb.append("(type=").append(_type).append(") ");
		sb.append("(timeout=").append(timeout).append(") ");
		sb.append("(maxtime=").append(maxtime).append(") ");
		sb.append("(aai=").append(aai).append(") ");
		sb.append("(xferAudioURI=").append(xferAudioURI).append(") ");
		sb.append("(xferAudioIS=").append(xferAudioIS).append(")] "); 
		return sb.toString();
	}

	void setTransferAudio(String uri, InputStream is) {
		xferAudioURI = uri; 
		xferAudioIS = is;
	}

	void setTransferResult(CallNotConnectedError result) {
		// Copies the message and error code into a TransferException, so getSuccess reports this
		// case as failure (1).
		this.result = new TransferException(result.getMessage(), result.getError());
	}

	void setTransferResult(String result) {
		this.result = result;
	}

	/**
	 * A result must be set before this call, because getClass on a null result throws a
	 * NullPointerException.
	 */
	int getSuccess() {
		// Only a String result of "success" counts as a successful transfer
		Class resultClass = result.getClass();
		// Looks up the String class on the first call and reuses the cached value on later calls.
		Class cls = stringClass;
		if (cls == null) {
			try {
				cls = Class.forName("java.lang.String");
			}  
			catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			stringClass = cls;
		}
		if (resultClass == cls && result.equals("success"))
			return 0;   // success
		else 
			return 1;   // failure
	}

	/**
	 * Filled in by getSuccess on its first call and shared by all instances.
	 */
	private static Class stringClass;
}
