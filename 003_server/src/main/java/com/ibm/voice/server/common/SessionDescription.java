package com.ibm.voice.server.common;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * SessionDescription implements data encoded in the Session Description 
 * Protocol. It also implements functions for
 * creating a SessionDescription dynamically.
 */
public final class SessionDescription extends ArrayList
{			
		public static final char[] type =
		{
			'v', 'o', 's', 'i', 'u', 'e', 'p', 'c', 'b', 'z', 
			'k', 'a', 't', 'r', 'm','i', 'c', 'b',  'k', 'a'
		};
		
		public static final String VERSION = "0";

				
		///////////////////////////
		// Session Description Fields
		///////////////////////////
		
		public static final String VERSION_FIELD = "v=";
		public static final String ORIGIN_FIELD = "o=";
		public static final String SESSION_NAME_FIELD = "s=";
		public static final String INFORMATION_FIELD = "i=";
		public static final String URI_FIELD = "u=";
		public static final String EMAIL_FIELD = "e=";
		public static final String PHONE_FIELD = "p=";
		public static final String CONNECTION_DATA_FIELD = "c=";
		public static final String BANDWIDTH_FIELD = "b=";
		public static final String TIME_FIELD = "t=";
		public static final String REPEAT_FIELD = "r=";
		public static final String TIME_ZONES = "z=";
		public static final String KEY_FIELD = "k=";
		public static final String ATTRIBUTE_FIELD = "a=";
		public static final String MEDIA_FIELD = "m=";
		
		///////////////////////////
		// Media Description Subfields
		///////////////////////////

		public static final int MEDIA_SUBFIELD = 0;
		public static final int PORT_SUBFIELD = 1;		
		public static final int TRANSPORT_SUBFIELD = 2;
		public static final int FMT_LIST_SUBFIELD = 3;
				
		///////////////////////////
		// Connection Data Subfields
		///////////////////////////
		
		public static final int NETWORK_TYPE_SUBFIELD = 0;
		public static final int ADDRESS_TYPE_SUBFIELD = 1;
		public static final int CONNECTION_ADDRESS = 2;
		
        ///////////////////////////
        // Fields Headers
        ///////////////////////////
	
		public static final String[] HEADERS =
		{
			VERSION_FIELD,
			ORIGIN_FIELD,
			SESSION_NAME_FIELD,
			INFORMATION_FIELD,
			URI_FIELD,
			EMAIL_FIELD,
			PHONE_FIELD,
			CONNECTION_DATA_FIELD,
			BANDWIDTH_FIELD,
			TIME_FIELD,
			REPEAT_FIELD,
			TIME_ZONES,
			KEY_FIELD,
			ATTRIBUTE_FIELD,
			MEDIA_FIELD,
		};

        ///////////////////////////
        // MIME Types
        ////////////////////////////
        
        public static final String MIME_TYPE = "application/sdp";

	    ///////////////////////////
	    // IBM Specific Extensions
	    ///////////////////////////
	
		public final static String IBM_URI = "ibm-uri";
		public final static String IBM_TOOLKIT = "ibm-toolkit";
		
		static final String CRLF = "\r\n";
        static final Random random = new Random();
        
		ArrayList mediaDescriptions = new ArrayList();
		
		String session_connection_data = null;
		String origin = null;
		String ibm_uri = null;
		String ibm_toolkit = null;
		
		/**
		 * Create a SessionDescription object from the buffer
		 *
		 * @param buf Session Description Protocol bytes
		 */		
    
        public static SessionDescription create(byte[] buf)
        {
	        SessionDescription sdp = new SessionDescription();
	        sdp.parse(buf);
        	return sdp;
        }
			   
		/**
		 * Create a SessionDescription object from the rtp URI
		 *
		 * @param rtpURI URI representing the RTP endpoint
		 */		
    
        public static SessionDescription create(String rtpURI)
        {
                URI uri = URI.create(rtpURI);
                return create(uri.getHost(),uri.getPort(),uri.getQuery());
        }
			   
		/**
		 * Create a SessionDescription object from the RTP parameters
		 *
		 * @param host Remote host IP address or domain name
		 * @param port Remote host port number
		 * @param query Parameter list of codec, cn and dtmf type numbers
		 */		
    
