/*
 * A JFace action, labelled with the constructor's text, whose run calls the static
 * SIMPhone.hangUp.
 */
package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.action.Action;

final class HangUpAction extends Action {
	final SIMPhone phone;

	HangUpAction(SIMPhone phone, String s) {
		super(s);
		this.phone = phone;
	}

	public void run() {
		SIMPhone.hangUp();
	}
}
