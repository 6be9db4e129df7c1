package com.ibm.voice.server.common.config;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * WVX configuration.
 */
class ConfigWvx extends ConfigBase 
{
private String WVX_ROOT = System.getProperty("WVX_ROOT", null);
private String WVX_EAR_ROOT = System.getProperty("WVX_EAR_ROOT", null);
private String directory = null;
static final String SHORTNAME = "wvxAdmin";
static final String COMPONENT = "IBM WebSphere Voice " + SHORTNAME;
static final com.ibm.voice.server.common.log.ITracer trc = com.ibm.voice.server.common.log.LogFactory.createTracer("IBM WebSphere Voice", COMPONENT);
static final com.ibm.voice.server.common.log.ILogger log = com.ibm.voice.server.common.log.LogFactory.createLogger("IBM WebSphere Voice", COMPONENT, SHORTNAME);
static final String CN = "ConfigWvx";
// One file name per access level; only the public level has a file.
private String[] names = new String[] {
	"wvx.properties", null, null
};

ConfigWvx()
{
	final String MN = "<init>";
	boolean isJ2EE = System.getProperty("wvs.runtime.mode", "j2ee").equalsIgnoreCase("j2ee");
	if (trc.isLevel1()) trc.trace(null, 2048L, CN, MN,
			"wvs.runtime.mode=" + System.getProperty("wvs.runtime.mode", "j2ee"));
	if (null == WVX_ROOT) {
		if (isJ2EE) {
			WVX_ROOT = getWebsphereVariable("${WVX_ROOT}");
		}
		if (null == WVX_ROOT) WVX_ROOT = System.getProperty("user.home");
	}
	if (null == WVX_EAR_ROOT) {
		if (isJ2EE) {
			WVX_EAR_ROOT = getWebsphereVariable("${WVX_EAR_ROOT}");
			if (null == WVX_EAR_ROOT) {
				// Try to get WVX_EAR_ROOT indirectly via APP_INSTALL_ROOT.
				String appInstallRoot = getWebsphereVariable("${APP_INSTALL_ROOT}");
				if (null != appInstallRoot) WVX_EAR_ROOT = appInstallRoot + "/wvx";
			}
		}
		if (null == WVX_EAR_ROOT) WVX_EAR_ROOT = System.getProperty("user.home");
	}

	//
	//	Always store the root paths in portable format. Don't use '\' if using
	//	Windows, they will have unexpected results! 
	//
	WVX_ROOT = normalizePath(WVX_ROOT);
	WVX_EAR_ROOT = normalizePath(WVX_EAR_ROOT);

	//
	//	Configuration files are read from below WVX_ROOT, and
	//	properties can contain ${WVX_ROOT} variables:
	//
	directory = WVX_ROOT + "/config/";
	
	//
	//	Useful for debugging: note what directory we read configuration from:
	//
	if (trc.isLevel1()) {
		trc.trace(null, 2048L, CN, MN, "WVX_ROOT=" + WVX_ROOT);
		trc.trace(null, 2048L, CN, MN, "WVX_EAR_ROOT=" + WVX_EAR_ROOT);
		trc.trace(null, 2048L, CN, MN, "Config directory=" + directory);
	}
}

private String normalizePath(String p) {
	return p.replace('\\', '/');
}

private String getWebsphereVariable(String var) {
	try {
		// Expand the variable through an AdminOperations mbean, preferring
		// the one of this node.
		String localhostname = InetAddress.getLocalHost().getHostName();
		int index;
		if ((index=localhostname.indexOf('.')) > -1)
			localhostname = localhostname.substring(0, index);
		javax.management.MBeanServer mbServer = com.ibm.websphere.management.AdminServiceFactory.getMBeanFactory().getMBeanServer();
		javax.management.ObjectName oname = 
			new javax.management.ObjectName("WebSphere:*,type=AdminOperations,node=" + localhostname);
		java.util.Set mbeans = null;
		mbeans = mbServer.queryNames(oname, null);
		if (mbeans != null && !mbeans.isEmpty())
			oname = (javax.management.ObjectName) mbeans.toArray()[0];
		else {
			// If there is none for this node, then try any type=AdminOperations
			oname = new javax.management.ObjectName("WebSphere:*,type=AdminOperations");
			mbeans = mbServer.queryNames(oname, null);
			if (mbeans != null && !mbeans.isEmpty())
				oname = (javax.management.ObjectName) mbeans.toArray()[0];
			else
				oname = null;
		}
		String result = (String) mbServer.invoke(oname, "expandVariable", new String[] {var}, new String[]{"java.lang.String"});
		return var.equals(result) ? null : result;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}

String getDirectory()
{
	return directory;
}

String[] getNames()
{
	return names;
}

@Override
com.ibm.voice.server.common.log.ITracer getTracer()
{
	return trc;
}

@Override
String valueNormalize(String value)
{
	value = super.valueNormalize(value);
	value = replaceAll(value, "${WVX_ROOT}", WVX_ROOT);
	value = replaceAll(value, "${WVX_EAR_ROOT}", WVX_EAR_ROOT);

	//
	//	We can't guarantee the correctness of ${WVX_ROOT} on Windows
	//	which uses directories with blanks. So, ensure URL's are correct:
	//
	if (value.startsWith("file:")) {
		try {
			String file = value.substring("file:".length());
			if (file.charAt(0) != '/') value = "file:///" + file;
			else if (file.charAt(1) != '/') value = "file://" + file;
			else if (file.charAt(2) != '/') value = "file:/" + file;
			try {
				new URI(value);
			}
			catch (URISyntaxException ex) {
				value = new URI("file", null, value.substring("file:".length()), null).toString();
			}
		}
		catch (URISyntaxException ex) {
			System.out.println(CN + ": Failed to normalize: " + value);
		}
	}
		
	return value;
}

private String replaceAll(String value, String sub, String with)
{
	int i = value.indexOf(sub);
	int j = 0;
	if (0 == i) {
		j = value.indexOf("}", i)+1; 
		return replaceAll (with + value.substring(j), sub, with);
	}
	if (i > 0) {
		j = value.indexOf("}", i)+1; 
		return replaceAll(value.substring(0, i) + with + value.substring(j), sub, with);
	}
	return value;
}


} // class def
