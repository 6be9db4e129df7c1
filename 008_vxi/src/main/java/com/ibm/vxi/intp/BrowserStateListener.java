/*
 * Callbacks for the state changes of a VoiceBrowser: seven methods each receive a
 * BrowserStateEvent holding the old and new state bits, while browserError gets a
 * BrowserErrorEvent instead.
 */
package com.ibm.vxi.intp;

import java.util.EventListener;

/**
 * Receives the state changes of a <code>VoiceBrowser</code>
 * (see <code>VoiceBrowser.setBrowserStateListener</code>).
 */
public interface BrowserStateListener extends EventListener
{
    public void browserAllocating(BrowserStateEvent e);

    public void browserAllocated(BrowserStateEvent e);

    public void browserDeallocating(BrowserStateEvent e);

    public void browserDeallocated(BrowserStateEvent e);

    public void browserProcessing(BrowserStateEvent e);

    public void browserStopping(BrowserStateEvent e);

    public void browserStopped(BrowserStateEvent e);

    public void browserError(BrowserErrorEvent e);
}
