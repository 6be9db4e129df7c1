package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.config.ConfigComponentService;
import com.ibm.voice.server.common.config.ConfigConstants;
import com.ibm.voice.server.common.config.ConfigFactory;
import com.ibm.vxi.intp.FeatureDescriptor;
import com.ibm.vxi.intp.PropertyDescriptor;

import java.util.Enumeration;
import java.util.Properties;

/**
 * VXP configuration 
 * from WVX_CONFIG configuration component.
 * 
 */
final public class Config implements ConfigConstants {
	private static String CN = "Config";
	private static FeatureDescriptor FEATURES = null;
	private static PropertyDescriptor PROPERTIES = null;
	
	/** Timeout (in ms) for VXML cancel */
	private static long vxpCancelTimeout = 60000;
	/** directory path to store VXML sources */
	private static String vxpVxmlSourceDir = "/tmp/vxmlsrc";
	/** servlet to retrieve VXML source */
	private static String vxpVxmlSourceServlet = null;
	/** Timeout (in ms) for retrieving break point */
	private static long vxpBreakpointTimeout = 300000;
	
	static void init() {
		boolean trace = RAS.isL3();
		StringBuffer buff = null;
		if (trace) buff = new StringBuffer(300);
		
		ConfigComponentService cfg = 
			ConfigFactory.getConfigComponent("WVX_CONFIG");

		try {
			// Configuration properties of VXP
			vxpCancelTimeout = 
				getTimeout(cfg.get("com.ibm.voice.server.vxp.cancel-timeout"));
			vxpVxmlSourceDir = 
				cfg.get("com.ibm.voice.server.vxp.vxml-source-dir");
			vxpVxmlSourceServlet = 
				cfg.get("com.ibm.voice.server.vxp.vxml-source-servlet");
			vxpBreakpointTimeout = 
				getTimeout(cfg.get("com.ibm.voice.server.vc.rspcomp"));

			if (trace) {
				buff.append("\nVXP Configuration:");
				buff.append("\n\tvxpCancelTimeout=").append(vxpCancelTimeout);
				buff.append("\n\tvxpVxmlSourceDir=").append(vxpVxmlSourceDir);
				buff.append("\n\tvxpVxmlSourceServlet=").append(vxpVxmlSourceServlet);
				buff.append("\n\tvxpBreakpointTimeout=").append(vxpBreakpointTimeout);
			}	
		} catch (Exception e) {
			RAS.err(null,CN, "init", e);
		}
		
		// Configuration properties of VXIinterpreter
		try {
			//Feature Descriptor for the vxi intp
			Properties vxiProperties = 
				cfg.getList("com.ibm.vxi.*"); 
			FEATURES = FeatureDescriptor.make(vxiProperties);
			PROPERTIES = PropertyDescriptor.make(vxiProperties);
			FEATURES.setFeature("com.ibm.vxi.intp.debugmode", Boolean.valueOf(
				cfg.get("com.ibm.vxi.intp.debugmode")));   // for debugging only
			if (trace) {
				Enumeration features = FEATURES.getFeatures();
				buff.append("\nFeatureDescritor:");
				while (features.hasMoreElements()) {
					String feature = (String) features.nextElement();
					buff.append("\n\t").append(feature).append('=')
					    .append(FEATURES.getFeature(feature));
				}
				Enumeration properties = PROPERTIES.getProperties();
				buff.append("\nPropertyDescriptor:");
				while (properties.hasMoreElements()) {
					String property = (String) properties.nextElement();
					buff.append("\n\t").append(property).append('=')
					    .append(PROPERTIES.getProperty(property));
				}
			}
		} catch (Exception e) {
			RAS.err(null,CN, "init", e);
		}
		
		if (trace) RAS.l3("null", CN, "init", buff.toString());
	}
	
	static void destroy() {
		PROPERTIES = null;
		FEATURES = null;
	}
	
	
	final FeatureDescriptor getFeatureDescriptor() { return FEATURES;}
	final PropertyDescriptor getPropertyDescriptor() { return PROPERTIES;}

	/**
	 * Retrieves a property and constructs a new Integer object with the value. If 
	 * the property is not set or otherwise cannot be retrieved, a value of -1 
	 * will be used.
	 * 
	 * @param cfg		The configuration component instance to use
	 * @param property		The property to retrieve
	 * 
	 * @return			An Integer object containing the established value
	 */
	static final Integer getIntObj(ConfigComponentService cfg, String property) {
		try {
			return Integer.valueOf(cfg.get(property));
		} catch (Exception e) { }
		return new Integer(-1);
	}
	
	/**
	 * Retrieves a time out value from the given string that may be suffixed by
	 * 's' or 'ms'. If the string simply consists of digits then the value 
	 * is treated as being in milliseconds.
	 * @param strVal timeout value in seconds or milliseconds
	 * @return long  timeout value in milliseconds
	 */
	
	private static long getTimeout(String strVal) {
		long timeout = 1;
		strVal = strVal.trim();
		if (strVal.endsWith("ms")) {
			strVal = strVal.substring(0, strVal.length() - 2);
		} else if (strVal.endsWith("s")) {
			strVal = strVal.substring(0, strVal.length() - 1);
			timeout = 1000;
		}
		timeout *= Long.parseLong(strVal.trim());
		return timeout;
	}
	
	/**
	 * Retrieves the VXP VXML cancel timeout in ms.
	 * 
	 * @return cancel timeout
	 */
	final long getCancelTimeout() {
		return vxpCancelTimeout;
	}

	/**
	 * Retrieves the directory path for VXML source.
	 *
	 * @return  VXML source directory
	 */
	String getVoicexmlSourceDirectory() {
		return vxpVxmlSourceDir;
	}

	/**
	 * Retrieves the servlet url for VXML source.
	 * 
	 * @return VXML source servlet url
	 */
	String getVoicexmlSourceServlet() {
		return vxpVxmlSourceServlet;
	}

	/**
	 * Retrieves the VXP break point wait time in ms
	 *
	 * @return long break point timeout
	 */
	final long getBreakpointTimeout() {
		return vxpBreakpointTimeout;
	}
	
}
