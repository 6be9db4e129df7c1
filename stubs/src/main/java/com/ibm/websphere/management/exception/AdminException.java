/*
 * Stand-in for the application server's admin exception (com.ibm.websphere.management.exception).
 */
package com.ibm.websphere.management.exception;

public class AdminException extends Exception {

	public AdminException(String msg) {
		super(msg);
	}

	public AdminException(Throwable cause) {
		super(cause);
	}
}
