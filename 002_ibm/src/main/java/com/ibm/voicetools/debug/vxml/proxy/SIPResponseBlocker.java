/*
 * Hands one VXMLEV reply from the thread that receives it to the thread waiting for it.
 * waitOnResponse returns the reply, or null after 5 seconds; resume stores the reply and wakes the
 * waiter.
 */
package com.ibm.voicetools.debug.vxml.proxy;

import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;

public class SIPResponseBlocker
{
  private int waitOnSeq;
  private VXMLEVMessage msg = null;
  public SIPResponseBlocker()
  {
    super();
  }
  public VXMLEVMessage waitOnResponse(int id)
  {
    synchronized(this)
    {
      waitOnSeq = id;
      try
      {
         // A reply stored by resume before the wait begins is returned without waiting.
         if (msg == null) // not answered yet
           this.wait(5000);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return msg;
    }    
  }
  public void resume(VXMLEVMessage match)
  {
    synchronized(this)
    {
    
    msg = match;
    try 
    {
      notify();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    }
  }
}
