package com.ibm.vxi.srvc.tel;

import java.util.EventListener;

/**
 * <code>DisconnectListener</code> is told when the call is disconnected.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface DisconnectListener extends EventListener {

  /**
   * Called when the call is disconnected.
   * @param event the disconnect event.
   */
  public void disconnect(DisconnectEvent event);
}
