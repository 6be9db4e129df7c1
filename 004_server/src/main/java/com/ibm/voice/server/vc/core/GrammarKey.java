/*
 * Holds the data of one grammar as a Grammar handle. The constructor stores the caller's mode,
 * listener, locale, language tag, URI and weight, turns the integer id into a session-scoped
 * content id and marks the grammar active. Code in the same package can change the active flag
 * later through setActive, and toString lists every field for tracing.
 */
package com.ibm.voice.server.vc.core;

import com.ibm.vxi.srvc.Grammar;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Locale;

/**
 * Grammar handle identified by a session-scoped content id.
 */
final class GrammarKey implements Grammar {
	public GrammarKey(final int contentID, final int mode,
			          final EventListener el,
					  final Locale locale, final String xmlLang, final String uri,
					  final float weight) {
		this.weight = weight;
		this.uri = uri;
		this.locale = locale;
		this.xmlLang = xmlLang;

		listener = el;
		this.mode = mode;
		// content id is prefixed with "session:"
		this.contentID = new StringBuffer("session:").append(contentID).toString();
		// Every new key starts active until setActive(false) is called.
		isActive = true;
	}

	void setActive(final boolean active) {
		this.isActive = active;
	}
    /* (non-Javadoc)
     * @see com.ibm.vxi.srvc.Grammar#getHttpEquivDecl()
     */
    public HashMap getHttpEquivDecl() {
        return null;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
		StringBuffer sb = new StringBuffer(64);
		sb.append("[GrammarKey ");
		sb.append("(contentID=").append(contentID).append(") ");
		sb.append("(mode=").append(mode).append(") ");
		sb.append("(isActive=").append(isActive).append(") ");
		sb.append("(uri=").append(uri).append(") ");
		sb.append("(locale=").append(locale).append(") ");
		sb.append("(xmlLang=").append(xmlLang).append(") ");
		sb.append("(weight=").append(weight).append(") ");
		sb.append(']');
		return sb.toString();
    }

	protected String contentID;
	protected int mode;
	protected boolean isActive;
	protected String uri;
	protected Locale locale;
	protected String xmlLang;
	protected EventListener listener;
	protected float weight;
}
// end of file
