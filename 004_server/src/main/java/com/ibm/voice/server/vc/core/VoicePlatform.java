package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.Grammar;
import com.ibm.vxi.srvc.GrammarException;
import com.ibm.vxi.srvc.GrammarFormatException;
import com.ibm.vxi.srvc.NoResourceError;
import com.ibm.vxi.srvc.ResourceException;
import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.aud.AudFormatException;
import com.ibm.vxi.srvc.aud.AudListener;
import com.ibm.vxi.srvc.tel.CallNotConnectedException;
import com.ibm.vxi.srvc.tel.DisconnectListener;
import com.ibm.vxi.srvc.tel.TransferException;
import com.ibm.vxi.srvc.tel.TransferListener;
import com.ibm.vxi.srvc.tts.TextListener;

import java.io.InputStream;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public interface VoicePlatform {

	/**
	 * Takes input from the user during a telephone call and returns 
	 * any results to the Voice Browser.
	 */
	public void waitForInput();

	/**
	 * Reproduces all the output queued during a telephone call.
	 */
	public void waitForOutput();

	/////////////////////////////////////////////
	////////////////GRAMMAR METHODS//////////////
	/////////////////////////////////////////////

	/**
	 * Adds a new grammar. 
	 *
	 * @param uri URI label for this grammar.
	 * @param mediaType media type of the data.
	 * @param data grammar data to be added.
	 * @param rootRule root rule for the grammar.
	 * @param language language (spoken) to use for the grammar.
     * @param weight grammar weight.
	 * @param bargeinType indicates whether the dialog that received the
	 * event will continue or terminate when the input grammar is matched.
	 * @param protocolProperties contains engine-specific properties for
	 * this grammar.
	 * @param listener accepts the asynchronous result events.
	 * @param grammarScope defines the life of the grammar.
	 * @return <code>Grammar</code> identifier for the loaded grammar. 
	 * @exception ServiceStateError Thrown if this method is called at an unsupported time.
	 * @exception GrammarException Thrown if there is a problem in compiling or loading the grammar.
	 * @exception GrammarFormatException Thrown if the grammar is not properly or correctly formatted.
	 * @exception ResourceException Thrown if the desired resource cannot be allocated.
	 */
	public Grammar addGrammar(String uri,
							  String mediaType,
							  byte[] data,
							  String rootRule,
							  Locale language,
							  float weight,
							  String bargeinType,
							  Map protocolProperties,
							  EventListener listener,
							  int grammarScope,
							  long grammarRank,
							  long grammarActiveTimeout,
							  long flags) 
		throws ServiceStateError, GrammarException, GrammarFormatException,
			   ResourceException;

	/**
	 *  Turns a loaded grammar back on.
	 *
	 *  @param grammar grammar identifier used to enable grammar.
	 *  @exception ServiceStateError Thrown if this method is called at an unsupported time.
	 */
	public void enableGrammar(Grammar grammar) 
		throws ServiceStateError;

	/**
	 *  Turns a loaded grammar off, meaning it will not be considered at recognition.
	 *
	 *  @param grammar Grammar identifier to disable.
	 *  @see #enableGrammar
	 *  @exception ServiceStateError Thrown if this method is called at an unsupported time.
	 */
	public void disableGrammar(Grammar grammar)
		throws ServiceStateError;

	/**
	 *  Deletes the grammar from the pool of active grammars.
	 *
	 *  @param grammar Grammar identifier for grammar to be removed.
	 *  @exception GrammarException Thrown if an error occurs in the removal of the grammar.
	 *  @exception ServiceStateError Thrown if this method is called at an unsupported time.
	 */
	public void removeGrammar(Grammar grammar)
		throws GrammarException, ServiceStateError;

	/**
	 * Activates a speech recognition event for an utterance that matches no active grammar.
	 * @param listener Listener.
	 */
	public void setGlobalRejectionListener(EventListener listener);

	/**
	 * Registers a listener with the interface to activate hangup event listening and processing 
	 * of server telephony disconnects. 
	 * @param listener Listener.
	 * @see #disconnect(HashMap)
	 */
	public void setHangupListener(DisconnectListener listener);

	/**
	 * Disconnects from the telephone.
	 * @param properties HashMap of platform-specific properties used to disconnect.
	 * @see #setHangupListener(DisconnectListener)
	 */
	public void disconnect(HashMap properties);

	/////////////////////////////////////////////
	/////////////// TTS METHODS /////////////////
	/////////////////////////////////////////////

	/**
	 * Queues the text for playing to the caller.  The queuing priority (also
	 * called the "barge-in" level) indicates how this item will interact with
	 * the rest of the queue.
	 * @param language language (spoken) to use for audio output.
	 * @param text text to be spoken.
	 * @param eventListener listener to receive the text events.
	 * @param bargeinType type of queue control used.
	 * @see TextListener
	 */
	public void qTTS(Locale language, 
					 String text, 
					 TextListener eventListener, 
					 short bargeinType);

	/////////////////////////////////////////////
	/////////////// AUD METHODS /////////////////
	/////////////////////////////////////////////

	/**
	 * Queues the URI referenced audio file for playing to the caller.
	 * @param uri URI of the file to be played.
	 * @param eventListener listener to receive the audio event.
	 * @param bargeinType type of queue control used.
	 * @param includedAudio  audio data to be played.
	 * @see AudListener
	 */
	public void qAudio(String uri,
					   AudListener eventListener,
					   short bargeinType,
					   InputStream includedAudio)
		throws NoResourceError;

	/**
	 * Queues the URI referenced audio file for recording from the caller
	 * into the uri.
	 * @param uri URI to store the recorded audio clip.
	 * @param termDigits terminating digits.
	 * @param eventListener listener to receive the audio event.
	 * @param maxsilence maximum length of silence before termination.
	 * @param beep play a beep sound before recording.
	 * @param audiotime maximum time to record.
	 * @exception ServiceException Thrown if an error occurs during recording.
	 * @exception ServiceStateError Thrown if this method is called at an unsupported time. 
	 * @exception AudFormatException Thrown if <code>uri</code> cannot be correctly recorded
	 *            due to a conflict between the <code>uri</code> format and the supported
	 *            format of the AudioRecord resource.
	 * @see #qAudio
	 * @see AudListener
	 */
	public void qRecord(String uri,
						String termDigits,
						AudListener eventListener,
						long maxsilence,
						boolean beep,
						long audiotime)
		throws ServiceStateError, ServiceException, AudFormatException;

	/////////////////////////////////////////////
	/////////////// TEL METHODS /////////////////
	/////////////////////////////////////////////

	/**
	 * Initiates a transfer of the telephone call using one of the following transfer
	 * mechanisms:  bridge, blind, consultation.
	 *
	 * The result is provided through the given listener.
	 *
	 * @param dest Destination of the transfer specified in URI format.
	 * @param type Transfer mechanism, one of <CODE>TRANSFER_TYPE_BRIDGE</CODE>,
	 * <CODE>TRANSFER_TYPE_CONSULTATION</CODE> and <CODE>TRANSFER_TYPE_BLIND</CODE>.
	 * @param timeout Time allowed to connect to the destination.
	 * @param maxtime Maximum time allowed for the transfer.
	 * @param aai Application information passed with the transfer.
	 * @param vxmltl Listener that receives the transfer events.
	 * @exception ServiceStateError Thrown if this method is called at an unsupported time.
	 * @exception TransferException Thrown if a transfer error occurs during transfer processing.
	 * @exception CallNotConnectedException Thrown if the call has terminated.
	 * @see TransferListener
	 */
	public void qTransfer(String dest,
						  int type,
						  long timeout,
						  long maxtime,
						  String aai,
						  TransferListener vxmltl)
		throws ServiceStateError, TransferException,
			   CallNotConnectedException;

	/////////////////////////////////////////////
	/////////////// CTL METHODS /////////////////
	/////////////////////////////////////////////

	/**
	 * Sets a property for the call control resource.
	 * @param name name of the property.
	 * @param properties String representation of the property value.
	 * @exception ServiceException Thrown if an error occurs during property processing.
	 */
	public void setProperty(String name, String properties) 
		throws ServiceException, IllegalArgumentException;

	/**
	 * Gets a call property for the call control service.
	 * @param name name of the property.
	 * @return String value of the requested property.
	 */
	public String getProperty(String name);

	/////////////////////////////////////////////
	/////////////// LOG METHODS /////////////////
	/////////////////////////////////////////////

	public InputStream getRecording(String sessionID)
			throws ServiceStateError, ServiceException;

	/////////////////////////////////////////////
	////////////// SESSION METHODS //////////////
	/////////////////////////////////////////////

	public String getSessionVar(String name) throws CallNotConnectedException;

	public HashMap getSessionVarExt() throws CallNotConnectedException;
	
	
	/////////////////////////////////////////////
	////////////////// CONSTANTS ////////////////
	/////////////////////////////////////////////

	/**
	 * Specifies that the Grammar is voice.
	 */
	public static final int GRAMMAR_MODE_VOICE = 0;
	/**
	 * Specifies that the Grammar is DTMF.
	 */
	public static final int GRAMMAR_MODE_DTMF = 1;
	/**
	 * Specifies the type of transfer as blind.
	 */
	public static final int TRANSFER_TYPE_BLIND = 52;
	/**
	 * Specifies the type of transfer as bridge.
	 */
	public static final int TRANSFER_TYPE_BRIDGE = 53;
	/**
	 * Specifies the type of transfer as consultation.
	 */
	public static final int TRANSFER_TYPE_CONSULTATION = 54;

} // VoicePlatform interface
