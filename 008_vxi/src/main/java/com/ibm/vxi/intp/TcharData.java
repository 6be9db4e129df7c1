/*
 * Wraps a run of character data as a tree node, which the parser can grow chunk by chunk through
 * append. When executed, the node hands its current text to the context's prompt queue. The logger
 * calls bracket that hand-off.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

final class TcharData extends Node
{
  static final long serialVersionUID = 5200L;

  /**
   * The character data associated with the Tag node.
   */
  private String charData ;

  protected TcharData(String data)
  {
    super(CDATA, OUTPUT_ITEM) ;
    charData = data ;
  }

  public String toString()
  {
    return charData ;
  }

  public String toString(int n)
  {
    StringBuffer b = new StringBuffer(Util.pad(n)) ;
    b.append(charData).append('\n') ;
    return b.toString() ;
  }

  public StringBuffer toString(StringBuffer b)
  {
    b.append(charData) ;
    return b ;
  }

  public void append(char[] buff, int offset, int len)
  {
    // Each call concatenates a new String, so text split across several parser callbacks ends up
    // joined in arrival order.
    charData += new String(buff, offset, len) ;
  }


  /**
   * @see Node#exec(IContext)
   */
  Object exec(IContext context) throws CatchEvent
  {
    Logger logger = SystemLogger.getLogger();
    
    if(SystemLogger.isEnabled(32))
        logger.log(32, 50544);
    
    // The node itself goes along with the text, so the queued prompt can be tied back to its
    // source node.
    context.queuePrompt(this, charData) ;
    
    if(SystemLogger.isEnabled(64))
        logger.log(64, 50544);
    
    return null ;
  }
}
