package com.ibm.vxi.srvc.tel;

import java.util.EventObject;

/**
 * <code>DisconnectEvent</code> reports that the call of a
 * <code>TelService</code> was disconnected.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public class DisconnectEvent extends EventObject {

  /**
   * Construct a DisconnectEvent.
   * @param source the telephony service that lost its call.
   */
  public DisconnectEvent(TelService source) {
    super(source);
  }
}
