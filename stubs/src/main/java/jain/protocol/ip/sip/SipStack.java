/*
 * Stand-in for the JAIN SIP 1.0 API: the stack opens one UDP listening point from the settings in
 * ApplicationProperties (sip.listen.host, default this machine's address; sip.listen.port, default a
 * free port) and creates providers on it.
 */
package jain.protocol.ip.sip;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Iterator;

import com.ibm.ws.sip.stack.transaction.util.ApplicationProperties;

public class SipStack {

	private String stackName;
	private ListeningPoint listeningPoint;

	public void setStackName(String name) {
		stackName = name;
	}

	public Iterator getListeningPoints() throws Exception {
		if (listeningPoint == null) {
			ApplicationProperties props = ApplicationProperties.getInstance();
			String host = props.getProperty("sip.listen.host", InetAddress.getLocalHost().getHostAddress());
			int port = Integer.parseInt(props.getProperty("sip.listen.port", "0"));
			DatagramSocket socket = new DatagramSocket(new InetSocketAddress(host, port));
			listeningPoint = new ListeningPoint(host, socket, props.getProperty("sip.listen.transport", "udp").toLowerCase());
		}
		return Collections.singletonList(listeningPoint).iterator();
	}

	public SipProvider createSipProvider(ListeningPoint lp) {
		return new SipProvider(lp);
	}
}
