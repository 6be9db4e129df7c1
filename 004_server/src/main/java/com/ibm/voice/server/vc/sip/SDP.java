package com.ibm.voice.server.vc.sip;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class SDP extends Vector {
	/*
v=protocol version
o=owner/creator and session identifier
s=session name
i=* session information
u=* URI of description
e=* email address
p=* phone number
c=* connection information - not required if included in all media
b=* bandwidth information
One or more time descriptions (see below)
z=* time zone adjustments
k=* encryption key
a=* zero or more session attribute lines
Zero or more media descriptions (see below)
	 */
	public static final char[] type = {'v','o','s','i','u','e','p','c','b','z','k','a','t','r','m','i','c','b','k','a'};
	public static final String VERSION = "0";
	public static final String PROTOCOL_VERSION = "v=";
	public static final String ORIGIN = "o=";
	public static final String SESSION_NAME = "s=";
	public static final String SESSION_MEDIA_INFORMATION = "i=";
	public static final String URI ="u=";
	public static final String EMAIL_ADDRESS = "e=";
	public static final String PHONE_NUMBER = "p=";
	public static final String CONNECTION_DATA = "c=";
	public static final String BANDWIDTH = "b=";
	public static final String START_STOP_TIMES = "t=";
	public static final String REPEAT_TIMES = "r=";
	public static final String TIME_ZONES = "z=";
	public static final String ENCRYPTION_KEYS = "k=";
	public static final String ATTRIBUTES = "a=";
	public static final String MEDIA_ANNOUNCEMENTS = "m=";
	public static final String[] HEADERS = {
		PROTOCOL_VERSION, ORIGIN, SESSION_NAME, SESSION_MEDIA_INFORMATION,
		URI, EMAIL_ADDRESS, PHONE_NUMBER, CONNECTION_DATA, BANDWIDTH,
		START_STOP_TIMES, REPEAT_TIMES, TIME_ZONES, ENCRYPTION_KEYS, ATTRIBUTES,
		MEDIA_ANNOUNCEMENTS
	};
	public static final String SDP_MIME_TYPE = "application/sdp";
	static final String CRLF = "\r\n";
	static final Random random = new Random();
	
	
	public static SDP parse(byte[] body) {
		SDP sdp = null;
		StringTokenizer st = null;
		try {st = new StringTokenizer(new String(body,"UTF-8"), SDP.CRLF);
		} catch (UnsupportedEncodingException ignore) {}
		if (st.countTokens() > 0) {
			sdp = new SDP();
			while (st.hasMoreTokens()) {
				String header = st.nextToken();
				sdp.add(header);
			}
			sdp.parseConnectionData();
			sdp.parseMediaAnnouncements();
		}
		return sdp;
	}
	public String[] get(String header) {
		String[] values = (String[]) null;
		ArrayList list = new ArrayList();
		for (int i = 0; i < this.size(); i++) {
			String element = (String) this.elementAt(i);
			if (element.startsWith(header)) {
				int index = element.indexOf('=');
				String key = element.substring(0, index).trim();
				String value = (index+1) < element.length() ? element.substring(index+1).trim() : "";
				list.add(value);
			}
		}
		values = (String[]) list.toArray(new String[list.size()]);
		return values;
	}

	private String connectionAddress = null;
	
	private String networkType = null;
	
	private String addressType = null;
	
	public String getNetworkType() {
		return networkType;
	}

	public String getAddressType() {
		return addressType;
	}

	public String getConnectionAddress() {
		return connectionAddress;
	}

	public ArrayList getMediaTypes() {
		return mediaTypes;
	}

	public ArrayList getMediaPorts() {
		return mediaPorts;
	}

	public ArrayList getMediaTranports() {
		return mediaTransports;
	}

	public ArrayList getMediaFmts() {
		return mediaFmts;
	}

	private ArrayList mediaTypes = new ArrayList();
	
	private ArrayList mediaPorts = new ArrayList();
	
	private ArrayList mediaTransports = new ArrayList();
	
	private ArrayList mediaFmts = new ArrayList();
	
	void parseMediaAnnouncements() {
		String[] mediaAnnouncements = this.get(MEDIA_ANNOUNCEMENTS);
		if (mediaAnnouncements != null) {
			StringTokenizer st = null;
			for (int i = 0; i < mediaAnnouncements.length ; i++) {
				st = new StringTokenizer(mediaAnnouncements[i]);
				mediaTypes.add(st.nextToken());
				mediaPorts.add(st.nextToken());
				mediaTransports.add(st.nextToken());
				while(st.hasMoreTokens())
					mediaFmts.add(st.nextToken());
			}
		}
	}
	
	void parseConnectionData() {
		String[] connectionDatas = this.get(CONNECTION_DATA);
		String connectionData = connectionDatas.length > 0 ? connectionDatas[0] : null;
		if (connectionData != null) {
			StringTokenizer st = new StringTokenizer(connectionData);
			networkType = st.nextToken();
			addressType = st.nextToken();
			connectionAddress = st.nextToken();
		}
	}
	
	public static SDP createSDP(String rtpURI) {
		URI uri = java.net.URI.create(rtpURI);
		return createSDP(uri.getHost(), uri.getPort(), parseCodec(uri.getQuery()));
	}
	
	private static int parseCodec(String query) {
		String value = query;
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			String param = st.nextToken();
			if (param.startsWith("codec=")) value = param.substring(6);
		}
		return Integer.parseInt(value);
	}
	
	public static SDP createSDP(String host, int port, int codec) {
		SDP sdp = new SDP();
		StringBuffer sb = new StringBuffer();
		sdp.add(sb.append(PROTOCOL_VERSION).append(VERSION).toString());
		sb.setLength(0);
		long num = random.nextLong() & 0xFFFEL;/* even */
		sdp.add(sb.append(ORIGIN)
        		.append('-')
        		.append(' ')
        		.append(num)
        		.append(' ')
        		.append(num) 
           	    .append((" IN IP4").intern())
           	    .append(' ')
        		.append(host).toString());
		sb.setLength(0);
		sdp.add(sb.append(SESSION_NAME)
        		.append('-')
        		.toString());
		sb.setLength(0);
		sdp.add(sb.append(CONNECTION_DATA)
        		.append(("IN IP4 ").intern())
        		.append(host).toString());
		sb.setLength(0);
		sdp.add(sb.append(START_STOP_TIMES)
				.append((("0 0")).intern()).toString());
		sb.setLength(0);
		sdp.add(sb.append(MEDIA_ANNOUNCEMENTS)
				.append("audio ")
				.append(port)
				.append(" RTP/AVP ")
				.append(codec)
				.append(" 101")
				.toString());
		sb.setLength(0);
		sdp.add(sb.append(ATTRIBUTES)
				.append("rtpmap:101 telephone-event/8000").toString());
		sb.setLength(0);
		sdp.add(sb.append(ATTRIBUTES)
				.append("fmtp:101 0-11,16").toString());
		return sdp;
	}
	
	public boolean hasMedia() {
		boolean rc = false;
		if (get(CONNECTION_DATA).length > 0 && get(MEDIA_ANNOUNCEMENTS).length > 0) rc = true;
		return rc;
	}
	
	/**
	 * This util method creates the media URI
	 * @param destination    the IP address to send RTP
	 * @param port           the RTP port to be used
	 * @param codec          the audio codec
	 * @param dtmfPT         the dtmf payload type
	 * @return               a media URI
	 */
	public static String getMediaURI(String destination, String port, int codec, int dtmfPT) {
		return getMediaURI(destination, port, String.valueOf(codec), String.valueOf(dtmfPT));
	}
	
	/**
	 * This util method creates the media URI
	 * @param destination    the IP address to send RTP
	 * @param port           the RTP port to be used
	 * @param codec          the audio codec
	 * @param dtmfPT         the dtmf payload type
	 * @return               a media URI
	 */
	public static String getMediaURI(String destination, String port, String codec, String dtmfPT) {
		StringBuffer sb = new StringBuffer("rtp://");
		sb.append(destination)
		.append(':')
		.append(port)
		.append("?codec=")
		.append(codec).append("&dtmf=").append(dtmfPT);
		return sb.toString();
	}
	/**
	 * This method constructs the media URI from the connection and media data of this SDP;
	 * without a second format the dtmf payload type is 101.
	 * @return               a media URI
	 */
	public String getMediaURI() {
		return getMediaURI(this.getConnectionAddress(), (String)this.getMediaPorts().get(0), (String)this.getMediaFmts().get(0), this.getMediaFmts().size() > 1 ? (String)this.getMediaFmts().get(1) : "101");
	}
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < this.size(); i++) {
			buffer.append(this.elementAt(i)).append(SDP.CRLF);
		}
		return buffer.toString();
	}
}
