package com.ibm.voicetools.debug.vxml.runtime;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * WVXProperties provide information about WVX properties.
 */

public class WVXProperties {

    // Default server properties
    public static String DEFAULT_SERVER_NAME = "IBMVoiceServer";
    public static String DEFAULT_CELL_NAME = "localhost";
    public static String DEFAULT_NODE_NAME = "localhost";
    public static String DEFAULT_SERVER_ADDRESS = "127.0.0.1";
    public static int DEFAULT_SERVER_PORT = 5070;
    public static int DEFAULT_SOAP_PORT = 58880;
    public static String DEFAULT_RECO_URI = "rtsp://{0}/media/recognizer";
	public static String DEFAULT_TTS_URI = "rtsp://{0}/media/synthesizer";

    // Property search order for determining WVX properties, for debug plugin these are 
    // the properties that are being considered.
    //           1. sipcontainer.properties
    private static String WVX_PROPERTY_FILE = "/properties/sipcontainer.properties";

    // Method: getProperty
    // Get the value for a WVX Server property
    // Input:
    //    key - property key
    // Returns:
    //    The property value
    public static String getProperty(String key) {
        HashMap properties = loadWVXProperties();
        String value = null;
        if (properties.containsKey(key)) {
        	value = (String) properties.get(key);
        }
        return value;
        
    }

    // Method: getWVXPropertiesURL()
    // Get the URL for the WVX property file: <WAS path>/properties/sipcontainer.properties
    // Input:
    //     none
    // Returns:
    //     URL - property file url
    private static URL getWVXPropertiesURL() throws Exception {
        String strDir = "file:///";
        String wsHome = WASAdminClient.getInstance().getWAS51Path();
        String strFile = WVX_PROPERTY_FILE;
        URL fileURL = null;
        String strProps = strDir + wsHome + strFile;
        fileURL = new URL( strProps );
        return fileURL;
    }
    
    // Method: loadWVXProperties()
    // Load properties from the WVX property file
    // Input:
    //     none
    private static HashMap loadWVXProperties() {
        HashMap properties = null;
        URL url = null;
       
        try {
            url = getWVXPropertiesURL();
		    properties = loadOptions(url);
        } catch (Exception e) {
        	properties = null;
        }
        return properties;
    }
    
    // Method: loadOptions(URL url)
    // loadOptions - load the properties of the given file
    // Input:
    //     URL -- url is properties file to load
    private static HashMap loadOptions(URL url) {
        Properties properties;
        int SizeGrowth = 10;
        HashMap propertyTable = new HashMap(SizeGrowth);
        try {
            if (url == null) return propertyTable; // nothing to be loaded
            String protocol = url.getProtocol();
            if (!protocol.equals("file")) return propertyTable;
        
            String filename = url.getFile().replace('/', File.separatorChar);
        
            // Store in HashMap 
            properties = new Properties();
            InputStream inStream = url.openStream();
            try {
                properties.load(inStream);
            } finally {
                inStream.close();
            }
            Enumeration propNames = properties.propertyNames();
            while (propNames.hasMoreElements()) {
                String propName       = (String) propNames.nextElement();
                String propertyValue  = properties.getProperty(propName);
                propertyTable.put(propName, propertyValue);
            }
            return propertyTable;
        
        } catch (Exception e) {
        	return propertyTable;
        }
    }
    
	/**
	 * Returns synthesize URI consistent with server.
	 * 
	 */
	public static String getLocalTTSURI(){
		return MessageFormat.format(DEFAULT_TTS_URI, new String("localhost"));
	}

	/**
	 * Returns recognizer URI consistent with server.
	 */
	public static String getLocalRecoURI(){
		return MessageFormat.format(DEFAULT_RECO_URI, new String("localhost"));
	}

}
