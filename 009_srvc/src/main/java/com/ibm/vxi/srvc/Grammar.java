package com.ibm.vxi.srvc;

import java.util.HashMap;

/**
 * <code>Grammar</code> is the handle of a grammar added to a
 * <code>GrammarProcessor</code>.
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */
public interface Grammar {

  /**
   * Get HTTP-EQUIV declaration from the grammar's URL.
   *
   * @return grammar HTTP-EQUIV declaration, or null.
   */
  public HashMap getHttpEquivDecl();
}
