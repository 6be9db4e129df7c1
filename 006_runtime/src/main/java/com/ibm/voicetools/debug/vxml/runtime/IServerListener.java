package com.ibm.voicetools.debug.vxml.runtime;

/**
 * Listener for server status changes.
 */
public interface IServerListener 
  {    
 
  /**  
   * Called when the server status changes.
   *  
   * @param status The status
   *  
   */    
  void onServerStatus(int status);

  }
