/*
 * Drives VoiceXML processing for a session. A session is set up with a listener and torn down
 * later; in between, documents are prepared or run, events are posted and processing can be
 * cancelled.
 */
package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.WorkException;

public interface VXP {

	public void setupVSession(VSession vsession, VXPListener listener);
	public void teardownVSession(final VSession vsession);

	public void vxmlPrepare(VSession session, DocumentInfo di) throws WorkException, VXPException;
	public void vxmlRun(VSession session, DocumentInfo di) throws WorkException, VXPException;
	/**
	 * Posting and cancelling report a wrong session state through VXPStateException, apart from
	 * the failures of prepare and run.
	 */
	public void vxmlPostEvent(final VSession session, final VXPEvent vxi) throws VXPStateException;
	public void vxmlCancel(VSession session) throws VXPStateException;
}
