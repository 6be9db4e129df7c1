/*
 * Stand-in for the application server SIP stack's configuration holder. It keeps the properties handed
 * to it (the SIP phone's phone.properties) for the JAIN SIP stand-in (jain.protocol.ip.sip), which reads
 * sip.listen.host, sip.listen.port, sip.listen.transport and sip.transaction.timeout.
 */
package com.ibm.ws.sip.stack.transaction.util;

import java.util.Properties;

public class ApplicationProperties {

	private static final ApplicationProperties instance = new ApplicationProperties();

	private final Properties props = new Properties();

	public static ApplicationProperties getInstance() {
		return instance;
	}

	public void add(Properties p) {
		props.putAll(p);
	}

	public String getProperty(String key, String def) {
		String v = props.getProperty(key);
		return (v == null || v.trim().length() == 0) ? def : v.trim();
	}
}
