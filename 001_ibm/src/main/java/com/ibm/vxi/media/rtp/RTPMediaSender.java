package com.ibm.vxi.media.rtp;

import com.ibm.vxi.utils.BlockingQueue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

public class RTPMediaSender
{
    static Random random = new Random();

    private byte[] RTPHEADER = null;

	private short sSequenceNumber = 0;

	private long timeStamp = System.currentTimeMillis();

	private BlockingQueue queue = new BlockingQueue();

	private DatagramPacket dpRTPPacket = null;

	private DatagramSocket dgSock = null;

	private RTPSenderThread thread = null;

	private RTPMediaModel model = null;

	private static int RTP_SEND_RATE = 20; // Packets will be sent out every RTP_SEND_RATE milli-seconds 

	private static int DTMF_PAYLOAD = 101;
	
	/**
	 * Constructor for MediaSender
	 * 
	 */
	public RTPMediaSender(RTPMediaModel model)
	{
		this.model = model;
		
		RTPHEADER = new byte[model.getRtpPacketHeaderSize()];
		dgSock = RTPMediaSocket.openSocket();
		setupRTPHeader();
	}

	// Controller events
	public void processReinvite()
	{
		// Just log it for the time being ...
		model.setPromptMessage(new StringBuffer("Reinvite from ").append(
				model.getRemoteHost()).append(" port ").append(
				model.getRemotePort()).toString());
	}

