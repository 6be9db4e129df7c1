/*
 * Stand-in for the JMX HTTP protocol adaptor (com.tivoli.jmx.http_pa). Registered as an MBean; its
 * startListener operation serves, on this machine only (127.0.0.1, port from the system property
 * jmx.http.port, default any free port), a plain-text list of the MBeans registered in its server.
 */
package com.tivoli.jmx.http_pa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.TreeSet;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class Listener implements ListenerMBean, MBeanRegistration {

	private MBeanServer server;
	private HttpServer http;

	public Listener() {
	}

	public synchronized void startListener() throws IOException {
		if (http != null) return;
		int port = Integer.getInteger("jmx.http.port", 0).intValue();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StringBuffer sb = new StringBuffer();
				if (server != null) {
					Iterator it = new TreeSet(server.queryNames(null, null)).iterator();
					while (it.hasNext()) sb.append(it.next()).append('\n');
				}
				byte[] body = sb.toString().getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		http.start();
	}

	public synchronized void stopListener() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public synchronized int getPort() {
		return http == null ? -1 : http.getAddress().getPort();
	}

	public ObjectName preRegister(MBeanServer server, ObjectName name) {
		this.server = server;
		return name;
	}

	public void postRegister(Boolean done) {
	}

	public void preDeregister() {
		stopListener();
	}

	public void postDeregister() {
	}
}
