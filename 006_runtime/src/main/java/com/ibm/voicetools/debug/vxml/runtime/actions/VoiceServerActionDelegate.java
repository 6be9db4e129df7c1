/*
 * Toggles the voice server from a workbench action: run waits for any start or stop already in
 * progress to settle, then schedules a start job if the server is stopped and a stop job
 * otherwise. The delegate listens to the job manager, so the action is disabled while either job
 * runs, and when the job ends its label is set from the server's status. Server status callbacks
 * also update the label. init must come first, since it fetches the shared admin client and
 * registers both listeners that dispose later removes.
 */
package com.ibm.voicetools.debug.vxml.runtime.actions;

import com.ibm.voicetools.debug.vxml.runtime.IServerListener;
import com.ibm.voicetools.debug.vxml.runtime.RuntimePlugin;
import com.ibm.voicetools.debug.vxml.runtime.WASAdminClient;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class VoiceServerActionDelegate extends JobChangeAdapter implements IWorkbenchWindowActionDelegate, IServerListener {
	String startServerText = RuntimePlugin.getResourceString("startVoiceServer");
	String stopServerText = RuntimePlugin.getResourceString("stopVoiceServer");
	boolean fStartServer = true;
	WASAdminClient wac = null;
	IAction action = null;

	public VoiceServerActionDelegate() {
		super();
	}

	public void dispose() {
		wac.setListener(null);
		Job.getJobManager().removeJobChangeListener(this);
	}

	public void init(IWorkbenchWindow window) {
		wac = WASAdminClient.getInstance();
		wac.setListener(this);
		Job.getJobManager().addJobChangeListener(this);
	}

	public void run(IAction action) {
		this.action = action;
		int status = wac.getServerStatus();
		int time = 0;
		int sleep = 2500;
		int failafter = 3*60*1000; // three minutes in milliseconds
		// Polls every 2500 ms while the server is in transition and gives up once time reaches
		// 180000 ms, which is at most 72 polls.
		while((status == WASAdminClient.STARTING
				|| status == WASAdminClient.STOPPING)
				&& time < failafter) {
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			time += sleep;
			status = wac.getServerStatus();
		}
		
		// A status still in transition after the timeout is treated as its target state, so a
		// server stuck in STARTING gets a stop job.
		if(status == WASAdminClient.STARTING) {
			status = WASAdminClient.STARTED;
		} else if (status == WASAdminClient.STOPPING) {
			status = WASAdminClient.STOPPED;
		}
		
		String statusText;
		if(status == WASAdminClient.STOPPED) {
			statusText = RuntimePlugin.getResourceString("startVoiceServerJob");
			Job startServer = new StartVoiceServerAction(statusText);
			startServer.schedule();
			
		} else {
			statusText = RuntimePlugin.getResourceString("stopVoiceServerJob");
			Job stopServer = new StopVoiceServerAction(statusText);
			stopServer.schedule();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
	}


	public void done(IJobChangeEvent event) {
		Job job = event.getJob();
		
		//set enablement
		if(job instanceof StopVoiceServerAction 
				|| job instanceof StartVoiceServerAction) { 
			// Any status other than STOPPED, including one still in transition, gets the stop
			// label.
			if(wac.getServerStatus() == WASAdminClient.STOPPED) {
				action.setText(startServerText);
			} else {
				action.setText(stopServerText);
			}
			action.setEnabled(true);
		}				
	}
	
	public void running(IJobChangeEvent event) {
		Job job = event.getJob();
		//set enablement
		if(job instanceof StopVoiceServerAction 
				|| job instanceof StartVoiceServerAction) { 
			action.setEnabled(false);
		}				
	}

	/**
	 * Statuses other than STOPPED and STARTED leave the label unchanged.
	 */
	public void onServerStatus(int status) {
		if(status == WASAdminClient.STOPPED) {
			action.setText(startServerText);
		} else if (status == WASAdminClient.STARTED) {
			action.setText(stopServerText);
		}
	}
		
}
