/*
 * Stand-in for the JAIN SIP 1.0 API (jain.protocol.ip.sip), which no registry serves, over UDP.
 * It sends requests and keeps a transaction for each, named by a long id; incoming responses are matched
 * to their transaction by the Via branch and CSeq method, incoming requests open server transactions
 * (an ACK joins its INVITE's). A request without a From tag gets one. Requests, responses and time-outs
 * go to the SipListener on the stack's receive thread (time-outs on its timer thread). A client
 * transaction times out when no final response arrives, an INVITE server transaction when its final
 * response is not acknowledged, both after sip.transaction.timeout milliseconds (default 32000). A repeated request is answered with the last
 * response, a repeated 2xx to an INVITE with the ACK again.
 */
package jain.protocol.ip.sip;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.ws.sip.stack.transaction.util.ApplicationProperties;

import jain.protocol.ip.sip.address.SipURL;
import jain.protocol.ip.sip.address.URI;
import jain.protocol.ip.sip.header.CSeqHeader;
import jain.protocol.ip.sip.header.CallIdHeader;
import jain.protocol.ip.sip.header.ContactHeader;
import jain.protocol.ip.sip.header.FromHeader;
import jain.protocol.ip.sip.header.Header;
import jain.protocol.ip.sip.header.HeaderFactory;
import jain.protocol.ip.sip.header.NameAddressHeader;
import jain.protocol.ip.sip.header.ToHeader;
import jain.protocol.ip.sip.header.ViaHeader;
import jain.protocol.ip.sip.message.Message;
import jain.protocol.ip.sip.message.MessageFactory;
import jain.protocol.ip.sip.message.Request;
import jain.protocol.ip.sip.message.Response;

public class SipProvider {

	private static final Logger logger = Logger.getLogger(SipProvider.class.getName());
	private static final Random random = new Random();

	private final ListeningPoint listeningPoint;
	private final List<SipListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<Long, Transaction> transactions = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(1);
	private final Timer timer = new Timer("SipProviderTimer", true);
	private final HeaderFactory headerFactory = new HeaderFactory();
	private final MessageFactory messageFactory = new MessageFactory();
	private final long timeout;

	private final class Transaction {
		final long id;
		final boolean server;
		final Request request;
		final InetSocketAddress peer;
		final String localTag = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		Response finalResponse;
		Response lastResponse;
		byte[] ack;
		TimerTask timeoutTask;

		Transaction(boolean server, Request request, InetSocketAddress peer) {
			this.id = nextId.getAndIncrement();
			this.server = server;
			this.request = request;
			this.peer = peer;
		}

		String key() {
			return SipProvider.key(request);
		}

		void arm() {
			disarm();
			timeoutTask = new TimerTask() {
				public void run() {
					transactions.remove(id);
					for (SipListener l : listeners)
						l.processTimeOut(new SipEvent(SipProvider.this, id, server, request));
				}
			};
			timer.schedule(timeoutTask, timeout);
		}

		void disarm() {
			if (timeoutTask != null)
				timeoutTask.cancel();
		}
	}

	SipProvider(ListeningPoint lp) {
		this.listeningPoint = lp;
		this.timeout = Long.parseLong(ApplicationProperties.getInstance().getProperty("sip.transaction.timeout", "32000"));
		Thread receiver = new Thread(this::receive, "SipProviderReceiver");
		receiver.setDaemon(true);
		receiver.start();
	}

	public void addSipListener(SipListener listener) {
		listeners.add(listener);
	}

	public ListeningPoint getListeningPoint() {
		return listeningPoint;
	}

	public CallIdHeader getNewCallIdHeader() {
		return new CallIdHeader(Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "@" + listeningPoint.getHost());
	}

