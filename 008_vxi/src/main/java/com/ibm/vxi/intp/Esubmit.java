/*
 * Models a VoiceXML-style submit element. setAttributes parses and checks the XML attributes into
 * fields, and the getAttributeAs* methods and getAttributes read them back by id or for logging.
 * exec turns the fields into a Submit request: it picks the encoding, works out which variable
 * names to send (the namelist attribute or the current form's input items), and evaluates each
 * name in the current VarScope. Recordings are wrapped as form data, and the finished Submit goes
 * to GotoImpl's exec(u, params).
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.Submit;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/*
 * Class that models the FIA <submit> element.
 */
final class Esubmit extends GotoImpl {

	static final long serialVersionUID = 5200L;

	/**
	 * -999 is the constructor's unset marker for the hint and timeout.
	 */
	int fhint;

	int ftimeo;

	/**
	 * Held in milliseconds once parsed; -99999 is the unset marker and is never scaled, so
	 * getAttributes can tell it apart from a real value.
	 */
	long maxage;

	long maxstale;

	String faudio;

	/**
	 * getAttributes shows 17 as "get" and any other value as "post"; exec treats 16 as POST and is
	 * the only path that allows audio upload.
	 */
	int method;

	/**
	 * getAttributes shows 44 as url-encoded and anything else as multipart, but exec selects
	 * multipart only for 45.
	 */
	int enctype;

	String namelist = null;

	Esubmit() {
		super(SUBMIT, EXECUTE_ITEM);
		expr = null;
		next = null;
		faudio = null;
		maxstale = -99999;
		maxage = -99999;
		ftimeo = -999;
		fhint = -999;
		// url-encoded GET by default
		enctype = 44;
		method = 17;
	}

	/*
	 * Overridden interface method. See cref{Node}.
	 */
	String getAttributeAsString(short attr_id)
			throws IllegalArgumentException {
		switch (attr_id) {
		case AttrType.A_EXPR:
			return expr;
		case AttrType.A_FETCHAUDIO:
			return faudio;
		case AttrType.A_NEXT:
			return next;
		case AttrType.A_NAMELIST:
			return namelist;
		default:
			return super.getAttributeAsString(attr_id);
		}
	}

	/*
	 * Overridden interface method. See cref{Node}.
	 */
	int getAttributeAsInt(short attr_id) throws IllegalArgumentException {
		switch (attr_id) {
		case AttrType.A_FETCHTIMEOUT:
			return ftimeo;
		case AttrType.A_FETCHHINT:
			return fhint;
		case AttrType.A_METHOD:
			return method;
		case AttrType.A_ENCTYPE:
			return enctype;
		default:
			return super.getAttributeAsInt(attr_id);
		}
	}

	/*
	 * Overridden interface method. See cref{Node}.
	 */
	long getAttributeAsLong(short attr_id) throws IllegalArgumentException {
		switch (attr_id) {
		case AttrType.A_MAXAGE:
			return maxage;
		case AttrType.A_MAXSTALE:
			return maxstale;
		default:
			return super.getAttributeAsLong(attr_id);
		}
	}

	/*
	 * Overridden interface method. See cref{Node}.
	 */
	void setAttributes(Attributes attrs) throws IllegalArgumentException {
		// Seconds in the document are scaled to milliseconds, e.g. maxage="30" becomes 30000,
		// while the -99999 marker passes through unchanged.
		fhint = AttrType.getFetchHintValue(attrs);
		ftimeo = AttrType.getDurationValue(attrs.getValue("fetchtimeout"));
		maxage = AttrType.getLong(attrs.getValue("maxage"));
		// mseconds
		if (maxage != -99999)
			maxage *= 1000;
		maxstale = AttrType.getLong(attrs.getValue("maxstale"));
		// mseconds
		if (maxstale != -99999)
			maxstale *= 1000;
		next = attrs.getValue("next");
		expr = attrs.getValue("expr");
		faudio = attrs.getValue("fetchaudio");
		method = AttrType.getMethodValue(attrs);
		enctype = AttrType.getEnctypeValue(attrs);
		namelist = attrs.getValue("namelist");
		// Exactly one of next and expr must be given; both missing or both present is rejected.
		if (next == null && expr == null)
			throw new IllegalArgumentException("missing attribute values");
		if (next != null && expr != null)
			throw new IllegalArgumentException("attributes mismatch");
	}

