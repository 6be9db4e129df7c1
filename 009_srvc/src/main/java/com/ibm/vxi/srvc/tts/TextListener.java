package com.ibm.vxi.srvc.tts;

import java.util.EventListener;

/**
 * <code>TextListener</code> receives the <code>TextEvent</code>s of queued
 * text.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface TextListener extends EventListener {

  /**
   * Called on a mark or at the end of speaking.
   * @param event the text event.
   */
  public void textEvent(TextEvent event);
}
