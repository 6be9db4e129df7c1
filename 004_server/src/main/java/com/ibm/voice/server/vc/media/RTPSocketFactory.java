package com.ibm.voice.server.vc.media;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;

public final class RTPSocketFactory implements RTPConstants {
 
  /**
    * Allocate a UDP socket and bind it to the next free local RTP port. The
    * socket will be in an unconnected state ready to receive RTP packets.
    * @return the allocated datagram socket or null for a failure.
    */
    public static DatagramSocket getRTPSocket() {
        final String methodName = "getRTPSocket";
        DatagramSocket rtpSocket = null;
	
        DatagramChannel dgc = null;

        int tries = 0;

        final int MAX_TRIES = 10;

        try {
            dgc = DatagramChannel.open();
            rtpSocket = dgc.socket();

            tries = 0;
			
            while (tries < MAX_TRIES) {
	            try {
	               rtpSocket.bind(new InetSocketAddress(getNextRTPReceivingPort()));
	               break;
	            } catch(SocketException e) {
	               tries++;
				}
            }
			
            if (tries < MAX_TRIES) {
                rtpSocket.setSoTimeout(RTP_SOTIMEOUT);
                // can throw a SocketException if not supported	
                rtpSocket.setReceiveBufferSize(RTP_RECEIVEBUFSIZE);
                Media.TRACER.trace(null, 16L, className, methodName,
	   	  "RTP datagram socket created with rcv buf size:",
	            Integer.toString(rtpSocket.getReceiveBufferSize()));
            } else {
	            Media.LOGGER.textMessage(null,4L,className,methodName,
	            	 "Unable to bind UDP socket to any available port");
	            rtpSocket.close();
	            rtpSocket = null;
            }
        } catch (SocketException e) {
	        Media.LOGGER.exception(null,4L,className,methodName,e);
        } catch (IOException e) {
            Media.LOGGER.exception(null,4L,className,methodName,e);
        }
        return rtpSocket;
    }
    
    static int RTP_LISTENING_PORT = 35000;
    
    private static synchronized int getNextRTPReceivingPort() {
        RTP_LISTENING_PORT += 2;
        if(RTP_LISTENING_PORT > 60000) RTP_LISTENING_PORT = 35000;
        return RTP_LISTENING_PORT;
    }
    
    private static String className = "RTPSocketFactory";
}
