package com.ibm.vxi.media.rtp;

import com.ibm.voicetools.engines.mrcp.ui.MRCPPreferencePage;
import com.ibm.voicetools.sipclient.SipclientPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Manages sending and receiving of RTP packets and the audio data contained 
 * therein.
 *
 */
public class RTPMediaModel {
	
	// RTP media configuration settings
	private int localPort = 0;
	private String remoteHost = null;
	private int remotePort = 0;
	private String promptMessage = null;
	private int rtpPacketSize = 0;	 // bytes
	private static int RTP_PACKET_HEADER_LEN = 12;	// bytes ... standard size of RTP packet header
	private boolean DEBUG = false;
	private int microphoneBufferSize = 0;
	
	private int REINVITE_PAYLOAD = 0;
	
	private boolean isTalking = false; // determine if capture audio from microphone
	private boolean isPlaying = false; // determine if sending audio from file player
	
	private RTPMediaReceiver	receiver = null;
	private RTPMediaSender 		sender = null;
	
	// microphone and file player generate audio data
	private RTPMediaMicrophone 	microphone = null;
	private RTPMediaPlayer 		filePlayer = null;
	
	// speaker and recorder process audio data
	private RTPMediaSpeaker 	speaker = null;
	private RTPMediaRecorder 	recorder = null;
	
	private String recordFilePath = null;
	
	private String sendCodec = null;
	
	/**
	 * Creates an instance of RTPMediaModel and sets default config values.
	 */
	public RTPMediaModel() {
	}
	
	/**
	 * Creates an instance of RTPMediaModel and initializes members. Creates and wires together
	 * all RTP components. Performs a re-invite if the remoteHost and remotePort are set.
	 * @param configFile name of the file used to initialize the media client
	 */
	public RTPMediaModel(String configFile) {
		initModelFromConfigFile(configFile);	    
		
		receiver = new RTPMediaReceiver(this);
		sender = new RTPMediaSender(this);
		microphone = new RTPMediaMicrophone(this);
		filePlayer = new RTPMediaPlayer(this);
		speaker = new RTPMediaSpeaker();
		recorder = new RTPMediaRecorder();
		
		//sendREINVITE will take care of following setups
		if(remoteHost != null && remotePort != 0){
		    this.reInvite(remoteHost, remotePort); 
		}
	
	    				
	}

	/**
	 * Gets the local host address.
	 * @return local host address
	 */
	public String getLocalHost() {
		try{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch( java.net.UnknownHostException uhe ) {
			return "127.0.0.1";
		}
	}

	/**
	 * Gets the local port.
	 * @return local port
	 */
	public int getLocalPort() {
		return this.localPort;
	}
	
	/**
	 * Sets the local port. Closes and re-opens the receiver if it is already running.
	 * @param localPort local port
	 */
	public void setLocalPort(int localPort) {
		this.localPort = localPort;
		if (this.receiver.isActive() == true){
			this.stopReceiving();
			this.startReceiving();
		}
	}

	/**
	 * Gets the remote hostname.
	 * @return remote host name
	 */
	public String getRemoteHost() {
		return this.remoteHost;
	}

	/**
	 * Gets the remote port.
	 * @return remote port
	 */
	public int getRemotePort() {
		return this.remotePort;
	}

	/**
	 * Performs a re-INVITE.
	 * @param remoteHost remote host name or IP address
	 * @param remotePort remote port
	 */
	public void reInvite(String remoteHost, int remotePort) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.sender.processReinvite();
	}

	/**
	 * Gets the RTP packet size.
	 * @return RTP packet size
	 */
	public int getRtpPacketSize() {
		return rtpPacketSize;
	}

	/**
	 * Gets the RTP packet header size.
	 * @return RTP packet header size
	 */
	public int getRtpPacketHeaderSize() {
		return RTP_PACKET_HEADER_LEN;
	}

	/**
	 * Gets the microphone buffer size.
	 * @return microphone buffer size
	 */
	public int getMicrophoneBufferSize() {
		return microphoneBufferSize;
	}

	/**
	 * Sets the RTP packet size.
	 * @param rtpPacketSize RTP packet size
	 */
	public void setRtpPacketSize(int rtpPacketSize) {
		this.rtpPacketSize = rtpPacketSize;
	}

