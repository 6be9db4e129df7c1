package com.ibm.vxi.srvc.tel;

import java.util.EventListener;

/**
 * <code>TransferListener</code> is told the outcome of a call transfer.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface TransferListener extends EventListener {

  /**
   * Called when a transfer ends.
   * @param event the transfer outcome.
   */
  public void transfer(TransferEvent event);
}
