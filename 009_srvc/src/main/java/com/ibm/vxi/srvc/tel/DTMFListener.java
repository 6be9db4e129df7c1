package com.ibm.vxi.srvc.tel;

import java.util.EventListener;

/**
 * <code>DTMFListener</code> receives the DTMF recognition results of a
 * grammar.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface DTMFListener extends EventListener {

  /**
   * Called with a DTMF result.
   * @param event the result.
   */
  public void dtmfInput(DTMFEvent event);
}