	/**
	 * Gets the RTP payload type used for re-INVITE packets.
	 * @return re-INVITE payload type
	 */
	public int getREINVITE_PAYLOAD() {
		return REINVITE_PAYLOAD;
	}

	/**
	 *  Determines if debug messages are printed or not.
	 * @return if true debug messages are printed
	 */
	public boolean isDEBUG() {
	    return DEBUG;
	}

	/**
	 * Sets if debug messages are printed or not.
	 * @param debug if true debug messages are printed
	 */
	public void setDEBUG(boolean debug) {
	    this.DEBUG = debug;
	}
	
	/**
	 * Checks if audio playback is completed or not.
	 * @return if true audio playback is competed
	 */
	public boolean isFilePlaybackComplete(){
	    return !(this.isTalking || this.isPlaying);
	}
	
	/**
	 * Gets the RTP codec.
	 * @return RTP codec.
	 */
	public int getRtpSendCodec(){
	    int rtpSendCodec = 0;
	    
	    try{
		// retrieve codec from IBM VoiceTools preferences dialog
		int codec = MRCPPreferencePage.getCompressionFormat();
		System.out.println("************************ getRTPSendCodec = " + codec + "*******************");		
		// codec == 0 is ULAW
		// codec == 1 is ALAW
		if(codec == 0){
		    rtpSendCodec = 0;
		}
		else{
		    rtpSendCodec = 8;
		}
		
	    }catch(Exception e){	
		if("G711ALAW".equals(this.sendCodec)){
		    rtpSendCodec = 8;
		}
		else if ("G711ULAW".equals(this.sendCodec)){
		    rtpSendCodec = 0;
		}
		else {
		    System.out.println("Fatal Error!!!  Only G711ULAW and G711ULAW are supported. ");
		    System.out.println("Using default = G711ULAW. ");
		    rtpSendCodec = 0;
		}
	    }
	    
	    return rtpSendCodec;
	}
	
	/**
	 * Sets the RTP media codec name.
	 * @param sendCodec
	 */
	public void setRtpSendCodecName(String sendCodec){
	    if ("G711ALAW".equals(sendCodec) || "G711ULAW".equals(sendCodec)){
		this.sendCodec = sendCodec;
	    }
	    else{
		System.out.println("Fatal Error!!!  The codec configuration is not valid! ");
		System.out.println("Fatal Error!!!  Only G711ULAW and G711ULAW are supported. ");
	    }
	}
	
	/**
	 * Gets a message while the model is playing audio from a file or speakers.
	 * @return a message describing the current state
	 */
	public String getPromptMessage(){
	    String message = this.promptMessage;
	    this.promptMessage = null;
	    return message;
	}

	/**
	 * Sets the prompt message.
	 * @param promptMessage the prompt message
	 */
	public void setPromptMessage(String promptMessage){
	    //Sometimes several messages have not been flushed, need to concatenate to them.
	    if (this.promptMessage != null){
	    	this.promptMessage += ";  " + promptMessage;
	    }
	    else{
	    	this.promptMessage = promptMessage;
	    }
	}
	
	/**
	 * Runs a separate thread to receive RTP packets.
	 */
	/********** 2. RTP Receiver ***********/
	public void startReceiving() {	    
	    try{
	    	this.receiver.start(); 
	    }catch(Exception e){
	    	this.setPromptMessage("Fatal error! Start RTP media receiver failed! error = " + e.getMessage());
	    }
	}
	
	/**
	 * Stops the separate thread running to receive RTP packets.
	 */
	public void stopReceiving() {
	    try{
	    	this.receiver.stop();
	    }catch(Exception e){
	    	this.setPromptMessage("start RTP media receiver failed! error = " + e.getMessage());
	    }
	}
	
	/**
	 * Starts a separate thread to send the audio packets.
	 */
	/********** 3. RTP Sender ***********/
	public void startSending() {	    
	    try{
	    	this.sender.start(); 
	    }catch(Exception e){
	    	this.setPromptMessage("Fatal error! Start RTP media receiver failed! error = " + e.getMessage());
	    }
	}
	
