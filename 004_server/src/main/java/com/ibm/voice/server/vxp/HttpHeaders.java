/*
 * Adapts a raw header map to the vc HttpHeaders interface by looking up header names.
 */
package com.ibm.voice.server.vxp;

class HttpHeaders implements com.ibm.voice.server.vc.HttpHeaders {
	private java.util.Map httpHeaders;
	
	HttpHeaders(java.util.Map httpHeaders) {
		this.httpHeaders = httpHeaders;
	}
	
	/**
	 * Returns null when no map was given or the name is absent. Values are cast to String, so a
	 * non-string entry throws ClassCastException.
	 */
	public String get(String httpHeaderName) {
		if (httpHeaders != null) return (String) httpHeaders.get(httpHeaderName);
		return null;
	}

}
