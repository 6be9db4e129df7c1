/*
 * Starts and stops a local application server by running its startserver and stopserver batch
 * scripts through cmd.exe, and tracks the result as a status value held by a singleton. Each start
 * or stop sets STARTING or STOPPING, records the script process, copies the script's output to the
 * console on ReadThread workers, and ensures one monitor thread runs. The monitor polls the
 * status; once the recorded script has exited, it clears it and moves to STARTED or STOPPED, while
 * a Timer runs a stop if a start or stop outlasts its timeout. Status changes are pushed to an
 * optional IServerListener.
 */
package com.ibm.voicetools.debug.vxml.runtime;

import com.ibm.websphere.management.AdminClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * WASAdminClient is responsible for starting and stopping the Voice server.
 * It also keeps track of the status of the voice server. 
 */ 
public class WASAdminClient {
    
	
	private Process wasProcess = null;

	private AdminClient adminClient;
	private ObjectName wvsServer;

	static private WASAdminClient wac = null;
	private Thread monitorThread;
	private boolean fTerminateThread = false;

	private boolean fRegistered = false;
	/**
	 * Polling period of the monitor loop in milliseconds; iStartTimeout and iStopTimeout are the
	 * Timer delays before onStartTimeout or onStopTimeout runs.
	 */
	private int iServerStatusInterval = 2500;
	private int iStartTimeout = 420000; // 7 minutes
	private int iStopTimeout = 300000; // 5 minutes
	private boolean fTerminateByRequest = false;

	private IServerListener sListener = null;

	// The MessageFormat is applied to the DEFAULT values so that the default
	// host is localhost.
	public String recoURI = WVXProperties.getLocalRecoURI();
	public String ttsURI = WVXProperties.getLocalTTSURI();

	public static int STOPPED = 0;
	public static int STOPPING = 1;
	public static int STARTING = 2;
	public static int STARTED = 3;
	/**
	 * Codes 0 to 3 are the ones getStatString names; 7 and any other value fall to its UNKNOWN
	 * case.
	 */
	public static int UNKNOWN = 7;

	private int serverStatus = UNKNOWN;

	private serverNotifyListener snl = new serverNotifyListener();
	
	private WASAdminClient() {
	}

	/**
	 * Called from getInstance right after construction, so the status moves from UNKNOWN to
	 * STOPPED before any caller gets the instance.
	 */
	private void initServerStatus() {
		if (getServerStatus() == UNKNOWN) {
		fTerminateByRequest = false;
		setServerStatus(STOPPED);
		}	
	}

	/**
	 * Synchronized on the class so that concurrent first calls create only one instance; after
	 * dispose clears wac, the next call builds a fresh one.
	 */
	public static synchronized WASAdminClient getInstance() {

		if (wac==null){
		wac = new WASAdminClient();
		wac.initServerStatus();
		}
		return wac;
	}

	/**
	 * Stops the server unless it is already STOPPED, ignoring any failure, then flags the monitor
	 * loop to exit at its next poll and drops the singleton reference.
	 */
	public void dispose()	{
		if (getServerStatus() != STOPPED) {
			try {
				stopVoiceServer();
			} catch (Exception e) {
			}
		}	
		terminateThread();
		wac = null;
		}


	
	
	private void sleep (int iMillis) {
	try {
	Thread.sleep(iMillis);
	} catch (InterruptedException e) {
	}
	}
	

	public String getWAS51Path() {
		return RuntimePlugin.getDefault().getRationalBasePath() + "/runtimes/base_v51";
	}


	public String getStartServerCmd () {
		return  '"' + getWAS51Path() + "/bin/start"+RuntimePlugin.getDefault().getServerName()+".bat" + '"' ;
	}
	
	protected String getStopServerCmd() {
		return  '"' + getWAS51Path() + "/bin/stopserver" + '"' + " " + RuntimePlugin.getDefault().getServerName() ;
	}
	
	public int getServerStatus () {
		synchronized (this) {
		return serverStatus;
		}
	}	

