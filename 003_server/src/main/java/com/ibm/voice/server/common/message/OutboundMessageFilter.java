/*
 * Renames header keys on outbound messages through a name table that the static initializer loads
 * once from .header.properties, looking first in the config directory under the WVS_ROOT system
 * property (default /opt/WebSphere/VoiceServer) and then on the classpath. filterOutboundMessage
 * rewrites the message's own header map and, unless its content type is application/sdp, parses
 * the body as a nested message, renames that message's headers too and serializes it back into the
 * body. The table is static and shared by every instance; after loading it is only read.
 */
package com.ibm.voice.server.common.message;

import com.ibm.voice.server.common.log.ILogger;
import com.ibm.voice.server.common.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class OutboundMessageFilter extends MessageFilter {

    static Properties headers = null;
    static final String HEADERS_FILE = ".header.properties";
    static final String CONTENT_TYPE = "content-type";
    static final String APPLICATION_SDP = "application/sdp";

    private static final String CNAME = "OutboundMessageFilter";
    private static final String GROUP = "IBM WVS";
    private static final String COMP_SHORT_NAME = "Common";
    private static final String COMP_NAME = "Common";
    private static final ILogger logger = LogFactory.createLogger(GROUP, COMP_SHORT_NAME, COMP_NAME);
    
    static Class filterClass;

    public OutboundMessageFilter() {
    }

    static {

	if ( headers == null ) {
	    Class cls = filterClass;
	    if ( cls == null ) {
		try {
		    cls = Class.forName("com.ibm.voice.server.common.message.OutboundMessageFilter");
		} catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
		}
		filterClass = cls; 
	    }
	    // Any failure inside is logged and leaves the table holding whatever was loaded, empty
	    // when no file was found (load then receives a null stream), so header names pass through
	    // unchanged.
	    synchronized(cls) {
		if ( headers == null ) {
		    try {
			headers = new Properties();
        	String headerFilename = new StringBuffer(System.getProperty("WVS_ROOT", "/opt/WebSphere/VoiceServer")).append("/config/").append(HEADERS_FILE).toString(); // try $WVS_ROOT/config first then the classpath
        	InputStream headerInputStream = null;
            File headerFile = new File(headerFilename);
            if ( headerFile.exists() ) {
                headerInputStream = new FileInputStream(headerFile);
            } else {
                headerFilename = HEADERS_FILE; // try the classpath
                Class resourceClass = filterClass;
                if ( resourceClass == null ) {
                    try {
                        resourceClass = Class.forName("com.ibm.voice.server.common.message.OutboundMessageFilter");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    filterClass = resourceClass; 
                }
                headerInputStream = resourceClass.getClassLoader().getResourceAsStream(headerFilename); 
            }
			try {
			    headers.load(headerInputStream);
			} finally {
			    if ( headerInputStream != null ) {
				headerInputStream.close();
			    }
			}
            logger.msg(null, 1L, CNAME, "static", "CWVCC0006I", headerFilename);
		    } catch (Exception e) {
				logger.exception(null, 4L, CNAME, "static", e);
		    }
		}
	    }
	}
    }
    
    public Message filterOutboundMessage(Message message) {
    
	final String MNAME = "filterOutboundMessage";
	
	// First look at headers of the message itself
	String contentType = message.getHeader(CONTENT_TYPE);
	// Content type is read before this swap because renaming may change its key, after which the
	// lookup would miss; the new map is a plain HashMap, so header order is not kept.
	HashMap transportHeaders = transformMessageHeaders(message.getHeaders());
	message.setHeaders(transportHeaders);
	
	// Now check message body if not SDP
	if ( contentType != null && !contentType.equals(APPLICATION_SDP) ) {
	    // A body parse or serialization failure is only logged and leaves the body untouched,
	    // while the outer headers stay renamed.
	    Message mrcpMessage = MessageFactory.createMessage();
	    try {
		mrcpMessage.parse(message.getBody());
		HashMap mrcpHeaders = transformMessageHeaders(mrcpMessage.getHeaders());
		mrcpMessage.setHeaders(mrcpHeaders);
		message.setBody(mrcpMessage.getBytes());
	    } catch (MessageException e) {
		logger.exception(null, 4L, CNAME, MNAME, e);
	    }
	}

	return message;
    }

    private HashMap transformMessageHeaders(HashMap messageHeaders) {
	
	HashMap transformedHeaders = new HashMap();
	Iterator headerIterator = messageHeaders.keySet().iterator();
	while ( headerIterator.hasNext() ) {
	    String header = (String) headerIterator.next();
	    String value = (String)messageHeaders.get(header);
	    // Lookup uses the key exactly as stored; unmapped keys are kept, and if two keys map to
	    // one name the later one in iteration overwrites the earlier.
	    String transformedHeader = (String) headers.get(header);
	    if ( transformedHeader != null ) {
		transformedHeaders.put(transformedHeader, value);
	    } else {
		transformedHeaders.put(header, value);
	    }
	}
	return transformedHeaders;
    }

}
