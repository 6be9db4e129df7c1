/*
 * Checked exception that may hold another exception, exposed by getWrappedException.
 */
package com.ibm.voice.server.vc.nlsml;

public class NLSMLException extends Exception {
	
	 private Exception wrapped;
	 NLSMLException(String msg, Exception e) { super(msg); wrapped = e;}
	 NLSMLException(String msg) { super(msg); wrapped = null;}
	 NLSMLException(Exception e) { wrapped = e;}
	 
	 public Exception getWrappedException() {
		return wrapped;
	 }

	 public String toString()  {
		// Wrapped text follows directly, with no separator; nothing is appended when none is held.
		return super.toString() + 
		(wrapped == null ? "" : wrapped.toString());
	 }

}