	/**
	 * The listener is called outside the lock, on whichever thread changed the status: a caller,
	 * the monitor thread or a Timer thread.
	 */
	private void setServerStatus(int stat) {
		synchronized (this) {
		serverStatus = stat;
		}
		if (sListener != null) {
			sListener.onServerStatus(stat);
		}
	}
		
	private String getStatString (int iStat) {
		switch (iStat) {
		case 0:
		return "STOPPED";
		case 1:
		return "STOPPING";
		case 2:
		return "STARTING";
		case 3:
		return "STARTED";
		default:
		return "UNKNOWN";
		}
	}
	
	public void setListener (IServerListener l) {
	sListener = l;
	}	
 
	public Process getServerProcess() {
		synchronized(this) {
		return wasProcess;	
	}
	}
	
	private void setServerProcess(Process p) {
		synchronized(this) {	
		wasProcess = p;
		}
	}
	
	
	private void terminateThread() {
		synchronized(this) {	
		fTerminateThread = true;
		}		
	}
	
	private synchronized void startServerMonitor(){
		if (monitorThread == null) {
			monitorThread = new Thread(new SrvThread());
			monitorThread.start();	
		}
	}
	
	
	public void startVoiceServer() throws Exception {
		
		// Clears any earlier stop request before a new start.
		fTerminateByRequest = false;
		String command[] = new String[4];
		command[0] = "cmd.exe";
		command[1] = "/C";
		command[2] = this.getWAS51Path()+"/bin/startserver.bat";
		command[3] = RuntimePlugin.getDefault().getServerName();
		// The script runs in the server's bin directory with the inherited environment, since envp
		// is null.
		Process p = Runtime.getRuntime().exec(command, null,
				new java.io.File(this.getWAS51Path()+"/bin"));
		// only a started script is STARTING; a failed one leaves the server STOPPED
		setServerStatus(STARTING);
		try {
			// Both output streams are drained on their own threads so that the script does not
			// stall on a full pipe buffer.
			InputStream is = p.getInputStream();
			ReadThread rt = new ReadThread(this, is);
			rt.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			InputStream is = p.getErrorStream();
			ReadThread rt = new ReadThread(this, is);
			rt.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The monitor is started last; if it is already running, startServerMonitor does nothing
		// and the existing loop picks up the new state on its next poll.
		setServerProcess(p);
		startServerMonitor();
	}	
		
	
	
	public void setTerminateByRequest() {
	fTerminateByRequest = true;
	}
		
	public void stopVoiceServer() throws Exception {
		// A still-running script is cleared first, then killed and waited for, so the monitor sees
		// no process rather than the killed one while the stop script is launched.
		Process p = this.getServerProcess();
		if (p != null) {
			setServerProcess(null);
			p.destroy();
			p.waitFor();
		}
		fTerminateByRequest = true;
		String command[] = new String[4];
		command[0] = "cmd.exe";
		command[1] = "/C";
		command[2] = this.getWAS51Path() + "/bin/stopserver.bat";
		command[3] = RuntimePlugin.getDefault().getServerName();
		p = Runtime.getRuntime().exec(command, null,
				new java.io.File(this.getWAS51Path() + "/bin"));
		setServerStatus(STOPPING);
		try {
			InputStream is = p.getInputStream();
			ReadThread rt = new ReadThread(this, is);
			rt.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			InputStream is = p.getErrorStream();
			ReadThread rt = new ReadThread(this, is);
			rt.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The stop script becomes the recorded process, and the monitor waits for it to exit while
		// the status is STOPPING.
		setServerProcess(p);
		startServerMonitor();
	}

	
	static class ReadThread extends Thread {
		
		final WASAdminClient owner;
		private InputStream is;
	   public ReadThread(WASAdminClient client, InputStream  is) {
	   owner = client;
	   this.is = is;
	   }
	   /**
	    * Copies bytes one at a time to System.out until end of stream; each byte is cast straight
	    * to char, so multi-byte text is not decoded.
	    */
	   public void run() {
	   	    try {
	   	    	int c = is.read();
	   	    	while (c != -1) {
					  System.out.print ((char)c);
					  c = is.read();
	   	    	}	  	    
	   	    } catch (IOException ex) {
	   	    	System.out.println("IOException caught in InputStream.read");
	   	    	System.out.println(ex.getMessage());
	   	    }
	   }
	 }
	   
	
	private class serverNotifyListener implements NotificationListener {

	/**
	 * Only these two notification types change the status; any other type is ignored.
	 */
	public void handleNotification(Notification notic, Object o) {
		String type = notic.getType();
	    
		if (type.equals("j2ee.state.stopping")){
			 setServerStatus(STOPPED);
		} else 	if (type.equals("j2ee.state.running")) {
			 setServerStatus(STARTED);   
		}

	}	
}
	
	 

	
	class SrvThread implements Runnable {
		Timer timer = null;
		
		
		/**
		 * Synchronized on this SrvThread so that the polling thread and a Timer thread do not
		 * cancel or replace the timer at the same time.
		 */
		public void cancelTimer(){
			synchronized(this) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		}
		
		/**
		 * Runs on the Timer's thread after iStartTimeout ms (420000, 7 minutes) without a finished
		 * start; it cancels the timer and runs the stop sequence, which sets STOPPING.
		 */
		public void onStartTimeout() {
			synchronized(this) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				try {
					stopVoiceServer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void onStopTimeout() {
			synchronized(this) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				try {
					stopVoiceServer();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * The timeout is armed only on the first poll in STARTING, because timer stays non-null
		 * until it is cancelled. Once the script has exited, exit code 0 gives STARTED and any
		 * other code gives STOPPED; for example, a script returning 1 leaves STOPPED.
		 */
		public void onEvent_STARTING() {
			synchronized(this) {
			if (timer == null) { 
				timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run () {onStartTimeout();}
							},	
							iStartTimeout);
				}
			try {
				   // exitValue() throws while the process is still running
				   Process p = getServerProcess();
				   if (p != null) {
				   int iExit = p.exitValue();
				   cancelTimer();
				   setServerProcess(null);
				   setServerStatus((iExit == 0) ? STARTED : STOPPED);
			 	}
			} catch(Exception e) {}
		}
		}
		
		public void onEvent_STARTED() {
		}
			
		 /**
		  * Same pattern as onEvent_STARTING with iStopTimeout; any exit of the stop script,
		  * whatever its code, gives STOPPED.
		  */
		 public void onEvent_STOPPING() {
			synchronized(this) { 
			if (timer == null) { 
				timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run () {onStopTimeout();}
							},	
							iStopTimeout);
				}
				try {
				   Process p = getServerProcess();
				   if (p != null) {
				   p.exitValue();
				   cancelTimer();
				   setServerProcess(null);
				   int iStopped = STOPPED;
				   setServerStatus(iStopped);
			 	}
			} catch(Exception e) {}
		}
		}			
		
		public void onEvent_STOPPED() {
		}
		
		
			/**
			 * The flag is reset on entry, so only a terminateThread call made after this point
			 * ends the loop, and the exit takes up to one iServerStatusInterval because the flag
			 * is checked once per poll.
			 */
			public void run() {
				int iStatus = UNKNOWN;
				fTerminateThread = false;
		    
				while (fTerminateThread == false) {
		    		
					try  {
						Thread.sleep(iServerStatusInterval);
					} catch (InterruptedException e) {		
						e.printStackTrace();
					}
	
					    iStatus = getServerStatus();
					    if (iStatus == STARTING) {
							onEvent_STARTING();
					    } else if (iStatus == STARTED) {
							onEvent_STARTED();
					    } else if (iStatus == STOPPING) {
							onEvent_STOPPING();
					    } else {
							onEvent_STOPPED();
					    }
					
		  		}
		    	// Cleared on exit so that a later startServerMonitor call creates a new thread.
		    	monitorThread = null;
			}
	}
		

	
}
