package com.ibm.voice.server.vc.media;

/**
 * This class defines the possible callback methods a user of RTPRecorder have 
 * to implement.
 *
 */
public interface RTPRecorderListener {
	
	public void recorderStarted();
	
  	public  void noinput(long timeout);
	
	
	public  void dtmfReceived(char key);
	
	/**
	 * Called back when the current recording is finished.
	 * @param reclength the length of the recording in bytes
	 */
	public void recorderStopped(long reclength);
	
}
