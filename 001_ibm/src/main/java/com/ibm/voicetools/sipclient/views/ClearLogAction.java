/*
 * A JFace action that empties the text of the phone's logs widget when run, silently ignoring any
 * exception the clearing throws.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.action.Action;

final class ClearLogAction extends Action {
	final SIMPhone phone;

	ClearLogAction(SIMPhone phone, String s) {
		super(s);
		this.phone = phone;
	}

	public void run() {
		try {
			phone.logs.setText("");
		} catch (final Exception ex) {
		}
	}
}
