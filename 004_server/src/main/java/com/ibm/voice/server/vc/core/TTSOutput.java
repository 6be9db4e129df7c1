/*
 * Common base for synthesizer outputs. It decides which outputs may be combined with this one, and
 * forwards text events to this output's listener and then to each joined output.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.tts.TextEvent;
import com.ibm.vxi.srvc.tts.TextListener;

import java.util.EventListener;
import java.util.Locale;

abstract class TTSOutput
	extends Output {

	TTSOutput(short type, short bargeinType, EventListener el, Locale locale, Object data) {
		super(type, bargeinType, el, locale, data);
	}

	boolean isComparable(Output that) {
		boolean comparable = false;

		short thatType = that.getType();
		// Only type 64 or type 32 outputs with the same barge-in type qualify, for example text
		// paired with SSML of equal barge-in type.
		if (thatType == 64 || thatType == 32) {
			comparable = (that.getBargeinType() == getBargeinType());
		}

		return comparable;
	}

	void notifyEventListener(String mark, Long offset) {
		TextListener tl = (TextListener) listener;
		TextEvent te = new TextEvent((String) data, 2, mark, offset);
		tl.textEvent(te);

		if (joined != null) {
			for (int i=0; i<joined.length; i++) {
				// Each joined output fires its own event with the same mark and offset, so every
				// listener in a combined output is notified.
				joined[i].notifyEventListener(mark, offset);
			}
		}
	}
}
