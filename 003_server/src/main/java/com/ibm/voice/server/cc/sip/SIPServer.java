package com.ibm.voice.server.cc.sip;

import com.ibm.voice.server.common.Work;
import com.ibm.voice.server.common.WorkManagerFactory;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.sip.SIPMessage;
import com.ibm.voice.server.common.message.sip.SIPRequest;
import com.ibm.voice.server.common.message.sip.SIPResponse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

/**
 * Low-level SIP transport layer that receives and sends SIP messages over UDP.
 */
public final class SIPServer implements Work, SIPConstants {
	
	/**
	 * The transport and port in use.
	 */
	int transport, port;
	
	/**
	 * Hosts the address that this service is running on.
	 */
	String address;
	
	/** 
	 * TCP server socket.
	 */
	ServerSocket sSock;
	
	/** 
	 * Single data socket.
	 */
	DatagramSocket dgSock;
	
	/** 
	 * For sending.
	 */
	DatagramPacket dpOut;
	
	/**
	 * Runtime flag indicating if this server instance is currently running. 
	 */
	volatile boolean running = true;

	/** 
	 * Packet buffer with max size for IP transports.
	 */
	byte[ ] bMessageBuffer = new byte[ MAX_TRAN_UNIT ];

	/**
	 * Count of received packets.
	 */
	int iPacketsReceived = 0;

	/** 
	 * SIPListeners for dispatching events.
	 */
	Vector listeners = new Vector();
	
	final static int BUF_SIZE = Integer.getInteger("sipserver.bufsize", 5120 * 1024).intValue();
	
	final static int BACKLOG = Integer.getInteger("sipserver.backlog", 50).intValue();
	
	final static String CNAME = "SIPServer";
	
    /**
	 * Opens the socket for the given transport.
	 */
	public SIPServer(String address, int port, int transport) {				
		try {
			this.address = address;
			this.port = port;
			this.transport = transport;
			
			switch(transport) {
				case UDP_TRANSPORT:
					if (address != null) {
						dgSock = new DatagramSocket(port, InetAddress.getByName(address));	
					} else {
						dgSock = new DatagramSocket(port, InetAddress.getLocalHost());
					}
					
					dgSock.setReceiveBufferSize(BUF_SIZE);
					dgSock.setSendBufferSize(BUF_SIZE);
					dpOut = new DatagramPacket(new byte[MAX_TRAN_UNIT], MAX_TRAN_UNIT);
					break;
				case TCP_TRANSPORT:
					if (address != null) {
						sSock = new ServerSocket(port, BACKLOG, InetAddress.getByName(address));
					} else {
						sSock = new ServerSocket(port, BACKLOG, InetAddress.getLocalHost());
					}	
					break;
			}
			LOGGER.textMessage(null, 1L, CNAME, "constructor", "SIPServer listening: " + address + ":" + port);	
			
		} catch (Exception e) {
			LOGGER.exception(null, 4L, CNAME, "constructor", e);
			throw new IllegalStateException(e); // no socket: nothing can be sent or received
		}
	}	

    /**
	 * Receives messages until the server is shut down.
	 */
	public void run()
	{
		// Human-friendly name.
		Thread threadCurrent = Thread.currentThread();
		String sThreadNameOld = threadCurrent.getName();
		threadCurrent.setName(new StringBuffer("SIPServer-").append(this.address).append(':').append(this.port).toString());
		
		DatagramPacket dpIn = new DatagramPacket(this.bMessageBuffer, MAX_TRAN_UNIT);
		dpIn.setLength(MAX_TRAN_UNIT);
		
		SIPMessage messageCur = null; // SIPResponse/SIPRequest object for UDP only packet processing
		
		try {
			// Listen.
			while (running == true) {
				try {
					
					switch (this.transport) {
						case UDP_TRANSPORT:
							this.dgSock.receive(dpIn);
							messageCur = processPacket(dpIn);							
							break;
						default:
							return;
					}				
				
					if (TRACER.isLevel3()) {
						TRACER.trace(null, 8192L, CNAME, "run", "message=" + messageCur);
					}
					
					// run in a separate thread.
					if (messageCur != null) {
						received(messageCur);
					}
					
					iPacketsReceived++;
				} catch (Throwable t) {
					if (running == true) {
						LOGGER.exception(null, 4L, CNAME, "run", new Exception(t));
					}
				}
			}
		} finally {
			// Set name back to original.
			threadCurrent.setName(sThreadNameOld);
		}
	}
	