        public static SessionDescription create(String host,int port,String query)
        {
        	SessionDescription sdp = new SessionDescription();
        	
        	String codecPayload = null;
        	String cnPayload = null;
        	String dtmfPayload = null;
		
			StringTokenizer st = new StringTokenizer(query,"&");
			
					while(st.hasMoreTokens())
					{
						String token = st.nextToken();
						if(token.startsWith("codec="))
						{
							codecPayload = token.substring(6);
						}
						else if(token.startsWith("cn="))
						{
							cnPayload = token.substring(3);
						}
						else if(token.startsWith("dtmf="))
						{
							dtmfPayload = token.substring(5);
						}
						
					}				
			StringBuffer sb = new StringBuffer();

			sb.append(VERSION_FIELD).append(VERSION).append(CRLF);

			long num = random.nextLong();
			num &= (long)0xFFFE;
	
			sb.append(ORIGIN_FIELD).append('-').append(' ').append(num).append(' ').append(num).append(" IN IP4 ".intern()).append(host).append(CRLF);
			sb.append(SESSION_NAME_FIELD).append('-').append(CRLF);
			sb.append(CONNECTION_DATA_FIELD).append("IN IP4 ".intern()).append(host).append(CRLF);
			sb.append(TIME_FIELD).append("0 0".intern()).append(CRLF);
			sb.append(MEDIA_FIELD).append("audio ".intern()).append(port).append(" RTP/AVP ".intern()).append(codecPayload);
                            
			if(cnPayload!=null)			
			{
				sb.append(' ').append(cnPayload);
			}
			
			if(dtmfPayload!=null)
			{
				sb.append(' ').append(dtmfPayload);
			}
			
			sb.append(CRLF);

			if(dtmfPayload!=null)
			{
				sb.append(ATTRIBUTE_FIELD).append("rtpmap:").append(dtmfPayload).
				append(" telephone-event/8000".intern()).append(CRLF);
				
				sb.append(ATTRIBUTE_FIELD).append("fmtp:").append(dtmfPayload).
				append(" 0-11,16".intern()).append(CRLF);
			}
			
			if(cnPayload!=null)
			{
				sb.append(ATTRIBUTE_FIELD).append("rtpmap:").append(cnPayload).
				append(" CN/8000").append(CRLF);
			}
			
        	sdp.parse(sb.toString().getBytes());
        	return sdp;
        }
        
        static String getMediaURI(String address,String port,String codec,String cn,String dtmf) throws UnknownHostException
        {
			StringBuffer sb = new StringBuffer("rtp://").append(InetAddress.getByName(address).getHostAddress()).append(':').append(port);
			sb.append("?codec=").append(codec);
			if(cn!=null)
			{
				sb.append("&cn=").append(cn);
			}
			if(dtmf!=null)
			{
				sb.append("&dtmf=").append(dtmf);
			}                
	  
			return sb.toString();
        }

		void parse(byte[] buf)
		{
			StringTokenizer st = new StringTokenizer(new String(buf),CRLF);
			if(st.countTokens()<=0)
			{
				return;
			}
			
			ArrayList mediaDescription = new ArrayList();
			boolean connectionDataLocated = false;
			
			while(st.hasMoreTokens())
			{
				String field = st.nextToken();
				this.add(field);
				
				if(field.startsWith(ORIGIN_FIELD))
				{
					origin = field;
				}
				else if(field.startsWith(CONNECTION_DATA_FIELD))
				{
					if(mediaDescription.size()==0)
					{
						session_connection_data = field;				
					}
					else
					{
						mediaDescription.add(field);
						connectionDataLocated = true;
					}
				}
				else if(field.startsWith(MEDIA_FIELD))
				{
					if(mediaDescription.size()>0)
					{
						if(!connectionDataLocated)
						{
							mediaDescription.add(session_connection_data);
						} 
						else
						{
							connectionDataLocated = false;
						}
						mediaDescriptions.add(mediaDescription.toArray(new String[mediaDescription.size()]));
						mediaDescription.clear();
					}		
					
					mediaDescription.add(field);
				}	
				else if(field.startsWith(INFORMATION_FIELD))
				{
					int pos = -1;
					if((pos = field.indexOf(IBM_URI))!=-1)
					{
						ibm_uri = field.substring(++pos+IBM_URI.length());
					}
					else if((pos = field.indexOf(IBM_TOOLKIT))!=-1)
					{
						ibm_toolkit = field.substring(++pos+IBM_TOOLKIT.length());
					}
                	else if(mediaDescription.size()>0)	
					{
						mediaDescription.add(field);
					}
				} 
				else if(field.startsWith(BANDWIDTH_FIELD)||field.startsWith(KEY_FIELD)||
						field.startsWith(ATTRIBUTE_FIELD))
				{
					if(mediaDescription.size()>0)
					{
						mediaDescription.add(field);
					}
				}
			}	
			
			if(mediaDescription.size()>0)
			{
				if(!connectionDataLocated)
				{
					mediaDescription.add(session_connection_data);
				}
				mediaDescriptions.add(mediaDescription.toArray(new String[mediaDescription.size()]));
			}
		}
		