	public void sendDTMF(int digit)
	{
		final int headerSize = model.getRtpPacketHeaderSize();
		final int packetSize = 4 + headerSize;
		byte[] packet = new byte[packetSize];

		addRTPHeader(packet, 4, DTMF_PAYLOAD);

		// throw in the digit
		packet[headerSize] = new Integer(digit).byteValue();
		packet[headerSize + 1] = new Integer(128).byteValue();

		try
		{
			queue.addElement(new DatagramPacket(packet, packetSize,
					InetAddress.getByName(model.getRemoteHost()), model.getRemotePort()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Method start.
	 */
	public void start()
	{
		boolean isAlive = false;
		if (thread != null && thread.isTerminating())
		{
			thread.terminate();
			isAlive = true; // this will force a thread recreate
		}

		if (thread == null || isAlive)
		{
			if (dgSock == null || dgSock.isClosed())
			{
				dgSock = RTPMediaSocket.openSocket();
			}
			thread = new RTPSenderThread(this, "rtpSenderThread");
			thread.start();
		}
	}

	/**
	 * Method stop.
	 */
	public void stop()
	{
		if (thread != null)
		{
			thread.terminate();
		}
		if (dgSock != null)
		{
			dgSock.close();
		}
	}

	/**
	 * Method isActive.
	 */
	public boolean isActive()
	{
		boolean active = false;

		if (thread != null && !thread.isTerminating())
		{
			active = true;
		}

		return active;
	}

	
	private void fetchData()
	{
		int arraySize = getRTPDataSize();
		int totalSize = 0;
		byte[] buffer = new byte[arraySize];
		int rtpCodec = model.getRtpSendCodec();		
    	totalSize = model.captureAudio(buffer, 0, buffer.length, rtpCodec);
    	    	
    	packData(buffer, totalSize, rtpCodec);
	}

	private void packData(byte[] data, int totalSize, int rtpCodec)
	{
		int dataSize = 0;
		DatagramPacket udpPacket = null;	

		while (totalSize > 0)
		{
			try
			{
				int startIndex = 0;
				dataSize =
					totalSize < getRTPDataSize() ? totalSize : getRTPDataSize();
				
				byte[] pkt = new byte[dataSize + model.getRtpPacketHeaderSize()]; 
				addRTPHeader(pkt, dataSize, rtpCodec);
				                	
				System.arraycopy(
					data,
					startIndex,
					pkt,
					model.getRtpPacketHeaderSize(),
					dataSize);

				udpPacket = null;			
                
				try
				{		
					udpPacket = new DatagramPacket(pkt, pkt.length, 
							InetAddress.getByName(model.getRemoteHost()), model.getRemotePort());				
				}
				catch (Exception e)
				{ 
					System.out.println(
						"Fatal error! failure in updating RTP sink address to: ");
					System.out.println(
						new StringBuffer(String.valueOf(model.getRemoteHost())).append("/").append(model.getRemotePort()).append(" . Reason = ").
						append(e.getMessage()).toString());
					e.printStackTrace();
				}
				queue.addElement(udpPacket);

				totalSize -= dataSize;
				startIndex += dataSize;
			}
			catch (Exception e)
			{
				System.out.println(
					new StringBuffer(
						"Warning! RTPSender encountered error processing outgoing data, reason = ").
						append(e.getMessage()).toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set up RTP Header.
	 */
	private final void setupRTPHeader()
	{
        int randomNumber = random.nextInt();

		// Version 2 + No Padding
		// Bit 0 & 1:- Version = 2
		// Bit 2 :- Padding = 0
		// (0 = no Padding and 1 = Padding)
		// Bit 3 :- Extension = 0
		// (Extension with header(0/1).
		// Bit 4,5,6,7 :- CC
		// (CSRC count -> No of contributing resources)
		RTPHEADER[0] = (byte) (0x80);

		// Bit 0 :- Marker Bit = 0
		// Bit 1,2,3,4,5,6,7 = 0 -> now Payload type for
		// G.711 = 0
		// PCM = 0
		RTPHEADER[1] = 0;

		RTPHEADER[2] = (byte) (0xFF & (sSequenceNumber >> 8)); // Sequence Number starts from 0
		// Bit 0-7 -> higher Byte for SequenceNumber
		RTPHEADER[3] = (byte) (0xFF & (sSequenceNumber)); // Lower Sequence Number

		// random synchronization source identifier
		RTPHEADER[8] = (byte) (((randomNumber) >> 24) & 0xFF);
		RTPHEADER[9] = (byte) (((randomNumber) >> 16) & 0xFF);
		RTPHEADER[10] = (byte) (((randomNumber) >> 8) & 0xFF);
		RTPHEADER[11] = (byte) ((randomNumber) & 0xFF);

	}

	/**
	 * Add RTP Header for each packet to be sent.
	 */
	private final synchronized void addRTPHeader(byte[] buffer, int noOfBytes, int payload)
	{
		RTPHEADER[1] =  (new Integer(payload)).byteValue();
		RTPHEADER[2] = (byte) (0xFF & (sSequenceNumber >> 8)); // Sequence Number starts from 0
		// Bit 0-7 -> higher Byte for SequenceNumber
		RTPHEADER[3] = (byte) (0xFF & (sSequenceNumber)); // Lower Sequence Number
		sSequenceNumber++;

		// the sample clock: 8 kHz, a byte a sample in G.711; a DTMF event takes no audio samples
		RTPHEADER[4] = (byte) ((timeStamp >> 24) & 0xFF);
		RTPHEADER[5] = (byte) ((timeStamp >> 16) & 0xFF);
		RTPHEADER[6] = (byte) ((timeStamp >> 8) & 0xFF);
		RTPHEADER[7] = (byte) (timeStamp & 0xFF);
		if (payload != DTMF_PAYLOAD)
			timeStamp += noOfBytes;

		System.arraycopy(RTPHEADER, 0, buffer, 0, model.getRtpPacketHeaderSize());
	}

	/**
	 * Method getRTPDataSize.
	 */
	private int getRTPDataSize()
	{
		return model.getRtpPacketSize() - model.getRtpPacketHeaderSize();
	}	

	/**
	 * The Sender Thread
	 */
	static class RTPSenderThread extends Thread
	{
		private volatile boolean doTerminate;
		private boolean terminated;
		final RTPMediaSender sender;

		public RTPSenderThread(RTPMediaSender sender, String threadName)
		{
			super(threadName);
			this.sender = sender;
			doTerminate = false;
			terminated = false;
		}

		public void run()
		{
			long then = System.currentTimeMillis() - RTP_SEND_RATE;			
			
			while (!doTerminate)
			{		
				try
				{
					if (sender.queue.getSize() > 0)
					{
						sender.dpRTPPacket =
							(DatagramPacket) sender.queue.firstElement();
						if (sender.dpRTPPacket != null)
						{
							// insert a short delay to throttle down the 
							// RTP stream, preventing burst 
							long now = System.currentTimeMillis();
							long lapsed = (now - then);
							if (lapsed <  RTP_SEND_RATE)
							{
								sleep(RTP_SEND_RATE - lapsed);
							}
							then = System.currentTimeMillis();
							sender.dgSock.send(sender.dpRTPPacket);
						}
					} // only if queue is empty do we capture more audio
					if (sender.queue.getSize() == 0)
					{
						sender.fetchData();
					}
				}
				catch (Exception e)
				{
					System.out.println(
						new StringBuffer(
							"Warning! RTPSender encountered error processing outgoing data, reason = ").
							append(e.getMessage()).toString());
					e.printStackTrace();
				}
			}
			sender.queue.clear();
			terminated = true;
		}

		public synchronized void terminate()
		{
			doTerminate = true;
			notifyAll();
		}

		/**
		 * Method isTerminating.
		 */
		public synchronized boolean isTerminating()
		{
			return doTerminate || terminated ? true : false;
		}

		public synchronized void waitFor()
		{
			if (!terminated)
			{
				try
				{
					join();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
