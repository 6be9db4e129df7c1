package com.ibm.vxi.media.rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Checks for incoming packets and takes appropriate action to process them.
 * 
 * The thread for this implementation runs as long as the model application 
 * is calls it.  It can be saved and closed to conserve system resources and
 * reopened again with calls to start and stop.
 *
 */
public class RTPMediaReceiver {

	// instance data
	int iPacketsReceived = 0;
	int iExpectedSeqNum = 0;
	private RTPMediaModel model = null;
	private RTPReceiverThread thread = null;
	
	/**
	 * Creates an instance of RTPMediaReceiver
	 * @param model reference to the model for the media client
	 */
	public RTPMediaReceiver(RTPMediaModel model){
	    this.model = model;    
	}

	/**
	 * Starts a thread to listen for packets on the port specified in the model.
	 * @throws Exception
	 */
	synchronized public void start() throws Exception{
	    boolean needsStart = false;
	    
	    if (this.thread != null && this.thread.isTerminating() == true){
	    	this.thread.terminate();
			needsStart = true;
	    }
	    
	    if (this.thread == null || needsStart == true){ 
	    	// Create a thread for receiving RTP packets.
			this.thread = new RTPReceiverThread(this, "rtpReiverThread");
			this.thread.start();
	    }
	}
	
	/**
	 * Stops the separate thread receiving RTP packets
	 */
	public void stop() {
	    if (this.thread != null){
	    	this.thread.terminate();
	    }
	}
	
	/**
	 * Determines if the thread is currently terminating.
	 * @return true if the thread is active and not terminating 
	 */
	public boolean isActive(){
		boolean bIsActive = false;
	    if (this.thread != null && this.thread.isTerminating() == false){
	    	bIsActive = true;
	    }
	    return bIsActive;
	}
		
	/**
	 * Extracts information from the RTP header of the specified packet and then calls
	 * processAudio or processReInvite, as appropriate, to handle the packet data.
	 * @param packet RTP packet to process
	 * @throws IOException
	 */
	private void processRTPPacket(DatagramPacket packet) throws IOException {
	    // Extract mediadata from the RTP packet.
		int iMarker;
		byte[] bData = packet.getData();
		int iLength = packet.getLength();
		int iPayloadType = 0; // Audio format of RTP packet
		int iSeqNum = 0; // Sequence number  of RTP packet
		
		// RTP header format as defined in RFC 3550
		iMarker = (bData[1] & 0xFF);   // second RTP header byte
		iMarker = (iMarker & 0x80) >> 7;   // high bit of second RTP header byte
		iPayloadType = (bData[1] & 0xFF) & 0x7F; // low 7 bits of second RTP header byte
		iSeqNum = ((bData[2] & 0xFF) << 8) | (bData[3] & 0xFF); // third and fourth bytes

		// RTP packt header length, normally 12 bytes but can be more if extended header format is used.
		int RTP_PACKET_HEADER_LEN = this.model.getRtpPacketHeaderSize();

		this.iExpectedSeqNum = iSeqNum + 1;
			
		// Check what kind of payload the packet is carrying and process accordingly
		if (iPayloadType == 8 || iPayloadType == 0) {	//G711a or G711u
			// Audio data is at offset
			processAudio(bData, RTP_PACKET_HEADER_LEN, iLength-RTP_PACKET_HEADER_LEN, iPayloadType);
		}
		else { // Check if packet is contains a re-invite request
			if (iPayloadType == this.model.getREINVITE_PAYLOAD()) {
				// The data portion of the packet contains the address we must re-invite.
				//   Format of the data is:
				//   	4-byte: port number of remote host
				//	   		4-byte: IP address of remote host
				// which is 8 bytes in length.
				processReInvite(bData, RTP_PACKET_HEADER_LEN, iLength-RTP_PACKET_HEADER_LEN);
			}
		}
	}
		
	
	
	/**
	 * Calls processAudio in the model to handle the audio packet data.
	 * @param data byte array containing the incoming compressed audio data
	 * @param offset offset within data where the audio begins
	 * @param length length of the audio data in bytes
	 * @param codec compression codec used on the audio data
	 * @throws IOException
	 */
	private void processAudio(byte data[], int offset, int length, int codec) throws IOException{
	    this.model.processAudio(data, offset, length, codec);
	}
		
