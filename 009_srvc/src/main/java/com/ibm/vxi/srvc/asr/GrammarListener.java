package com.ibm.vxi.srvc.asr;

import java.util.EventListener;

/**
 * <code>GrammarListener</code> receives the speech recognition results of
 * a grammar.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface GrammarListener extends EventListener {

  /**
   * Called with a recognition result.
   * @param event the result.
   */
  public void speechInput(GrammarEvent event);
}