	/**
	 * Stops the separate thread running to send the audio packets.
	 */
	public void stopSending() {
	    try{
	    	this.sender.stop();
	    }catch(Exception e){
	    	this.setPromptMessage("start RTP media receiver failed! error = " + e.getMessage());
	    }
	}
	
	/**
	 * Listens for audio data.
	 */
	/********** 4.RTP Speaker ***********/
	public void startListening() {
	    try{
	    	this.speaker.start(); 
	    }catch(Exception e){
	    	this.setPromptMessage("start RTP media speaker failed! error = " + e.getMessage());
	    }
	}
		
	/**
	 * Stops listening for audio data.
	 */
	public void stopListening() {
	    this.speaker.stop();
	}
		
	/********** 5.RTP Recorder ***********/
	/**
	 * Starts a recording thread.
	 */
	public void startRecording() {
	    try{		
			//Build a time-stamped file name and start the recorder.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault());		
			String fileTS = dateFormat.format(calendar.getTime());
			String fullName= this.recordFilePath + "_" + fileTS + ".wav";
			this.setPromptMessage("Captured file = " + fullName);
	
			this.recorder.start(fullName);
	    }catch(Exception e){
	    	this.setPromptMessage("Could not Start recording! error = " + e.getMessage());
	    }
	}
	
	/**
	 * Stops the current recording.
	 */
	public void stopRecording() {
	    this.recorder.stop();
	}
	
	/**
	 * Starts capturing audio from the microphone and wakes up waiting threads.
	 */
	/********** 6. Microphone ***********/
	public void startTalking() {	    
	    synchronized(this){
		this.isTalking = true;
		
		// notify all from internal receiver sender speaker threads
		this.notifyAll();
	    }
	}
	
	/**
	 * Plays the specified audio file to the specified remote host using the specified remote
	 * port.
	 * @param fileName name of the audio file to play
	 */
	/********** 7. AudioFile player  ***********/
	public void startPlayback(String fileName){
	    try{
		synchronized(this){
		    this.setPromptMessage("Playing back " + fileName + " to " + this.remoteHost + "/" + this.remotePort + ".");
		    this.filePlayer.play(fileName);
		    this.isPlaying = true;
		    
		    // notify all from internal receiver sender speaker threads
		    this.notifyAll();	    
		}
	    }catch(Exception e){
	    	this.setPromptMessage("Could not Start talking! error = " + e.getMessage());
	    }
	}
	
	/**
	 * Stops talking and file playback.
	 */
	public void stopTalking() {
	    synchronized(this){
		this.isTalking = false;
		this.isPlaying = false;
	    }
	}
	
	/**
	 * Processes incoming audio from an RTP packet.
	 * @param data contains the compressed audio data to process
	 * @param offset offset within data where the audio data begins
	 * @param length length of the audio data
	 * @param codec compression codec
	 */
	/************* internal APIs used by others *******************/
	public void processAudio(byte data[], int offset, int length, int codec){
	    if(this.speaker != null){
		    this.speaker.processAudio(data, offset, length, codec);
	    }
	    
	    if(this.recorder != null){
		    this.recorder.processAudio(data, offset, length, codec);
	    }
	}
	
	/**
	 * Grabs audio data from either the microphone or audio file and compresses it with the specified
	 * codec.
	 * @param data buffer to hold the compressed audio
	 * @param offset offset within data at which to place the compressed audio
	 * @param length maximum number of bytes to place in data
	 * @param codec codec with which to compress the audio
	 */
	public int captureAudio(byte data[], int offset, int length, int codec){	    
	    int byteCaptured = 0;
	    synchronized(this){
			if (this.isTalking){
		        byteCaptured = this.microphone.captureAudio(data, offset, length, codec);
		    }
		    else if(this.isPlaying){
		        byteCaptured = this.filePlayer.captureAudio(data, offset, length, codec); 
		    }
		    else{
		        try{
		    	this.wait();
		        }catch(Exception e){}
		    }
	    }
	    
	    return byteCaptured;
	}
	
	/**
	 * Sends a DTMF digit to the specified remote host using the specified remote port.
	 * @param digit DTMF digit to send
	 */
	public void sendDTMF(int digit) {	    
		this.sender.sendDTMF(digit);
	
		synchronized(this){
		    // notify all from internal receiver sender speaker threads
		    this.notifyAll();
		}
	}

