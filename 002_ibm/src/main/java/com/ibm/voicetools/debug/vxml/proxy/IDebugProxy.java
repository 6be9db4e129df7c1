/*
 * Declares what the debug model needs from a connection to a voice server: connection settings,
 * start and stop, expression evaluation, property listing, resuming from a breakpoint and
 * disconnecting. Most calls can throw DebugException.
 */
package com.ibm.voicetools.debug.vxml.proxy;

import org.eclipse.debug.core.DebugException;

public interface IDebugProxy
{
    public void setProxy(String proxy, int port) throws DebugException;
    public void setServer(String server, int port) throws DebugException;
    public void setToolkitMode(String dbgMode);
    public void setBaseDocumentURI(String dbgURI);
    public void start() throws DebugException;
    public void stop() throws DebugException;
    public Object eval(String expr) throws DebugException;
    public String[] getPropertyNames(String base) throws DebugException;
    public void resume() throws DebugException;
    public void disconnect();
}
