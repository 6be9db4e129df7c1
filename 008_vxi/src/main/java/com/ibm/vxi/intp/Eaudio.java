/*
 * Models an audio element that queues one audio source through the context and falls back to its
 * child content when the source cannot be obtained. setAttributes parses and checks the
 * attributes, requiring exactly one of src or expr. exec takes the target from src or by
 * evaluating expr, queues ibmvar: targets directly, and fetches anything else, queuing it only
 * when the fetch state is 1; otherwise it runs execAlternateText. Inside a catch, getXMLBase
 * resolves against the current form item.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.net.URI;

import org.xml.sax.Attributes;

/**
 * Eaudio -- RI <audio> FIA element class definition.
 * 
 * FIA Attributes: src, expr, fetchhint, fetchtimeout, maxage, maxstale
 * 
 * 
 */

final class Eaudio extends Node {
    static final long serialVersionUID = 5200L;

    static final String BASIC_TYPE = "audio/basic";

    String src = null;

    String expr = null;

    /**
     * -999 and -99999 mark attributes that were not given; getAttributes reports them unchanged.
     */
    int fhint = -999;

    int ftimeo = -999;

    long maxage = -99999;

    long maxstale = -99999;

    Eaudio() {
        super(AUDIO, (short) (EXECUTE_ITEM | OUTPUT_ITEM));
    }

    String getAttributeAsString(short attr) throws IllegalArgumentException {
        String rv;

        switch (attr) {
        case AttrType.A_EXPR:
            rv = expr;
            break;
        case AttrType.A_SRC:
            rv = src;
            break;
        default:
            rv = super.getAttributeAsString(attr);
        }
        return rv;
    }

    int getAttributeAsInt(short attr) throws IllegalArgumentException {
        int rv;
        switch (attr) {
        case AttrType.A_FETCHHINT:
            rv = fhint;
            break;
        case AttrType.A_FETCHTIMEOUT:
            rv = ftimeo;
            break;
        default:
            rv = super.getAttributeAsInt(attr);
        }

        return rv;
    }

    long getAttributeAsLong(short attr) throws IllegalArgumentException {
        long rv;
        switch (attr) {
        case AttrType.A_MAXAGE:
            rv = maxage;
            break;
        case AttrType.A_MAXSTALE:
            rv = maxstale;
            break;
        default:
            rv = super.getAttributeAsLong(attr);
        }

        return rv;
    }

    void setAttributes(Attributes info) throws IllegalArgumentException {
        src = info.getValue("src");
        expr = info.getValue("expr");
        fhint = AttrType.getFetchHintValue(info);
        ftimeo = AttrType.getDurationValue(info.getValue("fetchtimeout"));
        // maxage and maxstale are stored multiplied by 1000. For example, if getLong yields 60,
        // the field holds 60000 and getAttributes shows 60 again. The unset marker is not scaled,
        // so it stays recognisable.
        maxage = AttrType.getLong(info.getValue("maxage"));
        if (maxage != -99999)
            maxage *= 1000;
        maxstale = AttrType.getLong(info.getValue("maxstale"));
        if (maxstale != -99999)
            maxstale *= 1000;

        if (src == null && expr == null) { // Exactly one of src and expr
                                           // must be set
            throw new IllegalArgumentException("missing attribute values");
        }
        // Rejecting both set, as well as neither, lets exec rely on exactly one of src and expr
        // being non-null.
        if (src != null && expr != null) {
            throw new IllegalArgumentException("attributes mismatch");
        }

    }

    Attr[] getAttributes() {

        return new Attr[] { new Attr("src", src), new Attr("expr", expr),
                new Attr("fetchhint", fhint),
                new Attr("fetchtimeout", ftimeo, "ms"),
                new Attr("maxage", (maxage == -99999 ? -99999 : (maxage / 1000))),
                new Attr("maxstale", (maxstale == -99999 ? -99999 : (maxstale / 1000))) };
    }

