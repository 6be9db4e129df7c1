package com.ibm.vxi.srvc;

import java.util.Locale;

/**
 * <code>Service</code> is the base interface of every service the platform
 * hands to the interpreter (tts, aud, asr, tel, ctrl). It carries the
 * properties, the locale the service was made for, and interruption.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface Service {

  /**
   * Set a service property.
   * @param name the property name.
   * @param value the property value.
   * @throws ServiceException if the service can not take the property.
   * @throws IllegalArgumentException if the value is not valid for the property.
   */
  public void setProperty(String name, String value)
    throws ServiceException, IllegalArgumentException;

  /**
   * Get a service property.
   * @param name the property name.
   * @return the property value, or null.
   */
  public String getProperty(String name);

  /**
   * Get the locale of the service.
   * @return the locale the service was created for.
   */
  public Locale getLocale();

  /**
   * Interrupt the current operation of the service.
   * @param immediate true to stop at once.
   * @throws ServiceStateError if the service can not be interrupted.
   */
  public void interrupt(boolean immediate) throws ServiceStateError;
}
