/*
 * Implements the 'link' element. setAttributes enforces that exactly one of next, expr, event or
 * eventexpr is given. validate checks child grammars and builds an inline DTMF grammar from the
 * dtmf attribute. enterScope and exitScope add and remove that grammar together with the scoped
 * child grammars, so validate must run before enterScope for the DTMF grammar to exist. exec
 * throws the link's event when one is given; otherwise GotoImpl's transition handles next or expr.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/**
 * Public class for 'link' nodes.
 */
final class Elink extends GotoImpl implements Gscope {
	static final long serialVersionUID = 5200L;

	// Map to fetch attribute values
	/**
	 * Attribute
	 */
	int fhint		= -999;
	/**
	 * Attribute
	 */
	int ftimeo		= -999;
	/**
	 * Attribute
	 */
	long maxstale	= -99999L;
	/**
	 * Attribute
	 */
	long maxage		= -99999L;
	/**
	 * Attribute
	 */
	String faudio	= null;
	/**
	 * Attribute
	 */
	String messageexpr	= null;
	/**
	 * Attribute
	 */
	String message	= null;
	/**
	 * Attribute
	 */
	String eventexpr	= null;
	/**
	 * Attribute
	 */
	String event	= null;
	/**
	 * Attribute
	 */
	String dtmf		= null;
	/**
	 * SRGS grammar text built by validate from dtmf. It is null when there is no dtmf attribute,
	 * and also before validate has run.
	 */
	String	dtmfInline;

	/**
	 * Package instantiation.
	 */
	Elink() {
		// Clears expr and next, which are inherited from GotoImpl, until setAttributes fills them.
		super(LINK, (short) (DOC_ITEM | FORM_ITEM));
		expr	= null;
		next	= null;
	}

