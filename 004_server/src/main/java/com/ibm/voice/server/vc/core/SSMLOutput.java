/*
 * Wraps SSML markup for the synthesizer into complete SSML documents. render starts a document
 * with createSSMLDoc, appends this output's markup and any joined outputs, and closes each
 * document with SPEAK_FOOTER. A locale change or a lexicon among the joined outputs starts a
 * further document. The result is returned as a String array with one entry per document.
 * TextOutput reuses createSSMLDoc and SPEAK_FOOTER when joined text must be sent as SSML.
 */
package com.ibm.voice.server.vc.core;

import java.util.EventListener;
import java.util.Locale;

final class SSMLOutput
	extends TTSOutput {

	// <?xml version="1.0"?>
	// <speak version="1.0"
	// xmlns="http://www.w3.org/2001/10/synthesis"
	// xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" 
	// xsi:schemaLocation="http://www.w3.org/2001/10/synthesis http://www.w3.org/TR/speech-synthesis/synthesis.xsd"
	// xml:lang="en-US">
	//
	//
	// </speak>
	//

	final static String XML_HEADER = "<?xml version=\"1.0\"?>";

	/**
	 * Ends with the xml:lang= attribute name, so createSSMLDoc can append the quoted locale and
	 * close the speak tag.
	 */
	final static String SPEAK_HEADER = "<speak version=\"1.0\"" +
		" xmlns=\"http://www.w3.org/2001/10/synthesis\"" +
		" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +  
		" xsi:schemaLocation=\"http://www.w3.org/2001/10/synthesis http://www.w3.org/TR/speech-synthesis/synthesis.xsd\"" +
		" xml:lang=";

	final static String SPEAK_FOOTER = "\n</speak>";

	SSMLOutput(Locale locale, String data, short bargeinType, EventListener el) {
		// Type code 64 marks SSML, and TTSOutput.isComparable and both render methods test for
		// that code.
		super((short) 64, bargeinType, el, locale, data);
	}

	Object render() {
		String[] msgs = new String[] { (String) data };
		StringBuffer msgBody = null;

		if (joined != null) {
			Locale currLocale = locale;
			int msgIdx = 0;
			msgBody = createSSMLDoc(locale);
			msgBody.append(data).append('\n');

			for (int i=0; i<joined.length; i++) {
				switch (joined[i].getType()) {
					case 64:
						// Example: with this output in en-US and joined [SSML en-US, lexicon
						// en-US, SSML en-US], the first item is appended and the lexicon closes
						// document one and opens document two. The last item then joins document
						// two, so two documents result.
						boolean isLexicon = ((String) joined[i].data).startsWith("<lexicon");

						// a locale change or a lexicon starts a new SSML document
						if (currLocale.equals(joined[i].locale) && ! isLexicon) {
							msgBody.append(joined[i].data).append('\n');
						} else {
							currLocale = joined[i].locale;
							msgBody.append(SPEAK_FOOTER);
							msgs[msgIdx++] = msgBody.toString();
							// Grows the array by one after storing the finished document. This
							// keeps msgs.length equal to msgIdx+1, so the document now being built
							// always has a slot at msgIdx.
							String[] tmp = new String[msgIdx+1];
							System.arraycopy(msgs, 0, tmp, 0, msgIdx);
							msgs = tmp;
							tmp = (String[]) null;

							msgBody = createSSMLDoc(currLocale);
							msgBody.append(joined[i].data).append('\n');
						}
						break;
					case 32:
						// Joined text goes into whichever document is open, wrapped in its own <s
						// xml:lang> element, and does not start a new document. Other type codes
						// are skipped.
						msgBody.append(((TextOutput) joined[i]).toMarkup());
						break;
				}
			}

			msgBody.append(SPEAK_FOOTER);
			msgs[msgIdx] = msgBody.toString();
			return msgs;
		}

		msgBody = createSSMLDoc(locale);
		msgBody.append(data);
		msgBody.append(SPEAK_FOOTER);
		msgs[0] = msgBody.toString();
		return msgs;
	}

	static StringBuffer createSSMLDoc(Locale xmllang) {
		StringBuffer ssmlDoc = new StringBuffer(SSML_LEN+128);
		ssmlDoc.append(XML_HEADER).append('\n');
		ssmlDoc.append(SPEAK_HEADER);
		// Locale.toString gives en_US, so the underscore is swapped to produce the xml:lang value
		// en-US.
		ssmlDoc.append('"').append(String.valueOf(xmllang).replace('_', '-')).append("\">").append('\n');
		ssmlDoc.append('\n');
		return ssmlDoc;
	}

	/**
	 * Gives each document buffer an initial capacity that covers the fixed header and footer plus
	 * 128 characters of content.
	 */
	final static int SSML_LEN = XML_HEADER.length() +
		SPEAK_HEADER.length() + SPEAK_FOOTER.length();
}
