/*
 * Describes a document to fetch or run: its HTTP method code, body stream, headers, cookies, URI
 * and media type.
 */
package com.ibm.voice.server.vxp;

import java.io.InputStream;
import java.util.Map;

public interface DocumentInfo {
        /**
         * Codes for getHttpMethod: 0 stands for GET and 1 for POST.
         */
        public static final short METHOD_GET = 0;
        public static final short METHOD_POST = 1;
	public short getHttpMethod();
	public InputStream getInputStream();
	public Map getHttpHeaders();
	public Map getCookies();
	public String getURI();
        public String getMediaType();
}
