package com.ibm.voicetools.debug.vxml.runtime.actions;

import com.ibm.voicetools.debug.vxml.runtime.RuntimePlugin;
import com.ibm.voicetools.debug.vxml.runtime.WASAdminClient;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class StartVoiceServerAction extends Job {

	/**
	 * Scheduling rule that conflicts only with itself.
	 */
	public class MutexRule implements ISchedulingRule {
		public boolean contains(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}
	}
	
	WASAdminClient wac = WASAdminClient.getInstance();
	
	public StartVoiceServerAction(String name) {
		super(name);
		super.setUser(true);
		setRule(new MutexRule());
		WASAdminClient.getInstance();
	}
	
	private void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}				
	}
	
	protected IStatus run(IProgressMonitor monitor) {
				
		monitor.beginTask(RuntimePlugin.getResourceString("startingVoiceServer"), 2);
		monitor.subTask(RuntimePlugin.getResourceString("launchingServerProcess"));	

		int status;
		String msg;
		Status retStatus;
		
		/**
		 * update the WVS/WVX related information
		 */
		RuntimePlugin.getDefault().updateWVSProperties();
		RuntimePlugin.getDefault().updateWVXProperties();
		
		/* Short pause before starting the server.
		 */
		sleep(2000); 
		
		// start the voice server
		try {
			wac.startVoiceServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sleep(15000);			
		monitor.worked(1);
		monitor.subTask(RuntimePlugin.getResourceString("startVoiceApplications"));

		status = wac.getServerStatus();
		
		/* Look at the status returned.  If the status is STARTED or STOPPED
		 * return out of the loop because we have finished successfully or unsuccessfully.
		 * If the status is anything other than these results we will loop 
		 * until the monitor is cancelled (no time out)
		 */
		while(status != WASAdminClient.STARTED 
				&& status != WASAdminClient.STOPPED 
				&& !monitor.isCanceled()) {
			sleep(2500);
			status =wac.getServerStatus();
		}
		
		monitor.worked(2);
		Object activate_result = null;
		
		sleep (1000);
		if (monitor.isCanceled()) {
			try {
				wac.stopVoiceServer();
			} catch (Exception e) {
				
			}
			msg = RuntimePlugin.getResourceString("operationCancelled");
			retStatus = new Status (Status.OK, RuntimePlugin.getUniqueIdentifier(), 
					Status.OK, msg, null);
		} else if (status != WASAdminClient.STARTED) {
			try {
				wac.stopVoiceServer();
			} catch (Exception e) {
			}
			msg = RuntimePlugin.getFormattedString("errorLaunchingServer", 
							new Object[] { new String(wac.getWAS51Path()), 
							new String(RuntimePlugin.getDefault().getServerName())});
			retStatus = new Status (Status.ERROR, RuntimePlugin.getUniqueIdentifier(), 
					Status.OK, msg, null);
		} else {
			msg = RuntimePlugin.getResourceString("startSuccessMsg");
			retStatus = new Status (Status.OK, RuntimePlugin.getUniqueIdentifier(), 
					Status.OK, msg, null);
		}
		
		monitor.done();
		return retStatus;
		
	}
		
}