	/**
	 * Parses a received datagram into a SIP message.
	 */
	private SIPMessage processPacket(DatagramPacket dpIn) {
		SIPMessage messageCur = null;
		
		byte[] buf = new byte[dpIn.getLength()];
		System.arraycopy(dpIn.getData(), 0, buf, 0, buf.length);

		messageCur = new SIPMessage(-1);

		try {
			messageCur.parse(buf);
		} catch (ParseException pe) {
			LOGGER.exception(null, 4L, CNAME, "processPacket buf=" + new String(buf), pe);
			messageCur = null;
		}
		
		return messageCur;
	}
	
	/** 
	 * Stops this server, closes its sockets and drops the listeners.
	 */
	public void shutdown() {
		if (this.running == true) {
			
			this.running = false;
			
			if (this.sSock != null) {
				try {
					sSock.close();
				} catch(IOException ioe) {
					this.sSock = null;
				}
			}
			
			if (this.dgSock != null) {
				this.dgSock.close();
				this.dgSock = null;
			}

			this.dpOut = null;
			
			this.bMessageBuffer = null;
			
			if (listeners != null) {
				listeners.removeAllElements();
				listeners = null;
			}
		}
	}
	
    /** 
     * Adds a listener for received messages.
     */
	public void addSIPListener(SIPListener listener) {
		listeners.addElement(listener);
	}
	
    /** 
     * Removes a listener for received messages.
     */
	public void removeSIPListener(SIPListener listener) {
		listeners.removeElement(listener);
	}	
	
	/**
	 * Send a fully populated SIP message.
	 */
	public synchronized boolean send(byte[] msg, InetSocketAddress destAddress) {
		boolean rc = false;
		dpOut.setAddress(destAddress.getAddress());
		dpOut.setPort(destAddress.getPort());
		dpOut.setData(msg);
		dpOut.setLength(msg.length);
		
		
		if (TRACER.isLevel3()) {
			TRACER.trace(null, 8192L, CNAME, "send", "to" + destAddress.getAddress() + ":" + destAddress.getPort() + "\n" + new String(msg));
		}
		
		try {
			dgSock.send(dpOut);
			rc = true;
		} catch (IOException ioe) {
			LOGGER.exception(null, 4L, CNAME, "send", ioe);
		}
		
		return rc;
	}
	
	/**
	 * Dispatches the message to the listeners on a work thread.
	 */
	public void received(SIPMessage message) {
		// finalised for an inner class.
		final SIPMessage msg = message;
		
		try {
			WorkManagerFactory.getInstance().scheduleWork(new Work() {
				public void run() {
					try {

						String start_line = msg.getStartLine();
						
						if (start_line.startsWith(SIP_VERSION) == true) {
							SIPResponse response = new SIPResponse(msg);
							for (int i = 0; i < listeners.size(); i++) {
								((SIPListener)listeners.elementAt(i)).responseReceived(response);
							}
						} else {
							SIPRequest request = new SIPRequest(msg);
							for (int i = 0; i < listeners.size(); i++) {
								((SIPListener)listeners.elementAt(i)).requestReceived(request);
							}							
						}
					} catch (Throwable t) {
						LOGGER.exception(null, 4L, CNAME, "received thread msg=" + msg, new Exception(t));
					}
				}
			});
		} catch (Throwable t) {
			LOGGER.exception(null, 4L, CNAME, "received message=" + msg, new Exception(t));
		}
	}
	
	/**
	 * Get the IP address in use by this SIPServer.
	 *
	 * @return the ip address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Get the port in use by this SIPServer.
	 *
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Get the transport in use by this SIPServer.
	 *
	 * @return the transport
	 */
	public int getTransport() {
		return transport;
	}

	/**
	 * Set the IP address in use by this SIPServer.
	 *
	 * @param address the IP address in use by this SIPServer.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Set the port in use by this SIPServer.
	 *
	 * @param port the port in use by this SIPServer.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Set the UDP or TCP transport in use by this SIPServer.
	 *
	 * @param transport the transport in use by this SIPServer.
	 */
	public void setTransport(int transport) {
		this.transport = transport;
	}
}