	/** Sends the request to its Request-URI and returns the id of its new client transaction. */
	public long sendRequest(Request request) throws Exception {
		ViaHeader via = request.getViaHeader();
		if (via != null && via.getBranch() == null)
			via.setBranch(newBranch());
		if (request.getFromHeader().getTag() == null)
			request.getFromHeader().setTag(Long.toHexString(random.nextLong() & Long.MAX_VALUE));
		Transaction tx = new Transaction(false, request, destination(request.getRequestURI()));
		transactions.put(tx.id, tx);
		send(request, tx.peer);
		tx.arm();
		return tx.id;
	}

	/** Acknowledges the final response of the INVITE client transaction. */
	public void sendAck(long transactionId) throws Exception {
		Transaction tx = transaction(transactionId);
		Request ack = dialogRequest(tx, "ACK", tx.request.getCSeqHeader().getSequenceNumber());
		tx.ack = ack.toBytes();
		send(ack, tx.peer);
	}

	/** Ends the dialog of the INVITE transaction (either side) with a BYE. */
	public void sendBye(long transactionId, boolean viaProxy) throws Exception {
		Transaction tx = transaction(transactionId);
		Request bye;
		if (tx.server) {
			Request invite = tx.request;
			NameAddressHeader contact = (NameAddressHeader) (invite.getContactHeaders() != null ? invite.getContactHeaders().next() : invite.getFromHeader());
			URI target = contact.getNameAddress().getAddress();
			FromHeader from = (FromHeader) Header.parse("From", invite.getToHeader().getValue());
			if (from.getTag() == null)
				from.setTag(tx.localTag);
			ToHeader to = (ToHeader) Header.parse("To", invite.getFromHeader().getValue());
			bye = messageFactory.createRequest(target, "BYE", invite.getCallIdHeader(), headerFactory.createCSeqHeader(1, "BYE"), from, to, viaList());
		} else {
			bye = dialogRequest(tx, "BYE", tx.request.getCSeqHeader().getSequenceNumber() + 1);
		}
		sendRequest(bye);
	}

	/** Cancels the pending INVITE client transaction. */
	public void sendCancel(long transactionId) throws Exception {
		Transaction tx = transaction(transactionId);
		Request invite = tx.request;
		Request cancel = messageFactory.createRequest(invite.getRequestURI(), "CANCEL", invite.getCallIdHeader(),
				headerFactory.createCSeqHeader(invite.getCSeqHeader().getSequenceNumber(), "CANCEL"),
				invite.getFromHeader(), invite.getToHeader(), List.of(invite.getViaHeader()));
		sendRequest(cancel);
	}

	/** Sends the response of the server transaction back to the request's Via address. */
	public void sendResponse(long transactionId, Response response) throws Exception {
		Transaction tx = transaction(transactionId);
		ToHeader to = response.getToHeader();
		if (to != null && to.getTag() == null && response.getStatusCode() > 100)
			to.setTag(tx.localTag);
		tx.lastResponse = response;
		send(response, tx.peer);
		if (response.getStatusCode() >= 200) {
			tx.finalResponse = response;
			if ("INVITE".equals(tx.request.getMethod()))
				tx.arm();
			else
				transactions.remove(tx.id);
		}
	}

	private Transaction transaction(long id) {
		Transaction tx = transactions.get(id);
		if (tx == null)
			throw new IllegalArgumentException("no transaction " + id);
		return tx;
	}

	/** A request in the dialog of the client INVITE transaction: To (with tag) from its final response. */
	private Request dialogRequest(Transaction tx, String method, long cseq) throws Exception {
		Request invite = tx.request;
		Message resp = tx.finalResponse != null ? tx.finalResponse : tx.lastResponse;
		ToHeader to = resp != null ? resp.getToHeader() : invite.getToHeader();
		return messageFactory.createRequest(invite.getRequestURI(), method, invite.getCallIdHeader(),
				headerFactory.createCSeqHeader(cseq, method), invite.getFromHeader(), to, viaList());
	}