	@Override
	int getAttributeAsInt(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_FETCHHINT:
			return fhint;
		case AttrType.A_FETCHTIMEOUT:
			return ftimeo;
		default:
			return super.getAttributeAsInt(index);
		}
	}
	
	@Override
	long getAttributeAsLong(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_MAXAGE:
			return maxage;
		case AttrType.A_MAXSTALE:
			return maxstale;
		default:
			return super.getAttributeAsLong(index);
		}
	}
	
	@Override
	String getAttributeAsString(short index) throws IllegalArgumentException
	{
		switch (index)
		{
		case AttrType.A_EXPR:
			return expr;
		case AttrType.A_NEXT:
			return next;
		case AttrType.A_FETCHAUDIO:
			return faudio;
		case AttrType.A_MESSAGEEXPR:
			return messageexpr;
		case AttrType.A_MESSAGE:
			return message;
		case AttrType.A_EVENTEXPR:
			return eventexpr;
		case AttrType.A_EVENT:
			return event;
		case AttrType.A_DTMF:
			return dtmf;
		default:
			return super.getAttributeAsString(index);
		}
	}

	@Override
	void setAttributes(Attributes atts) throws IllegalArgumentException {
		// numerics
		fhint		= AttrType.getFetchHintValue(atts);
		ftimeo	= AttrType.getDurationValue(atts.getValue("fetchtimeout"));
		maxage		= AttrType.getLong(atts.getValue("maxage"));
		// -99999L marks an absent value and is left unscaled; otherwise the value is multiplied by
		// 1000. For example, maxage "5" is stored as 5000, and getAttributes divides it back to 5.
		maxage		= (maxage == -99999L) ? maxage : maxage*1000;
		maxstale	= AttrType.getLong(atts.getValue("maxstale"));
		maxstale	= (maxstale == -99999L) ? maxstale : maxstale*1000;

		// strings
		dtmf		= atts.getValue("dtmf");
		event		= atts.getValue("event");
		eventexpr	= atts.getValue("eventexpr");
		message		= atts.getValue("message");
		messageexpr	= atts.getValue("messageexpr");
		faudio		= atts.getValue("fetchaudio");
		next		= atts.getValue("next");
		expr		= atts.getValue("expr");

		// Integrity - only one of next, expr, event and eventexpr may be specified
		if (next != null && (expr != null || event != null || eventexpr != null)) {
			throw new IllegalArgumentException("attributes mismatch");
		}
		if (expr != null && (next != null || event != null || eventexpr != null)) {
			throw new IllegalArgumentException("attributes mismatch");
		}
		if (event != null && (expr != null || next != null || eventexpr != null)) {
			throw new IllegalArgumentException("attributes mismatch");
		}
		if (eventexpr != null && (expr != null || event != null || next != null)) {
			throw new IllegalArgumentException("attributes mismatch");
		}

		// Integrity - one of the four required
		if (eventexpr == null && expr == null && event == null && next == null)
			throw new IllegalArgumentException("missing link attribute value");
		// message and messageexpr may not both be set, but neither is required.
		if (message != null && messageexpr != null)
			throw new IllegalArgumentException("message/messageexpr overloaded");

	}

	/**
	 * For the 'dump' method.
	 * 
	 * @return Array of attributes to be dumped.
	 */
	@Override
	Attr[] getAttributes() {
		return new Attr[] {
				new Attr("fetchhint", fhint),
				new Attr("fetchtimeout", ftimeo, "ms"),
				new Attr("maxage", maxage == -99999L ? -99999L : maxage/1000),
				new Attr("maxstale", maxstale == -99999L ? -99999L : maxstale/1000),
				new Attr("dtmf", dtmf),
				new Attr("event", event),
				new Attr("eventexpr", eventexpr),
				new Attr("message", message),
				new Attr("messageexpr", messageexpr),
				new Attr("fetchaudio", faudio),
				new Attr("next", next),
				new Attr("expr", expr)
		};
	}

	
	@Override
	void validate() throws IllegalStateException {
		Node	n;

		// Integrity - can't have grammar scoping defined within the container directly
		if (c != null) {
			for (int i = 0; i < c.length; i++) {
				// A grammar child (type 17) whose scope differs from -999 had scope set
				// explicitly, which a link does not allow.
				if (c[i].type == GRAMMAR && (((Egrammar)c[i]).scope != -999)) {
					throw new IllegalStateException("Grammar scope cannot be defined within container element");
				}
			}
		}

		// Build an inline DTMF grammar for the dtmf attribute
		dtmfInline	= null;
		if (dtmf != null) {
			StringBuffer	sb		= new StringBuffer("<?xml version=\"1.0\"?>");
			String			root	= null;

			n	= p;
			while (n.type != VXML) {
				n	= n.p;
			}
			// The root rule name is unique per link through uid; for example, uid 7 gives
			// "_dtmf_link_7".
			root	= new StringBuffer("_dtmf_link_").append(uid).toString();

			// Header
			sb.append("<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" root=\"").append(root).append("\"");
			sb.append(' ');
			sb.append("mode=\"").append("dtmf").append("\"");
			sb.append(">");

			// Rule
			sb.append("<rule scope=\"public\" id=");
			sb.append("\"");
			sb.append(root);
			sb.append("\"");
			sb.append(">");

			// Item
			sb.append("<item>");
			// The item holds the normalized form of the dtmf value, while the tag below sets the
			// result to the raw attribute text. For dtmf "1", the tag reads $="1".
			sb.append(normalizeDtmfAttr(dtmf));
			sb.append("</item>");

			// Tag
			sb.append("<tag>");
			sb.append("$=");
			sb.append("\"");
			sb.append(dtmf);
			sb.append("\"");
			sb.append("</tag>");

			// Footer
			sb.append("</rule>");
			sb.append("</grammar>");

			dtmfInline	= sb.toString();
		}
	}

	public void enterScope(IContext context, short cause) throws CatchEvent {
		Logger	logger		= SystemLogger.getLogger();

		// General method block entry
		if (SystemLogger.isEnabled(32)) {
			logger.log(32, 50524);
		}

		// Activate the DTMF grammar
		if (dtmfInline != null) {
			// The grammar is keyed by this node, which lets exitScope remove it with
			// removeGrammar(this).
			context.addGrammar(this, this, dtmfInline, 10);
		}

		// and now process the kids
		if (c != null) {
			// Each child is cast to Grammar and scoped to this link, so every child must be a
			// Grammar.
			for (int i = 0; i<c.length; i++) {
				((Grammar)c[i]).addScopedGrammars(context, this);
			}
		}

		// General method block exit
		if (SystemLogger.isEnabled(64)) {
			logger.log(64, 50524);
		}
	}

	public void exitScope(IContext context, short cause) throws CatchEvent {
		Logger	logger		= SystemLogger.getLogger();

		// General method block entry
		if (SystemLogger.isEnabled(32)) {
			logger.log(32, 50525);
		}

		// Remove DTMF grammar
		if (dtmfInline != null) {
			// Mirrors enterScope: the inline DTMF grammar is removed first, then each child's
			// scoped grammars.
			context.removeGrammar(this);
		}

		// and now process the kids
		if (c != null) {
			for (int i = 0; i<c.length; i++) {
				((Grammar)c[i]).removeScopedGrammars(context);
			}
		}

		// General method block exit
		if (SystemLogger.isEnabled(64)) {
			logger.log(64, 50525);
		}
	}

	/**
	 * Throws the link's event if one is specified; otherwise transitions as
	 * the inherited goto does.
	 */
	@Override
	Object exec(IContext context) throws CatchEvent {
		Logger	logger		= SystemLogger.getLogger();
		VarScope	scope	= context.getScope();
		String	mstr		= null;
		String	estr		= null;

		// General method block entry
		if (SystemLogger.isEnabled(32)) {
			logger.log(32, 50526, toStringTag());
		}

		breakBefore(context);
		if (event != null || eventexpr != null) {
			// event is used as given and eventexpr is evaluated as a script. setAttributes
			// guarantees at most one of them is set.
			estr	= (event != null) ? event : (String)scope.eval(eventexpr);
		}
		if (message != null || messageexpr != null) {
			// Whichever of message and messageexpr is set supplies the text; if neither is set,
			// mstr stays null.
			mstr	= (messageexpr == null) ? message : (String)scope.eval(messageexpr);
		}
		if (estr != null) {
			// Throwing here skips both the exit log entry and the inherited transition.
			throw new CatchEvent(estr.intern(), mstr);
		}

		// General method block exit
		if (SystemLogger.isEnabled(64)) {
			logger.log(64, 50526);
		}

		// With no event, next or expr is handled by GotoImpl's exec.
		return super.exec(context);
	}
}