	/*
	 * Overridden interface method. See cref{Node}.
	 */
	Attr[] getAttributes() {
		// Reverses the millisecond scaling for display, so a stored maxage of 30000 is logged as
		// 30 and -99999 is logged as is.
		return new Attr[] {
				new Attr("fetchhint", fhint),
				new Attr("fetchtimeout", ftimeo, "ms"),
				new Attr("maxage", ((maxage == -99999) ? maxage : maxage / 1000)),
				new Attr("maxstale", ((maxstale == -99999) ? maxstale
						: maxstale / 1000)), new Attr("next", next),
				new Attr("expr", expr), new Attr("fetchaudio", faudio),
				new Attr("method", ((method == 17) ? "get" : "post")),
				new Attr("enctype", ((enctype == 44) ? "application/x-www-form-urlencoded"
						: "multipart/form-data")),
				new Attr("namelist", namelist) };
	}

	/*
	 * Overridden interface method. See cref{Node}.
	 */
	Object exec(IContext u) throws CatchEvent {
		Logger logger = SystemLogger.getLogger();
		VarScope scope = u.getScope();
		
		if (SystemLogger.isEnabled(32))
			logger.log(32, 50537, toStringTag());

		// Any enctype other than 45 falls back to url-encoded.
		breakBefore(u);
		int etype;
		if (enctype == 45)
			etype = Submit.APPMULTIP_VALUE;
		else
			etype = Submit.APPURLENC_VALUE;
		
		// A local copy, so a namelist derived from the form is never stored in the field and is
		// rebuilt on every exec.
		String namelist = this.namelist;
		if (null == namelist) {
			StringBuffer buffer = new StringBuffer();
			Node item = u.getCurrItem();
			// Only when the current item's clas has bit 8 set are the input item names of its
			// parent's view collected, skipping names that start with an underscore. For keys a,
			// _b, c in that order the result is "a c"; a trailing space left when the last key is
			// skipped adds no token below.
			if ((item.clas & 8) == 8) {
				Object[] keys = u.getView(item.p.uid).getInputItems().keySet().toArray();
				for (int i = 0; i < keys.length; i++) {
					String key = (String) keys[i];
					if (! key.startsWith("_")) {
						buffer.append(key);
						if (i < keys.length - 1)
							buffer.append(" ");
					}
				}
			}
			// An empty buffer leaves namelist null, so fields stays null and the Submit is built
			// with no fields.
			if (buffer.length() > 0)
				namelist = buffer.toString();
		}
		
		HashMap<String, Object> fields = null;
		if (null != namelist) {
			StringTokenizer tok = new StringTokenizer(namelist, " ");
			String fvalue = null;
			fields = new HashMap<String, Object>(tok.countTokens());
			while (tok.hasMoreTokens()) {
				final String key = tok.nextToken();
				// Each name is evaluated as an expression in the current scope and must yield a
				// String; a null result fails at startsWith.
				fvalue = (String) scope.eval(key);
				Submit.FormData formData = null;
				// Values starting with "ibmvar:" are recordings. They are sent as a stream only
				// for multipart POST, and any text after "?" becomes the disposition, e.g.
				// "ibmvar:r1?x" gives "x".
				if (fvalue.startsWith("ibmvar:") && 
						etype == Submit.APPMULTIP_VALUE &&
						method == 16) {
					// submit the audio recording as form data
					String disp = null;
					int semi = fvalue.indexOf("?");
					if (semi != -1)
						disp = fvalue.substring(semi + 1);
					InputStream in = u.getRecording(fvalue);
					if (null != disp)
						formData = new Submit.FormData(in, disp);
					else
						formData = new Submit.FormData(in);
				} else if (fvalue.startsWith("ibmvar:") && 
						(etype != Submit.APPMULTIP_VALUE || 
						 method != 16)) {
					// Recording values with any other encoding or method end the submit with
					// error.badfetch.
					throw new CatchEvent("error.badfetch",
							"must specify 'multipart/form-data' and POST in order to submit audio data.");
				}
				// Plain values are sent as strings and recordings as FormData under the same key.
				if (null == formData)
					fields.put(key, fvalue);
				else
					fields.put(key, formData);
			}
		}
		
		Submit params = new Submit(etype, fields);
		// 17 maps to request method 2 and 16 to 1; any other value leaves the Submit's own
		// default.
		if (method == 17)
			params.setRequestMethod(2);
		else if (method == 16)
			params.setRequestMethod(1);
		
		if (SystemLogger.isEnabled(64))
			logger.log(64, 50537);
		return super.exec(u, params);
	}

	/*
	 * Overridden interface method. See cref{Node}.
	 */
	URI getXMLBase(IContext u) {
		URI base = null;
		// If any ancestor has type 4, the current item's base is used, when there is a current
		// item; otherwise, or if that yields null, the inherited lookup applies.
		for (Node n = p; n != null; n = n.p) {
			if (n.type == CATCH) {
				if (null != u.getCurrItem())
					base = u.getCurrItem().getXMLBase(u);
				break;
			}
		}
		if (null == base)
			base = super.getXMLBase(u);
		return base;
	}

}