	/**
	 * Marks the file playback as completed.
	 */
	public void setAudioPlaybackComplete(){
	    synchronized(this){
		this.isPlaying = false;
	    }
	}
	
	/**
	 * Stops all activity and sets all members to null.
	 */
	public void close(){
	    this.stopTalking();
	    this.stopListening();
	    this.stopSending();
	    this.stopReceiving();
	    this.stopRecording();
	    
	    this.receiver = null;
	    this.sender = null;
	    this.microphone = null;
	    this.filePlayer = null;
	    this.speaker = null;
	    this.recorder = null;
	    
	    this.recordFilePath = null;
	    this.sendCodec = null;
	    
	    this.localPort = 0;
	    this.remoteHost = null;
	    this.remotePort = 0;
	    this.promptMessage = null;
	    this.rtpPacketSize = 0;	 // bytes
	    this.microphoneBufferSize = 0;
	}
	
	static Class cachedClass;
	
	/**
	 * Loads the configuration file.
	 * @param configFile name of the configuration file to load
	 */
	private void initModelFromConfigFile(String configFile){
	    Properties props = new Properties();	    
	    // look the class up by name so that its own class loader is used to find the resource
	    if (cachedClass == null) {
                try {
                    cachedClass = Class.forName("com.ibm.vxi.media.rtp.RTPMediaModel");
                } catch(ClassNotFoundException cnfe) {
                    throw new NoClassDefFoundError(cnfe.getMessage());
                }		
	    }
	    
	    ClassLoader myloader = cachedClass.getClassLoader();    
	    try{
		//first try the conventional 'jar-resources' approach
		InputStream inputStream = myloader.getResourceAsStream(configFile);
		//if the first approach fails, ask the sipclient plugin for the configFile
		if(inputStream==null) {
		    inputStream = SipclientPlugin.getStreamFromProperties(configFile);
		}
	    	try {
	    	    props.load(inputStream);
	    	} finally {
	    	    if (inputStream != null) {
	    	        inputStream.close();
	    	    }
	    	}
	    	
	    	// get model settings
	    	localPort = (Integer.parseInt(props.getProperty("DEFAULT_LOCAL_PORT")));
	    	
	    	remoteHost = props.getProperty("DEFAULT_REMOTE_HOST_OR_IP");
	    	if (remoteHost == null){
	    		remoteHost = InetAddress.getLocalHost().getHostAddress();	
	    	}
	
			String rhostport = props.getProperty("DEFAULT_REMOTE_PORT");
			if (rhostport != null){
			    remotePort = Integer.parseInt(rhostport);
			}
	    	
	    	sendCodec = (props.getProperty("RTP_SEND_CODEC"));
	    	if( "G711ALAW".equals(sendCodec) || "G711ULAW".equals(sendCodec)){
			}
	    	else{
	    	    System.out.println("Fatal Error!!!  The codec configuration is not valid! ");
		    	System.out.println("Fatal Error!!!  Only G711ULAW and G711ULAW are supported. ");
			}
	    	
	    	rtpPacketSize = (Integer.parseInt(props.getProperty("RTP_PACKET_SIZE")));	  
	    	REINVITE_PAYLOAD = (Integer.parseInt(props.getProperty("REINVITE_PAYLOAD")));
	    	microphoneBufferSize = (Integer.parseInt(props.getProperty("MICROPHONE_BUFFER_SIZE")));
	    	DEBUG = (Boolean.valueOf(props.getProperty("DEBUG"))).booleanValue();
		
	    	// get file path to save audio capture 
	    	recordFilePath = props.getProperty("RECORD_FILE_PATH", "rtpm_record");		
	
	    	if(DEBUG == true){
	    		System.out.println("localPort= " + localPort);
	    	    System.out.println("remoteHost= " + remoteHost);
	    	    System.out.println("remotePort= " + remotePort);
	    	    System.out.println("rtpPacketSize= " + rtpPacketSize);	    
	    	    System.out.println("recordFilePath= " +recordFilePath);
				System.out.println("RTPSendCodec= " + sendCodec);		
	    	}
        } catch (IOException e) {
            e.printStackTrace();
        }

	}
}