    /**
     * Execute the audio element.
     * 
     * Queue a single audio source for playing. The audio source will be
     * fetched; if that fails, the alternate text is executed instead.
     * 
     * @return null always
     * @throws CatchEvent
     *             This exception is only thrown in the event of an unrecoverable
     *             error.
     */
    Object exec(IContext sc) throws CatchEvent {
        Logger logger = SystemLogger.getLogger();
        VarScope scope = sc.getScope();
        String dst = src;
        // Indicates that the audio data was acquired.
        boolean hit = false;

        if (SystemLogger.isEnabled(32)) {
            logger.log(32, 50505, this.toStringTag());
        }

        this.breakBefore(sc);

        // If attribute expr is provided, then evaluate it and use
        // the results as dst
        if (expr != null) {
            // The result is cast to String. An expression giving "undefined" or "null" makes the
            // element queue nothing and also skips the alternate text.
            dst = (String) scope.eval(expr);
            if (dst.equals("undefined") || dst.equals("null")) {
                return null;
            }
        }

        try {
            FetchProperties.FetchEvent event = null;

            // 'ibmvar' URLs are queued directly without fetching.
            if (dst.startsWith("ibmvar:")) {
                sc.queueAudio(this, dst, null);
                hit = true;
            } else {
                // Any fetch state other than 1 leaves hit false, so failures and timeouts both
                // fall back to the alternate text without further inspection.
                event = sc.fetchAudioClip(this, dst, false);
                if (event.getState() == 1) {
                    sc.queueAudio(this, event.getURI(), event);
                    hit = true;
                }
            }
        }

        // Catch any errors from the fetch and perform the alternate text.
        // All fetch errors are handled the same way.
        catch (CatchEvent ce) {
            // The CatchEvent is swallowed here; only exceptions raised outside this try, including
            // those from execAlternateText, reach the caller.
            hit = false;
        }

        if (!hit) {
            execAlternateText(sc);
        }

        if (SystemLogger.isEnabled(64)) {
            logger.log(64, 50505);
        }
        return null;
    }

    /**
     * Perform the alternate text associated with <audio> in the event that it
     * could not be properly fetched.
     */
    Object execAlternateText(IContext sc) throws CatchEvent {
        // Unlike ContentExec.exec, child results are ignored, rv stays null, and buffered text is
        // queued without trimming.
        StringBuffer queue = new StringBuffer();
        Node node = null;
        Object rv = null;

        if (c != null) {
            for (int i = 0; i < c.length; i++) {

                node = c[i];

                switch (node.type) {
                case VALUE:
                    queue.append(node.exec(sc));
                    break;

                case CDATA:
                    queue.append(c[i]);
                    break;
                // Nested children of type 2, the Eaudio type, are executed themselves after the
                // buffered text is flushed, so order is kept.
                case AUDIO:
                    int qLen = queue.length();

                    if (qLen > 0) {
                        sc.queuePrompt(this, queue.toString());
                        queue.delete(0, qLen);
                    }
                    node.exec(sc);

                    break;
                default:
                    // Any other child is rendered into the buffer through
                    // Node.toString(StringBuffer) and queued as text instead of being executed.
                    node.toString(queue);
                }
            }
        }
        if (queue.length() > 0) {
            sc.queuePrompt(this, queue.toString());
        }

        return rv;
    }

    URI getXMLBase(IContext sc) {
        Node node = this.p;
        URI rv = null;

        while (node != null) {
            // Inside a catch, resolve against the current form item.
            if (node.type == CATCH) {
                if (sc.getCurrItem() != null) {
                    rv = sc.getCurrItem().getXMLBase(sc);
                }
                break;
            }
            node = node.p;
        }

        // Falls back to Node's own resolution when the element is not inside a catch or no
        // current-item base was found.
        if (rv == null) {
            rv = super.getXMLBase(sc);
        }
        return rv;
    }

}
