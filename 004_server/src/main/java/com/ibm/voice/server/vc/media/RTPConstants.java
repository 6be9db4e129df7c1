/*
 * Shared RTP settings: packet sizes, timeouts and rates from system properties with defaults, a
 * start port, a log path and payload type numbers.
 */
package com.ibm.voice.server.vc.media;

public interface RTPConstants 
{
	int RTP_PACKET_HEADER_LEN = 12;
	/**
	 * 160 payload bytes plus the 12-byte header gives 172.
	 */
	int RTP_BUF_SIZE = 160 + RTP_PACKET_HEADER_LEN;
	
	String $PKG = "com.ibm.voice.server.vc.";
	
	/**
	 * Reads "com.ibm.voice.server.vc.rtp.receivebufsize", using 1024 when unset or not an integer.
	 */
	int RTP_RECEIVEBUFSIZE = Integer.getInteger($PKG + "rtp.receivebufsize", 1024);
	int RTP_PACKETRATE = Integer.getInteger($PKG + "rtp.packetrate", 20);
	int RTP_SOTIMEOUT = Integer.getInteger($PKG + "rtp.sotimeout", 10000);
	int RTP_SEND_SIZE = 160;
	
	int RTP_START_PORT = 35000;
 	String RTP_LOG_PATH = System.getProperty("rtp.logpath", ".");
 	
    /*! static payload types in the RTP stream */
    byte PAYLOAD_TYPE_PCMU = 0;
	byte PAYLOAD_TYPE_GSM = 3; 
	byte PAYLOAD_TYPE_G723 = 4;
	byte PAYLOAD_TYPE_PCMA = 8; 
    
	/*! dynamic payload types used for DTMF */
	byte PAYLOAD_TYPE_DTMF = 100;
	byte PAYLOAD_TYPE_DTMF_MSN = 101;
}
