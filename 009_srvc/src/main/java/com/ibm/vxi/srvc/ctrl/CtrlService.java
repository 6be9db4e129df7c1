package com.ibm.vxi.srvc.ctrl;

import com.ibm.vxi.srvc.NoResourceError;
import com.ibm.vxi.srvc.Resolveable;
import com.ibm.vxi.srvc.Service;
import com.ibm.vxi.srvc.ServiceException;
import com.ibm.vxi.srvc.ServiceStateError;
import com.ibm.vxi.srvc.UnsupportedLanguageError;
import com.ibm.vxi.srvc.aud.AudFormatException;
import com.ibm.vxi.srvc.aud.AudListener;

import java.util.Hashtable;

/**
 * This <code>CtrlService</code> interface defines the interactions
 * between the <i>Application</i> environment (interpreter or client) and
 * <i>Voice</i> Service. This interface is used to manage output queueing.
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
*/
public interface CtrlService extends Service, Resolveable {

  /** 
   * Wait for an input event. Currently waits for grammar event.
   *
   * @throws ServiceStateError if the instance has not been locked.
   * @exception UnsupportedLanguageError IRS does not support Javascript <thread> calls.
   */ 
  public void waitForInput() throws ServiceStateError, UnsupportedLanguageError, NoResourceError;

  /** 
   * Wait for an output event. Currently waits for the output Q to be empty.
   *
   * @throws ServiceStateError if the instance has not been locked.
   * @exception UnsupportedLanguageError IRS does not support Javascript <thread> calls.
   */ 
  public void waitForOutput() throws ServiceStateError, UnsupportedLanguageError, NoResourceError;

  /**
   * Asynchronously play. This is put on a repeat list if reaps is > 1 or > 0 and 
   * intersperse is true.
   * @param uri string containing the URI to play (comma separated)
   * @param encoding type
   * @param listener called back when the playback completes
   * @param rptList repeat settings for the playback
   */
  public void asyncPlay(String uri, String encoding,
			AudListener listener, Hashtable rptList)
       throws ServiceStateError,ServiceException, AudFormatException; 

  /**
   * Stops and clears the asyncPlay audio.
   */
  public void stopAsyncPlay()
       throws ServiceStateError;

  /**
   * Reset output Q. This method is needed because of the hidden 
   * latency in the output Q. <reset> is achieved by stopping the 
   * current output to allow the pending outputs to be detected.
   */
  public void resetOutputQ()
    throws ServiceStateError;
}