	private List<ViaHeader> viaList() {
		List<ViaHeader> vias = new ArrayList<>();
		ViaHeader via = headerFactory.createViaHeader(listeningPoint.getHost(), listeningPoint.getPort(), listeningPoint.getTransport().toUpperCase());
		via.setBranch(newBranch());
		vias.add(via);
		return vias;
	}

	private static String newBranch() {
		return "z9hG4bK" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static InetSocketAddress destination(URI uri) {
		SipURL url = (SipURL) uri;
		return new InetSocketAddress(url.getHost(), url.getPort() > 0 ? url.getPort() : 5060);
	}

	private static String key(Message m) {
		ViaHeader via = m.getViaHeader();
		return (via == null ? "" : via.getBranch()) + "|" + m.getCallIdHeader().getValue() + "|" + m.getCSeqHeader().getValue();
	}

	private void send(Message m, InetSocketAddress to) throws Exception {
		byte[] data = m.toBytes();
		if (logger.isLoggable(Level.FINE))
			logger.fine("OUT to " + to + "\n" + m);
		listeningPoint.socket.send(new DatagramPacket(data, data.length, to));
	}

	private Transaction find(boolean server, String key) {
		for (Transaction tx : transactions.values())
			if (tx.server == server && tx.key().equals(key))
				return tx;
		return null;
	}

	private void receive() {
		byte[] buffer = new byte[65536];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		while (!listeningPoint.socket.isClosed()) {
			try {
				packet.setLength(buffer.length);
				listeningPoint.socket.receive(packet);
				Message m = Message.parse(buffer, packet.getLength());
				if (logger.isLoggable(Level.FINE))
					logger.fine("IN from " + packet.getSocketAddress() + "\n" + m);
				if (m instanceof Response)
					responseReceived((Response) m);
				else
					requestReceived((Request) m, (InetSocketAddress) packet.getSocketAddress());
			} catch (Exception e) {
				if (!listeningPoint.socket.isClosed())
					logger.log(Level.WARNING, "SIP message dropped", e);
			}
		}
	}

	private void responseReceived(Response response) throws Exception {
		Transaction tx = find(false, key(response));
		if (tx == null) {
			logger.info("response for no transaction dropped: " + response.getStatusCode() + " " + response.getCSeqHeader());
			return;
		}
		if (response.getStatusCode() >= 200) {
			if (tx.finalResponse != null) {
				// a repeated final response: repeat the ACK of a 2xx, else ignore it
				if (tx.ack != null)
					listeningPoint.socket.send(new DatagramPacket(tx.ack, tx.ack.length, tx.peer));
				return;
			}
			tx.disarm();
			tx.finalResponse = response;
		}
		tx.lastResponse = response;
		for (SipListener l : listeners)
			l.processResponse(new SipEvent(this, tx.id, false, response));
	}

	private void requestReceived(Request request, InetSocketAddress source) throws Exception {
		long id = -1;
		if ("ACK".equals(request.getMethod())) {
			for (Transaction tx : transactions.values()) {
				if (tx.server && "INVITE".equals(tx.request.getMethod())
						&& tx.request.getCallIdHeader().getValue().equals(request.getCallIdHeader().getValue())
						&& tx.request.getCSeqHeader().getSequenceNumber() == request.getCSeqHeader().getSequenceNumber()) {
					tx.disarm();
					id = tx.id;
				}
			}
		} else {
			Transaction tx = find(true, key(request));
			if (tx != null) {
				// a repeated request: repeat the last response
				if (tx.lastResponse != null)
					send(tx.lastResponse, tx.peer);
				return;
			}
			ViaHeader via = request.getViaHeader();
			InetSocketAddress peer = via != null ? new InetSocketAddress(via.getHost(), via.getPort() > 0 ? via.getPort() : 5060) : source;
			tx = new Transaction(true, request, peer);
			transactions.put(tx.id, tx);
			id = tx.id;
		}
		for (SipListener l : listeners)
			l.processRequest(new SipEvent(this, id, true, request));
	}
}
