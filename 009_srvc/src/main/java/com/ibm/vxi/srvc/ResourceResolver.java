package com.ibm.vxi.srvc;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * <code>ResourceResolver</code> fetches a resource for a service. The
 * interpreter implements it, so services fetch with the interpreter's
 * cache and fetch properties.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface ResourceResolver {

  /**
   * Resolve a resource.
   * @param base the base URI, or null.
   * @param uri the URI of the resource.
   * @param mediaType the accepted media type.
   * @param resourceInfo fetch information (headers and fetch properties), or null.
   * @param headersOut receives the response headers, or null.
   * @return the content of the resource.
   * @throws ResourceException if the resource can not be fetched.
   */
  public InputStream resolveResource(String base, String uri, String mediaType,
    Hashtable resourceInfo, Hashtable headersOut) throws ResourceException;
}