		/**
		 * Get the connection-data field
		 * 
		 * @return Connection data string or null if it does not exist
		 */
 				
		public String getConnectionData()
		{
			return session_connection_data;
		}

		/**
		 * Get the connection-data field for a specific media description
		 * 
		 * @param mediaDescription Media description
		 * @return Connection data string or null if it does not exist
		 */

		public String getConnectionData(String[] mediaDescription)
		{
			String data = null;

			for(int ct=0;ct<mediaDescription.length;ct++)
			{
				String field = mediaDescription[ct];
				if(field.startsWith(CONNECTION_DATA_FIELD))
				{
					data = field;
				}					
			}
			
			return data;
		}
		
		/**
		 * Get the originator and session identifier field
		 * 
		 * @return Origin string or null if it does not exist
		 */

		public String getOrigin()
		{
			return origin;
		}

		/**
		 * Get the ibm-uri field
		 * 
		 * @return ibm-uri string or null if it does not exist
		 */
		
		public String getIBM_URI()
		{
			return ibm_uri;
		}

		/**
		 * Get the ibm-toolkit field
		 * 
		 * @return ibm-toolkit string or null if it does not exist
		 */
		
		public String getIBM_TOOLKIT()
		{
			return ibm_toolkit;
		}

		/**
		 * Get all media descriptions
		 * 
		 * @return ArrayList consisting of String arrays, one per media description
		 */
		
		public ArrayList getMediaDescriptions()
		{
			return mediaDescriptions;
		}
		
		/**
		 * Get the media field for a specific media description
		 * 
		 * @param mediaDescription Single of a set of media descriptions
		 * @return Media description field or null if it does not exist 
		 */
		
		public String getMediaDescription(String[] mediaDescription)
		{
			String media_description = null;
		
			for(int ct=0;ct<mediaDescription.length;ct++)
			{
				String field = mediaDescription[ct];
				if(field.startsWith(MEDIA_FIELD))
				{
					media_description = field;
				}					
			}

			return media_description;
		}

		/**
		 * Get the MediaDescription whose media URI contains the address
		 * 
		 * @param address Address to look for
		 * @return Matching MediaDescription, or the last one if none matches
		 * @throws UnknownHostException If a connection address cannot be resolved
		 */
		
		public String[] getMediaDescription(InetAddress address) throws UnknownHostException
		{
			String[] mediaDescription = null;
			String addr = "//" + address.getHostAddress() + ":";
		
			for(int i=0;i<mediaDescriptions.size();i++)
			{			
				mediaDescription = (String[])mediaDescriptions.get(i);	
				String uri = getMediaURI(mediaDescription);

				int pos = uri.indexOf(addr);
				if(pos!=-1)
				{
					break;
				}
			
			}	
			
			return mediaDescription;
		}				

		/**
		 * Get the MediaURI for a specific MediaDescription
		 * 
		 * @param mediaDescription Single of a set of media descriptions
		 * @return MediaURI
		 * @throws UnknownHostException If the connection address cannot be resolved
		 */
		
