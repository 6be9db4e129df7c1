/*
 * Parses and serves one node's fetch settings, its grammar hooks and its jump or event targets.
 * setAttributes fills the fields from SAX attributes and rejects conflicting target attributes.
 * addScopedGrammars and removeScopedGrammars register and unregister the node's grammars with the
 * context, and they must be called as a pair. exec either throws an event or hands control to the
 * inherited GotoImpl execution. maxage and maxstale are multiplied by 1000 when read and divided
 * by 1000 again in getAttributes.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

final class Echoice extends GotoImpl implements Grammar {
    static final long serialVersionUID = 5200L;
    long maxstale;
    long maxage;
    int fhint;
    int ftimeo;
    /**
     * Starts at -999. setAttributes replaces it, either from the accept attribute or, when that
     * attribute is absent, from the parent node p through the same id 10010.
     */
    int accept=-999;
    String dtmf;
    String faudio;
    String event;
    String eventexpr;
    String message;
    String messageexpr;

    /**
     * Neither field is assigned in this class. A non-null value is passed to the context as
     * grammar text, with code 10 for dtmfInline and code 9 for voiceInline.
     */
    String dtmfInline;
    String voiceInline;
    
    Echoice() {
        super(CHOICE, (short)(FORM_ITEM | MISC_ITEM));
        ftimeo = -999;
        fhint = -999;
        // -99999L marks a value that was not given. setAttributes and getAttributes test for
        // exactly this value before they scale it.
        maxstale = -99999L;
        maxage = -99999L;
        expr = null;
        next = null;
        faudio = null;
        messageexpr = null;
        message = null;
        eventexpr = null;
        event = null;
        dtmf = null;
    }

    /**
     * Each switch answers only its own ids and hands any other id to the superclass, which
     * declares IllegalArgumentException.
     */
    String getAttributeAsString(short uid) throws IllegalArgumentException {
        switch (uid) {
        case AttrType.A_NEXT:
            return next;
        case AttrType.A_EXPR:
            return expr;
        case AttrType.A_FETCHAUDIO:
            return faudio;
        case AttrType.A_DTMF:
            return dtmf;
        case AttrType.A_EVENT:
            return event;
        case AttrType.A_EVENTEXPR:
            return eventexpr;
        case AttrType.A_MESSAGE:
            return message;
        case AttrType.A_MESSAGEEXPR:
            return messageexpr;
        default:
            return super.getAttributeAsString(uid);
        }
    }

    int getAttributeAsInt(short uid) throws IllegalArgumentException {
         switch (uid) {
        case AttrType.A_FETCHHINT:
            return fhint;
        case AttrType.A_FETCHTIMEOUT:
            return ftimeo;
        case AttrType.A_ACCEPT:
            return accept;
        default:
            return super.getAttributeAsInt(uid);
        }
    }

    long getAttributeAsLong(short uid) throws IllegalArgumentException {
         switch (uid) {
        case AttrType.A_MAXAGE:
            return maxage;
        case AttrType.A_MAXSTALE:
            return maxstale;
        default:
            return super.getAttributeAsLong(uid);
        }
    }

    void setAttributes(Attributes attrs) throws IllegalArgumentException {
        fhint = AttrType.getFetchHintValue(attrs);
        ftimeo = AttrType.getDurationValue(attrs.getValue("fetchtimeout"));
        maxage = AttrType.getLong(attrs.getValue("maxage"));
        // A -99999 result keeps its meaning of not given and is not scaled. Any other value is
        // multiplied by 1000, so a maxage of 30 is stored as 30000.
        if (maxage != -99999L) {
            maxage = maxage * 1000;
        }
        maxstale = AttrType.getLong(attrs.getValue("maxstale"));
        if (maxstale != -99999L) {
            maxstale = maxstale * 1000;
        }
        if (attrs.getValue("accept") == null) {
            // p is dereferenced here, so when accept is absent the parent must already be attached
            // before setAttributes runs.
            accept = p.getAttributeAsInt(AttrType.A_ACCEPT);    
        } else {
           accept = AttrType.getAcceptValue(attrs);
        }
        dtmf = attrs.getValue("dtmf");
        event = attrs.getValue("event");
        eventexpr= attrs.getValue("eventexpr");
        message = attrs.getValue("message");
        messageexpr = attrs.getValue("messageexpr");
        faudio = attrs.getValue("fetchaudio");
        next = attrs.getValue("next");
        expr = attrs.getValue("expr");
        // next, expr, event and eventexpr are mutually exclusive. Any two of them together raise
        // "attributes mismatch", while having none of them is allowed.
        if ((next != null) && ((expr != null) || (event != null) || (eventexpr != null))) {
           throw new IllegalArgumentException("attributes mismatch"); 
        }
        if ((expr != null) && ((next != null) || (event != null) || (eventexpr != null))) {
            throw new IllegalArgumentException("attributes mismatch");
        }
        if ((event != null) && ((expr != null) || (next != null) || (eventexpr != null))) {
            throw new IllegalArgumentException("attributes mismatch");
        }
        if ((eventexpr != null) && ((expr != null) || (event != null) || (next != null))) {
            throw new IllegalArgumentException("attributes mismatch");
        }
        // message and messageexpr may not both be given, but either one may be combined with any
        // target attribute.
        if ((message != null) && (messageexpr != null)) {
            throw new IllegalArgumentException("attributes mismatch");
        }
    }

    /**
     * accept 1 is written as exact. Every other value, including the -999 default, is written as
     * approximate. Scaled values are divided back, so 30000 becomes 30.
     */
    Attr[] getAttributes() {
        Attr attrs[] = new Attr[] {
                new Attr("fetchhint", fhint), 
                new Attr("fetchtimeout", ftimeo, "ms"), 
                new Attr("maxage", maxage == -99999L ? 
                                -99999L : maxage/1000), 
                new Attr("maxstale", maxstale == -99999L ? 
                        -99999L : maxstale/1000), 
                new Attr("accept", accept == 1 ? "exact" : "approximate"), 
                new Attr("dtmf", dtmf), 
                new Attr("event", event), 
                new Attr("eventexpr", eventexpr), 
                new Attr("message", message),
                new Attr("messageexpr", messageexpr),
                new Attr("fetchaudio", faudio), 
                new Attr("next", next), 
                new Attr("expr", expr)
        }; 
        return attrs; 
    }

    void validate()  throws IllegalStateException {
        // is there anything more we could or should validate?
    }

    /* Adds the inline grammars of this choice to the grammar set;
     * without an inline voice grammar the child grammar elements
     * are added instead.
     */
    public void addScopedGrammars(IContext ctx, Node scope) throws CatchEvent {
        Logger l = SystemLogger.getLogger();
        if (SystemLogger.isEnabled(32)) {
            l.log(32, 50506);
        }
        // The DTMF inline grammar is added whether or not a voice inline grammar exists.
        if (dtmfInline != null) {
            ctx.addGrammar(this, scope, dtmfInline, 10);
        }
        
        // An inline voice grammar takes the place of the child grammars. Only when voiceInline is
        // null are the children of type 17 cast to Grammar and asked to add themselves with the
        // same scope.
        if (voiceInline != null) {
            ctx.addGrammar(this, scope, voiceInline, 9);
        } else {
            if (c != null) {
                for (int i=0; i < c.length; i++) {
                    if (c[i].type == GRAMMAR) {
                        ((Grammar)c[i]).addScopedGrammars(ctx, scope);
                    }
                }
            }
        }
        if (SystemLogger.isEnabled(64)) {
            l.log(64, 50506);
        }
    }
    
    /**
     * Unloads the grammars added by addScopedGrammars
     * once the scope of the active grammars ends.
     * @param ctx
     */
    public void removeScopedGrammars(IContext ctx) throws CatchEvent {
        Logger l = SystemLogger.getLogger();
        if (SystemLogger.isEnabled(32)) {
            l.log(32, 50507);
        }
        // A single removeGrammar(this) call drops whichever inline grammars were registered under
        // this node.
        if ((dtmfInline != null) || (voiceInline != null)) {
            ctx.removeGrammar(this);
        } 
        // This uses the same voiceInline test as the add path, so child grammars are removed
        // exactly when they were added.
        if (voiceInline == null) {
            if (c != null) {
                for (int i=0; i < c.length; i++) {
                    if (c[i].type == GRAMMAR) {
                        ((Grammar)c[i]).removeScopedGrammars(ctx);
                    }
                }
            }
        }
        if (SystemLogger.isEnabled(64)) {
            l.log(64, 50507);
        }
    }
    
    Object exec(IContext ctx) throws CatchEvent 
    {
        Logger l=SystemLogger.getLogger();
        VarScope vs = ctx.getScope();
        if (SystemLogger.isEnabled(32)) {
            l.log(32, 50508, toStringTag());
        }
        breakBefore(ctx);
        String evt = null;
        // event wins over eventexpr, and setAttributes already forbids both together. The
        // expression is evaluated in the current scope and cast to String.
        if ((event != null) || (eventexpr != null)) {
            evt = (event != null) ? event : (String)vs.eval(eventexpr);
        }
        String msg = null;
        if ((message != null) || (messageexpr != null)) {
            // The message is resolved before the throw decision, but it is used only as the text
            // of a thrown event.
            msg = (messageexpr == null) ? message : (String)vs.eval(messageexpr);
        }
        if (evt != null) {
            // Throwing here skips the closing log call and super.exec, so no transition follows an
            // event.
            throw new CatchEvent(evt.intern(), msg);
        }
        if (SystemLogger.isEnabled(64)){
            l.log(64, 50508);
        }
        // This line is reached only when neither event nor eventexpr produced a name.
        return super.exec(ctx); /* transition or goto stuff */
    }
}
