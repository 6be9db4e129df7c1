/*
 * Management interface of the JMX HTTP adaptor stand-in (see Listener).
 */
package com.tivoli.jmx.http_pa;

public interface ListenerMBean {

	void startListener() throws java.io.IOException;

	void stopListener();

	int getPort();
}
