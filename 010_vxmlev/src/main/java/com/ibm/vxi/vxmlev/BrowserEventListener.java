package com.ibm.vxi.vxmlev;

/**
 * <code>BrowserEventListener</code> is told what the browser does: when it
 * starts and stops, when a document is loaded or unloaded, and when a
 * breakpoint is hit. It is the hook for debuggers and tools.
 *
 */
public interface BrowserEventListener {

  /**
   * Called when the browser starts a session.
   */
  public void browserStarted();

  /**
   * Called when the browser ends a session.
   */
  public void browserStopped();

  /**
   * Called when a document is loaded.
   * @param event the loaded document.
   */
  public void documentLoaded(DocumentEv event);

  /**
   * Called when a document is unloaded.
   * @param event the unloaded document.
   */
  public void documentUnloaded(DocumentEv event);

  /**
   * Called when the browser stops at a breakpoint. The browser waits until
   * this method returns.
   * @param event the breakpoint.
   */
  public void breakpoint(BreakpointEv event);
}
