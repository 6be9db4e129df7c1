/*
 * Carries plain text for the synthesizer and renders it, alone or with joined outputs, into a
 * String array of messages. toMarkup wraps the text in an <s> element tagged with its locale.
 * render uses that element whenever the text has to sit inside an SSML document built with the
 * SSMLOutput helpers.
 */
package com.ibm.voice.server.vc.core;

import java.util.EventListener;
import java.util.Locale;

final class TextOutput
	extends TTSOutput {

	TextOutput(Locale locale, String markup, short bargeinType, EventListener el) {
		// Type code 32 marks plain text for isComparable and for the render switches.
		super((short) 32, bargeinType, el, locale, markup);
	}

	// Joined TEXT objects with the same Locale are merged into a single
	// plain text message; mixed locales or joined SSML produce SSML documents.
	Object render() {
		// Without joined outputs, the text is returned unwrapped as the only message.
		String[] msgs = new String[] { (String) data };

		if (joined != null) {
			boolean isSSML = false;
			boolean isSameLang = true;
			StringBuffer msgBody = null;

			for (int i=0; i<joined.length; i++) {
				if (joined[i].getType() == 64) {
					isSSML = true;
				}

				// Each joined locale is compared with this output's locale, and a single mismatch
				// forces SSML.
				if (! joined[i].locale.equals(locale)) {
					isSameLang = false;
				}
			}

			if (isSSML) {
				Locale currLocale = locale;
				int msgIdx = 0;
				msgBody = SSMLOutput.createSSMLDoc(locale);
				// The document opens with this text as an <s> element and then follows the
				// splitting rules of SSMLOutput.render: a lexicon or a locale change in a joined
				// SSML item starts a new document.
				msgBody.append(toMarkup());

				for (int i=0; i<joined.length; i++) {
					switch (joined[i].getType()) {
						case 64:
							boolean isLexicon = ((String) joined[i].data).startsWith("<lexicon");
			
							if (currLocale.equals(joined[i].locale) && ! isLexicon) {
								msgBody.append(joined[i].data).append('\n');
							} else {
								currLocale = joined[i].locale;
								msgBody.append(SSMLOutput.SPEAK_FOOTER);
								msgs[msgIdx++] = msgBody.toString();
								String[] tmp = new String[msgIdx+1];
								System.arraycopy(msgs, 0, tmp, 0, msgIdx);
								msgs = tmp;
								tmp = (String[]) null;
			
								msgBody = SSMLOutput.createSSMLDoc(currLocale);
								msgBody.append(joined[i].data).append('\n');
							}
							break;
						case 32:
							msgBody.append(((TextOutput) joined[i]).toMarkup());
							break;
					}
				}

				msgBody.append(SSMLOutput.SPEAK_FOOTER);
				msgs[msgIdx] = msgBody.toString();
				return msgs;
			} else {
				if (isSameLang) {
					msgBody = new StringBuffer(128);
					// Example: en-US Hello joined with en-US Goodbye gives one plain message,
					// Hello and Goodbye each followed by a newline.
					msgBody.append(data).append('\n');

					for (int i=0; i<joined.length; i++) {
						msgBody.append(joined[i].data).append('\n');
					}
				} else {
					// Example: en-US Hello joined with de-DE Hallo gives one en-US SSML document
					// holding two <s> elements, each with its own xml:lang.
					msgBody = SSMLOutput.createSSMLDoc(locale);
					msgBody.append(toMarkup());

					for (int i=0; i<joined.length; i++) {
						msgBody.append(((TextOutput) joined[i]).toMarkup());
					}

					msgBody.append(SSMLOutput.SPEAK_FOOTER);
				}
			}

			msgs[0] = msgBody.toString();
		}

		return msgs;
	}

	String toMarkup() {
		StringBuffer sb = new StringBuffer();
		// Example: locale en_US with data Hello gives <s xml:lang="en-US">Hello</s> followed by a
		// newline.
		sb.append("<s xml:lang=").append('"').append(String.valueOf(locale).replace('_', '-')).append("\">");
		sb.append(data).append("</s>").append('\n');
		return sb.toString();
	}
}
