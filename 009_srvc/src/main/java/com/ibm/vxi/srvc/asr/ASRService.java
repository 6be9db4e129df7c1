package com.ibm.vxi.srvc.asr;

import com.ibm.vxi.srvc.GrammarProcessor;
import com.ibm.vxi.srvc.Service;

/**
 * <code>ASRService</code> is the speech recognition service. Grammars are
 * added and enabled through <code>GrammarProcessor</code>; results come back
 * to each grammar's <code>GrammarListener</code>.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface ASRService extends GrammarProcessor, Service {

  /**
   * Set the URI of the incoming sound stream.
   * @param uri URI string of the source.
   */
  public void setMediaInputStreamURI(String uri);
}
