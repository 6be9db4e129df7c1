package com.ibm.vxi.srvc.aud;

import java.util.EventListener;

/**
 * <code>AudListener</code> receives the <code>AudEvent</code>s of audio
 * playing and recording.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface AudListener extends EventListener {

  /**
   * Called when playing or recording ends.
   * @param event the audio event.
   */
  public void audioEvent(AudEvent event);
}
