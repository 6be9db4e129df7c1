/*
 * Stand-in for the JAIN SIP 1.0 API: the address, port and transport ("udp") the stack listens on,
 * with the bound socket.
 */
package jain.protocol.ip.sip;

import java.net.DatagramSocket;

public class ListeningPoint {

	private final String host;
	private final String transport;
	final DatagramSocket socket;

	ListeningPoint(String host, DatagramSocket socket, String transport) {
		this.host = host;
		this.socket = socket;
		this.transport = transport;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public String getTransport() {
		return transport;
	}
}