		public String getMediaURI(String[] mediaDescription) throws UnknownHostException
		{
			String media_description = null;
			String connection_data = null;
			
			String cn = null;
			String dtmf = null;
		
			for(int ct=0;ct<mediaDescription.length;ct++)
			{
				String field = mediaDescription[ct];
				
				if(field.startsWith(CONNECTION_DATA_FIELD))
				{
					connection_data = field;
				}					
				else if(field.startsWith(MEDIA_FIELD))
				{
					media_description = field;
				}
				else if(field.startsWith(ATTRIBUTE_FIELD))
				{
					int pos = field.indexOf("rtpmap:")+7;
					
					if(field.indexOf("CN")!=-1)
					{
						cn = field.substring(pos,field.indexOf(' ',pos));
					}
					else if(field.indexOf("telephone-event")!=-1)
					{
						dtmf = field.substring(pos,field.indexOf(' ',pos));
					}
				}
			}

			String address = getConnectionDataValue(connection_data,CONNECTION_ADDRESS);
			String port = getMediaDescriptionValue(media_description,PORT_SUBFIELD);
			String fmt_list = getMediaDescriptionValue(media_description,FMT_LIST_SUBFIELD);
			String codec = getDefaultMediaFormat(fmt_list);

			return getMediaURI(address,port,codec,cn,dtmf);
		}

		/**
		 * Get the MediaURI associated with the specified destination from within the SDP. 
		 * 
		 * @param destination Desired destination, may be IP address or domain name
		 * @return MediaURI string matching the destination
		 */
		
		public String getMediaURI(String destination) throws UnknownHostException
		{
			String uri = null;
			destination = InetAddress.getByName(destination).getHostAddress();

			for(int i=0;i<mediaDescriptions.size();i++)
			{			
				uri = getMediaURI((String[])mediaDescriptions.get(i));	

				int pos = uri.indexOf("//"+destination+":");
				if(pos!=-1)
				{
					break;
				}
				uri = null;			
			}	
			
			return uri;
		}				
				
		/**
		 * Get a specific subfield from a media description field
		 * 
		 * @param mediaDescription Media descrption field
		 * @param subfield Subfield offset
		 * @return String value of subfield
		 */

		public String getMediaDescriptionValue(String mediaDescription,int subfield)
		{
			String value = null;
			StringTokenizer st = new StringTokenizer(mediaDescription);
			String media = st.nextToken();
			String port = st.nextToken();
			String transport = st.nextToken();
			
			switch(subfield)
			{
				case MEDIA_SUBFIELD:
					value = media;
					break;
				case PORT_SUBFIELD:
					value = port;
					break;
				case TRANSPORT_SUBFIELD:
					value = transport;
					break;
				case FMT_LIST_SUBFIELD:
					value = mediaDescription.substring(mediaDescription.indexOf(transport)+transport.length());
					break;
			}
			
			return value;
		}

		/**
		 * Get a specific subfield from a connection data field
		 * 
		 * @param connectionData Connection data field
		 * @param subfield Subfield offset
		 * @return String value of subfield
		 */
		
		public String getConnectionDataValue(String connectionData,int subfield)
		{
			String value = null;
			StringTokenizer st = new StringTokenizer(connectionData);
			String network_type = st.nextToken();
			String address_type = st.nextToken();
			String connection_address = st.nextToken();
			
			switch(subfield)
			{
				case NETWORK_TYPE_SUBFIELD:
					value = network_type;
					break;
				case ADDRESS_TYPE_SUBFIELD:
					value = address_type;
					break;
				case CONNECTION_ADDRESS:
					value = connection_address;
					break;
			}	
			
			return value;
		}
		
		/**
		 * Get the default media format from a format list
		 * 
		 * @param formatList Format list
		 * @return String value of default media format
		 */
		
		public String getDefaultMediaFormat(String formatList)
		{
			String value = null;
			StringTokenizer st = new StringTokenizer(formatList);
						
			if(st.countTokens()>0)
			{
				value = st.nextToken();
			}
			else
			{
				value = formatList;
			}
			
			return value;
		}
		
		/**
		 * Get SessionDescription entries as a string
		 * 
		 * @return String value of entries in this collection
		 */
		
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			Object[] entries = this.toArray();
			
			for(int i=0;i<entries.length;i++)
			{
				buffer.append(entries[i]);
				buffer.append(CRLF);
			}
			return buffer.toString();
		}
}
