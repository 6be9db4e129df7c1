package com.ibm.voicetools.sipclient.views;

import org.eclipse.jface.action.Action;

final class SIMPhoneClosure2 extends Action {
	final SIMPhone phone;

	SIMPhoneClosure2(SIMPhone phone, String s) {
		super(s);
		this.phone = phone;
	}

	public void run() {
		SIMPhone.hangUp();
	}
}
