package com.ibm.vxi.srvc;

/**
 * <code>Resolveable</code> is implemented by the services that fetch
 * resources (audio, grammars) through the interpreter.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface Resolveable {

  /**
   * Set the resolver used to fetch resources.
   * @param resolver the resource resolver, or null to drop it.
   */
  public void setResourceResolver(ResourceResolver resolver);
}
