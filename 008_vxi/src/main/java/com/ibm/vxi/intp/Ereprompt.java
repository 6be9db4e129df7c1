/*
 * Handles reprompt. When the node sits under an ancestor of type 4, exec marks the current item's
 * view, or its parent's view, so that prompts are queued again. Outside such an ancestor it does
 * nothing beyond tracing.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

final class Ereprompt extends Node {

  Ereprompt()
  { super(REPROMPT,EXECUTE_ITEM);
  }

  /**
   * Method to execute the reprompt node. If an ancestor of type 4
   * encloses this node, the view of the current item (or of its
   * parent, when the item is not itself a view item) is told to
   * enqueue its prompts again.
   *
   * @param context    implementation for this interpreter.
   * @return null.
   * @throws CatchEvent for any problems detected during prompt processing.
   */
  Object exec(IContext context) throws CatchEvent
  { Logger     logger    = SystemLogger.getLogger();
    if (SystemLogger.isEnabled(32) ) 
                     logger.log(32,50535,toStringTag());

    breakBefore(context);

    // The walk starts at the parent p and climbs; the first type 4 ancestor triggers a single view
    // update, and with no such ancestor the loop ends at the root.
    Node n = p;
    while ( n != null )
    { if ( n.type == CATCH ) 
      { n = context.getCurrItem();
        View v;
        // class bit 4 marks an item that owns its own view
        if ( (n.clas&4) != 0 )
           v = context.getView(n.uid);
        else 
           v = context.getView(n.p.uid);
        v.setEnqueuePrompts(true);
        break;
      }
      n = n.p;
    } // end while

    if (SystemLogger.isEnabled(64) ) 
                     logger.log(64,50535);
    return(null);    
  } // end exec

  static final long serialVersionUID = 5200L;
}
