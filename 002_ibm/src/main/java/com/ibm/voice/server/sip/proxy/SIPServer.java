package com.ibm.voice.server.sip.proxy;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class creates the SIP UDP or TCP listeners for the given host and port.
 * 
 */
public final class SIPServer
		implements Runnable {

	/** Transport layer */
	int transport;
	/** Port serviced by this SIPServer */
	int port;
	/** Host serviced by this SIPServer */
	String host;
	/** Interface socket used to accept connections*/
	ServerSocket	sSock;
	/** Interface socket used to receive UDP messages*/
	DatagramSocket	dgSock;
	/** Packet used to send UDP messages*/
	DatagramPacket	dpOut;
	/** SIPServer status */
	volatile boolean running = true;
	/** Datagram buffer. */
	byte[] bMessageBuffer = new byte[65536];
	/** Packets received . */
	int	iPacketsReceived = 0;
	
	/** Socket send and receive buffer size. */
	static final int BUF_SIZE = 1000000;
	/** Backlog used for incoming TCP connections. */
	static final int BACKLOG = 50;
	
	/** List of SIPMessageListener implementations */
	Vector listeners = new Vector();
	
	/** Instance logger */
	static final Logger logger =
		Logger.getLogger(SIPServer.class.getName());

	/**
	 * Class constructor creates an SIPServer instance for the given host and
	 * port
	 */
	public SIPServer(String host, int port, int transport) {
		super();
		
		try {
			this.host = host;
			this.port = port;
			this.transport = transport;
			
			// Create the server socket
			switch (transport) {
				case 0:
					dgSock = new DatagramSocket(port, InetAddress.getByName(host));
					dgSock.setReceiveBufferSize(BUF_SIZE);
					dgSock.setSendBufferSize(BUF_SIZE);					
					dpOut = new DatagramPacket(new byte[65536],65536);
					break;
				case 1:
					if(host!=null)
						// bind to the given host
						sSock = new ServerSocket(port, BACKLOG, InetAddress.getByName(host));
					else
						// otherwise bind to the local host address
						sSock = new ServerSocket(port, BACKLOG,
							InetAddress.getLocalHost());
					break;
			}
			(new Thread(this, "SIPServerThread")).start();
			logger.info(new StringBuffer("listening: ").append(host)
				.append(":").append(port).toString());
		}
		
		catch(Exception e){
			logger.severe(new StringBuffer("SIPServer::constructor Exception=")
				.append(e.getMessage()).toString());			
			throw new IllegalStateException(e); // no socket: nothing can be sent or received
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		switch (transport) {
			case 0:
				udpListener();
				break;
			default:
				logger.severe(new StringBuffer("Unsupported transport:")
					.append(transport).toString());
		}
	}
		
	private void udpListener() {
		SIPMessage sipMsg = null;
		DatagramPacket dp = new DatagramPacket(bMessageBuffer, 65536);		
		dp.setLength(65536);
		
		// Loop until this thread shuts down
		while (running) {
			try {
				dgSock.receive(dp);
				byte[] bMsg = new byte[dp.getLength()];
				System.arraycopy(dp.getData(), 0, bMsg, 0, bMsg.length);	
				
				// skip packets starting with a space
				if (bMsg[0] != (byte) 0x20) {
					sipMsg = new SIPMessage(-1);
					sipMsg.parse(bMsg);
					if (logger.isLoggable(Level.FINEST))
						logger.finest(
							new StringBuffer("IN :\n").append(sipMsg).toString());
					received(sipMsg);
					iPacketsReceived++;
				}
				sipMsg = null;
			} catch (Exception e) {
				sipMsg = null;
				if (running)
					logger.log(Level.SEVERE, "Exception", e);
			}
		}
	}

	/**
	 * Shutdown routine
	 */
	public void shutdown() {
		if (running) {
			running = false;
			if (sSock != null) {
				try {
					sSock.close();
				} catch (IOException e) {
					sSock = null;
				}
			}
			if (dgSock != null) {
				dgSock.close();
				dgSock = null;
			}
			dpOut = null;
			bMessageBuffer = null;
			if (listeners != null) {
				listeners.removeAllElements();
				listeners = null;
			}
		}
	}

	
	/**
	 * Add a SIPMessageListener
	 */
	public void addSIPListener(SIPMessageListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Remove a SIPMessageListener
	 */
	public void removeSIPListener(SIPMessageListener listener) {
		listeners.removeElement(listener);
	}
	
	/**
	 * Sends the given byte array to the given InetSocketAddress.
	 * @param data the byte array to send.
	 * @param isa the InetSocketAddress to send the data to.
	 */
	public synchronized boolean send(byte[] data, InetSocketAddress isa) {
		boolean success = false;
		dpOut.setAddress(isa.getAddress());
		dpOut.setPort(isa.getPort());
		dpOut.setData(data);
		dpOut.setLength(data.length);
		if (logger.isLoggable(Level.FINEST))
    		logger.finest(
    			new StringBuffer("OUT: to").append(isa.getAddress())
    			.append(":").append(isa.getPort())
    			.append("\n").append(new String(data)).toString());
		try {
			dgSock.send(dpOut);
			success = true;
		}
		catch (IOException e) {logger.log(Level.SEVERE, "Send error", e);} 
		return success;
	}

	/**
	 * Notify all listeners of a message receipt.
	 * 
	 * @param message
	 *            SIPMessage instance.
	 */
	public void received(SIPMessage message) {
		if (message.getStartLine().startsWith("SIP/2.0")) {
			SIPResponse response = null;
			response = new SIPResponse(message);
			for (int i=0; i<listeners.size(); i++)
				((SIPMessageListener)listeners.elementAt(i))
					.responseReceived(response);
		}
		else {
			SIPRequest request = null;
			request = new SIPRequest(message);
			for (int i=0; i<listeners.size(); i++)
				((SIPMessageListener)listeners.elementAt(i))
					.requestReceived(request);
		}
	}

	/**
	 * Get the hostname.
	 * 
	 * @return The host.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Get the port.
	 * 
	 * @return The port.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Get transport used by this SIPServer.
	 * 
	 * @return The transport.
	 */
	public int getTransport() {
		return transport;
	}

	/**
	 * Set the hostname.
	 * 
	 * @param aString The host.
	 */
	public void setHost(String aString) {
		host = aString;
	}

	/**
	 * Set the port.
	 * 
	 * @param aInt The port.
	 */
	public void setPort(int aInt) {
		port = aInt;
	}

	/** 
	 * Set the transport layer.
	 * 
	 * @param aInt The transport.
	 */
	public void setTransport(int aInt) {
		transport = aInt;
	}

}