	/**
	 * Performs a re-INVITE with the re-Invite request data if the re-Invite data is valid.
	 * @param data a data packet containing a re-Invite request
	 * @param offset offsete within data at which the re-Invite data begins
	 * @param length length of the re-Invite data portion of the packet
	 * @throws IOException
	 */
	private void processReInvite(byte data[], int offset, int length) throws IOException {
		// The data portion of the packet contains the address we must re-invite.
		//   Format of the data is:
		//   	4-byte: port number of remote host
		//	   		4-byte: IP address of remote host, one byte per octet
		// which is 8 bytes in length.
		if (length < 8) { // Invalid data
			System.out.println("Warning! Received an re-inviate RTP msg, but it's format is not recognized.");
		}
		else {
			// get port number
			int rhostport = ((data[offset] & 0xff) << 24) | ((data[offset+1] & 0xff) << 16) | ((data[offset+2] & 0xff) << 8) | (data[offset+3] & 0xff);
			// get ip address
			int octetA = (data[offset+4] & 0xff);
			int octetB = (data[offset+5] & 0xff);
			int octetC = (data[offset+6] & 0xff);
			int octetD = (data[offset+7] & 0xff);
			String rhost = octetA+"."+octetB+"."+octetC+"."+octetD;
			// Process re-invite event.
			model.reInvite(rhost,rhostport);
		}
	}
	
	// thread class for receiving packets
	static class RTPReceiverThread extends java.lang.Thread {
		
	    private java.net.DatagramSocket listenPort;
	    private boolean doTerminate;
	    private boolean terminated;
	    
	    DatagramPacket packet;
	    final RTPMediaReceiver receiver;

	    /************** Constructor ***********/
	    /**
	     * Creates an instance of RTPReceiverThread.
	     * @param receiver the receiver that owns this thread.
	     * @param name   the name of the thread.
	     */
	    public RTPReceiverThread(RTPMediaReceiver receiver, String name) {
	    	super(name);
	    	this.receiver = receiver;
	
	    	this.listenPort = null;
	    	this.doTerminate = false;
	    	this.terminated = false;
	    	packet = null;
	    
	    	try{
				listenPort = RTPMediaSocket.openSocket(this.receiver.model.getLocalPort());
			    packet = new DatagramPacket(new byte[this.receiver.model.getRtpPacketSize()], this.receiver.model.getRtpPacketSize());
	    	}
	    	catch(Exception e){
			    System.out.println("Fatal Error! failure in openning socket to send RTP packets. Reason = " + e.getMessage());
			    e.printStackTrace();
			    throw new RuntimeException(e);
	    	}
	    }
	
		public void run() {
		    try {
				while (this.doTerminate == false) {
			    	this.listenPort.receive(this.packet);
			    	receiver.iPacketsReceived++;
			    	try{
			    		receiver.processRTPPacket(this.packet);
			    	} catch (Exception e1) {
			    		System.out.println("Warning! failure in processing received RTP packet. Reason = " + e1.getMessage());
			    		e1.printStackTrace();
					}
				}
		    } 
		    catch(Exception e){
		    	if (this.doTerminate == false){
		    		System.out.println("Fatal error!!! failure in receiving RTP packets. Reason = " + e.getMessage());
		    		e.printStackTrace();
		    	}
		    }
		    this.listenPort.close();
		    this.packet = null;
		    this.terminated = true;
		}
	
	    /**
	     * Tells the thread to stop running.
	     */
	    public synchronized void terminate() {
		    this.doTerminate = true;
		    this.listenPort.close();
		    notifyAll();
	    }
	
	    /**
	     * Checks if the thread is running or not.
	     */
	    public synchronized boolean isTerminating() {
	    	if (this.doTerminate == true || this.terminated == true){
				return true;
	    	}
	    	return false;
	    }
	
	    /**
	     * Waits until the thread is not running.
	     */
	    public synchronized void waitFor() {
		    if (!this.terminated) {
		    	try {
		    		this.join();
		    	} catch (InterruptedException ex) {
		    		ex.printStackTrace();
		    	}
		    }
	    }

    // end of the thread class definition
	}
}
