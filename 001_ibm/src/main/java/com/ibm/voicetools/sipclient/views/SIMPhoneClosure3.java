package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.action.Action;

final class SIMPhoneClosure3 extends Action {
	final SIMPhone phone;

	SIMPhoneClosure3(SIMPhone phone, String s) {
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
