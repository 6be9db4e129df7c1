/*
 * Adapts the TelService interface to MRCPPlatform for one locale. Disconnect, transfer, session
 * variables, listeners and per-grammar enabling are passed straight to the platform. connect
 * reports success at once, and several methods have empty bodies. Loading a grammar needs a
 * recognizer, so addGrammar creates one through createRecognizer on its first call and records
 * this in isRecognizerCreated.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.Grammar;
import com.ibm.vxi.srvc.GrammarException;
import com.ibm.vxi.srvc.GrammarFormatException;
import com.ibm.vxi.srvc.ResourceException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.ServiceUnavailableException;
import com.ibm.vxi.srvc.UnsupportedLanguageError;
import com.ibm.vxi.srvc.tel.CallNotConnectedException;
import com.ibm.vxi.srvc.tel.DisconnectListener;
import com.ibm.vxi.srvc.tel.TelService;
import com.ibm.vxi.srvc.tel.TransferException;
import com.ibm.vxi.srvc.tel.TransferListener;

import java.io.UnsupportedEncodingException;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/*
 *<code>TelServiceImpl</code> implements the
 * <code>TelService<code> interface.
 *
 */

final class TelServiceImpl
	extends BaseService 
	implements TelService {

	// ------ Public Methods ---------------------------------------------
	// ---- TelService Interface ---------------------------------------------

	/*
	 * TelService to connect back to the caller. Since the MRCPPlatform
	 * is already conected to the caller, this call does nothing
	 */

	public boolean connect(long timeout)
		throws ServiceStateError, InterruptedException {
		// The timeout is ignored and true is returned immediately.
		return true;
	}

	/*
	 * TelService to disconnect from the caller.
	 */

	public void disconnect(HashMap persistentdata)
		throws ServiceStateError {
		mrcpPlat.disconnect(persistentdata);
	}

	public void setDisconnectListener(DisconnectListener disconnectListener) {
		mrcpPlat.setHangupListener(disconnectListener);
	}

	public void transfer(String calledNumber,
			     int protocol,
			     long connectTimerMs,
			     long maxDurationMs,
			     String aai,
			     TransferListener transferListener)
		throws ServiceStateError, TransferException, CallNotConnectedException {

		// All transfer parameters, including aai and the listener, are passed on unchanged.
		mrcpPlat.qTransfer(calledNumber, protocol, connectTimerMs, maxDurationMs, aai, transferListener);
	}

	/*
	 * TODO: not supported 
	 */

	public void stopTransfer() 
		throws ServiceStateError {
		throw new ServiceStateError("transfer not supported");
	}

	/*
	 * TODO: not supported 
	 */

	public String getMediaInputStreamURI() 
		throws CallNotConnectedException {
		return null;
	}

	/*
	 * TODO: not supported 
	 */

	public String getMediaOutputStreamURI() 
		throws CallNotConnectedException {
		return null;
	}

	public String getSessionVar(String var) 
		throws CallNotConnectedException {
		// Looks up one variable through the platform; getSessionVarExt returns whatever map the
		// platform supplies.
		return mrcpPlat.getSessionVar(var);
	}

	public HashMap getSessionVarExt() 
		throws CallNotConnectedException {
		return mrcpPlat.getSessionVarExt();
	}

	/**
	 * Does nothing.
	 */
	public void startListening() 
		throws ServiceStateError {
	}

	/**
	 * Does nothing.
	 */
	public void stopListening() 
		throws ServiceStateError {
	}

	/**
	 * Sets the listener for global rejection events.
	 */
	public void setGlobalRejectListener(EventListener eventListener) {
		mrcpPlat.setGlobalRejectionListener(eventListener);
	}

	public Grammar addGrammar(String base, String uri, String inline, float weight, String type, Hashtable resourceInfo, EventListener eventlistener, String parms, long maxAge, long maxStale, long fetchTimeout)
		throws ServiceStateError, GrammarException, GrammarFormatException, ResourceException  {

	// Both stay null when inline is null, so a grammar given only by uri reaches the platform with
	// no bytes and no charset.
	byte[] grammar = null;
	String charset = null;

		// The recognizer is created lazily on the first addGrammar call. A failure surfaces as
		// ServiceStateError and leaves the flag false, so the next call tries again.
		if (isRecognizerCreated != true) {
			createRecognizer();
		}

		if (inline != null) {
			try {
				// Uses the configured charset, UTF-8 by default, so the bytes match the charset
				// name handed to the platform.
				charset = Settings.get("com.ibm.voice.server.vc.charset");
				grammar = inline.getBytes(charset);
			} catch (UnsupportedEncodingException uee) {
				// An unknown charset name is reported as a ResourceException that carries the name
				// and the cause.
				throw new ResourceException("Unable to convert inline to:" + charset, uee);
			}
		}

		// resourceInfo and parms are not forwarded; the call passes null and the constant 1
		// instead. Weight, type and the fetch limits pass through unchanged.
		return mrcpPlat.addGrammar(base, uri, grammar, charset, locale, weight, type, null, eventlistener, 1, maxAge, maxStale, fetchTimeout);
	}

	public void removeGrammar(Grammar grammar)
		throws GrammarException, ServiceStateError {
		mrcpPlat.removeGrammar(grammar);
	}

	/**
	 * commitChanges, enableGrammars and disableGrammars have empty bodies. Per-grammar enabling
	 * goes through enableGrammar and disableGrammar.
	 */
	public void commitChanges()
		throws GrammarException, ServiceStateError, UnsupportedLanguageError {
	}

	public void enableGrammars()
		throws ServiceStateError {
	}

	public void disableGrammars()
		throws ServiceStateError {
	}

	public void enableGrammar(Grammar grammar)
		throws ServiceStateError {
		mrcpPlat.enableGrammar(grammar);
	}

	public void disableGrammar(Grammar grammar)
		throws ServiceStateError {
		mrcpPlat.disableGrammar(grammar);
	}


	// ------ Protected Methods ------------------------------------------
	protected TelServiceImpl(MRCPPlatform pf, Locale locale) {
		// No recognizer is created here; addGrammar creates one when it is first needed.
		super(pf, locale);
	}

	private void createRecognizer()
		throws ServiceStateError {
		try {
			mrcpPlat.createRecognizer(locale);
			isRecognizerCreated = true;
		} catch (ServiceUnavailableException el) {
			// Only the message is kept; the platform exception is not attached as the cause.
			throw new ServiceStateError(el.getMessage());
		}
	}

	private boolean isRecognizerCreated = false;
}
