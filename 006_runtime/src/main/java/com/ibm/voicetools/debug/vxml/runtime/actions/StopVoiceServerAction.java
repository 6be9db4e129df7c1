package com.ibm.voicetools.debug.vxml.runtime.actions;

import com.ibm.voicetools.debug.vxml.runtime.RuntimePlugin;
import com.ibm.voicetools.debug.vxml.runtime.WASAdminClient;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StopVoiceServerAction extends StartVoiceServerAction {

	public StopVoiceServerAction(String name) {
		super(name);
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(RuntimePlugin.getResourceString("stoppingVoiceServer"), 2);
		
		// stop the server unless it is already stopped.
		if (wac.getServerStatus() != WASAdminClient.STOPPED) {
			try {
				wac.stopVoiceServer();
			} catch (Exception e) {
				e.printStackTrace();
				monitor.done();
				return new Status (Status.ERROR, RuntimePlugin.getUniqueIdentifier(), 
						Status.ERROR, e.toString(), e);
			}
		}
		monitor.worked(1);
		int status;
		status = wac.getServerStatus();
		
		/* Look at the status returned.  If the status is STOPPED
		 * return out of the loop because we have finished.
		 * If the status is anything other than this we will loop 
		 * until the monitor is cancelled (no time out)
		 */
		while(status != WASAdminClient.STOPPED 
				&& !monitor.isCanceled()) {
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			status =wac.getServerStatus();
		}
		
		String msg;
		Status retStatus;
		if (monitor.isCanceled()) {
			try {
				wac.stopVoiceServer();
			} catch (Exception e) {}
			msg = RuntimePlugin.getResourceString("operationCancelled");
			retStatus = new Status (Status.OK, RuntimePlugin.getUniqueIdentifier(), 
					Status.OK, msg, null);
			return retStatus;
		} else if (wac.getServerStatus() != WASAdminClient.STOPPED){
			try {
				wac.stopVoiceServer();
			} catch (Exception e) {	}
		}
		monitor.worked(2);
		
		monitor.done();
		msg = RuntimePlugin.getResourceString("stopSuccessMsg");
		retStatus = new Status (Status.OK, RuntimePlugin.getUniqueIdentifier(), 
				Status.OK, msg, null);
		return retStatus;
		
	}
}
