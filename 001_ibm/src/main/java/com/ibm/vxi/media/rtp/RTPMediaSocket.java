package com.ibm.vxi.media.rtp;

import java.net.DatagramSocket;
import java.net.SocketException;

class RTPMediaSocket
{

	private static int RTP_LISTENING_PORT = 35000;
	private static int buffer_size = 1048576;
	
	
    static DatagramSocket openSocket(int port)
        throws SocketException
    {
		DatagramSocket dgSock = null;

        dgSock = new DatagramSocket(port);

		// set the receiving socket buffer size
		dgSock.setReceiveBufferSize(buffer_size);
		
		return dgSock;
	}

	static DatagramSocket openSocket()
	{
		DatagramSocket dgSock = null;

		while (true)
		{
			try
			{
				// open a DatagramSocket on some port.
				dgSock = openSocket(RTP_LISTENING_PORT);
				break;
			}
			catch (SocketException e)
			{
				searchNextOpenPort();
			}
		}
		return dgSock;
	}

	// advance to the next even port, wrapping back to the start of the range
	private static void searchNextOpenPort()
	{
		RTP_LISTENING_PORT += 2;
		if (RTP_LISTENING_PORT > 65000)
			RTP_LISTENING_PORT = 35000;
    }

}
