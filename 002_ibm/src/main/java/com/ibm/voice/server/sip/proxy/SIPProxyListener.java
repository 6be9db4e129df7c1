package com.ibm.voice.server.sip.proxy;

import java.util.EventListener;

/**
  * Each SIPProxyListener is notified of processed events.
  */
public interface SIPProxyListener extends EventListener {
	/**
	 * Called when the WVX indicates the page being viewed. This method should
	 * supply the WVX toolkit synthesis application with an HTTP URI that can be
	 * used to fetch the document represented by the given identifier.
	 * @param documentIdentifier the identifier of the active XHTML page
	 * @return an HTTP URI that can be used to access the given document, or
	 * <b>null</b> if the document is no longer available. 
	 */
	public String getDocumentURI(String documentIdentifier);

	/**
	 * Called when the WVX indicates the desired mode of recognition and
	 * synthesis.
	 * @return either "speech" or "DTMF" depending on the selected mode.
	 */
	public String getToolkitMode(String sessionId);
	
	/**
	 * Called when an INFO request is received from the toolkit Voice Client
	 */
	public void infoReceived(byte[] body, String sessionId);

	/**
	 * Called when the WVX toolkit phone application connects
	 */
	public void connecting(String sessionId);
	
	/**
	 * Called when the WVX toolkit phone application connects
	 */
	public void connected(String sessionId);

	/**
	 * Called when the WVX Toolkit phone application changes URI but not mode.
	 * This tells the receiving application to fetch the new document so the
	 * URI returned in getDocumentURI is valid.
	 */
	public void mediaChanged(String sessionId);

	/**
	 * Called when the WVX toolkit phone application disconnects
	 */
	public void disconnecting(String sessionId);
	
	/**
	 * Called when the WVX toolkit phone application disconnects
	 */
	public void disconnected(String sessionId);

}
