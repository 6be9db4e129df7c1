package com.ibm.vxi.srvc;

import java.util.Locale;

/**
 * <code>ServiceMgr</code> creates and releases the services of one type.
 * The interpreter finds the manager of each service type in its registry.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface ServiceMgr {

  /**
   * Create a service.
   * @param locale the locale the service is for.
   * @param mgrData the platform data of the session asking for the service.
   * @return the service.
   * @throws ServiceUnavailableException if the service can not be had now.
   * @throws ServiceNotSupportedException if the service is not supported.
   */
  public Service createService(Locale locale, Object mgrData)
    throws ServiceUnavailableException, ServiceNotSupportedException;

  /**
   * Release a service made by this manager.
   * @param service the service to release.
   */
  public void releaseService(Service service);
}
