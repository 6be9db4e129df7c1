/*
 * Represents a script element whose code comes either from inline child text or from an external
 * resource named by src, along with the fetch settings used to load it. setAttributes reads and
 * converts the attributes. validate requires exactly one source and merges several inline text
 * children into one. exec runs the code in the context's current VarScope, fetching external
 * scripts through the context. getXMLBase lets a script under a CATCH ancestor resolve against the
 * current item's base.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.resmgr.ResmgrException;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.xml.sax.Attributes;

class Escript extends Node {
    static final long             serialVersionUID = 5200L;

    int                           fhint;
    int                           ftimeo;
    String                        src;
    String                        charset;
    /**
     * After setAttributes, maxage and maxstale hold milliseconds. The value -99999 is left
     * unscaled and is passed through as-is by getAttributes.
     */
    long                      maxage;
    long                      maxstale;

    Escript() {
        super(SCRIPT, (short) (DOC_ITEM | FORM_ITEM | EXECUTE_ITEM));
        this.maxage = -999L;
        this.maxstale = -999L;
        this.ftimeo = -999;
        this.fhint = -999;
        this.charset = null;
        this.src     = null;
    }

    String getAttributeAsString(short name) 
                              throws IllegalArgumentException {
        String value;
        switch(name) {
        case AttrType.A_SRC:
            value = src;
            break;
        case AttrType.A_CHARSET:
            value = charset;
            break;
        default:
            value = super.getAttributeAsString(name);
        }
        return value;
    }

    int getAttributeAsInt(short name) 
                              throws IllegalArgumentException {
        switch(name) {
        case AttrType.A_FETCHHINT:
            return fhint;
        case AttrType.A_FETCHTIMEOUT:
            return ftimeo;
        default:
            return super.getAttributeAsInt(name);
        }
    }

    long getAttributeAsLong(short name) 
                              throws IllegalArgumentException {
        switch(name) {
        case AttrType.A_MAXAGE:
            return maxage;
        case AttrType.A_MAXSTALE:
            return maxstale;
        default:
            return super.getAttributeAsLong(name);
        }
    }

    void setAttributes(Attributes attributes) 
                              throws IllegalArgumentException {

        this.src      = attributes.getValue("src");
        this.charset  = attributes.getValue("charset");
        this.fhint    = AttrType.getFetchHintValue(attributes);
        this.ftimeo   = AttrType.getDurationValue(attributes.getValue("fetchtimeout"));
        this.maxage   = AttrType.getLong(attributes.getValue("maxage"));
        // Seconds are scaled to milliseconds, so maxage="30" becomes 30000. The value -99999 skips
        // the multiplication so it can still be recognised later.
        if (maxage != -99999L)maxage *= 1000; //Converting from seconds to mSecs
        this.maxstale = AttrType.getLong(attributes.getValue("maxstale"));
        if (maxstale != -99999L)maxstale *= 1000;
        // Without a charset attribute, UTF-8 is used; exec decodes fetched character streams with
        // this charset.
        if (this.charset == null) {
            this.charset = "UTF-8";
        }
    }

    /**
     * Reverses the scaling for output: a stored maxage of 30000 is reported as 30, while -99999
     * passes through unchanged. fetchtimeout is reported with an ms unit.
     */
    Attr[] getAttributes() {
	    return new Attr[]{
                    new Attr("fetchhint", fhint), 
		    new Attr("fetchtimeout", ftimeo, "ms"), 
		    new Attr("maxage", (maxage == -99999L ? -99999L : maxage/1000)), 
		    new Attr("maxstale", (maxstale == -99999L ? -99999L : maxstale/1000)), 
		    new Attr("src", src), 
		    new Attr("charset", charset)
                };
    }

    void validate() throws IllegalStateException {
        // Multiple inline text children are merged into a single character-data node
        if ((src != null) && (c != null) ) {
           throw new IllegalStateException("Script specifies both inline and external sources");
        } else if ((src == null) && (c == null)) {
           throw new IllegalStateException("Script specifies neither inline nor external source");
        } else if (src == null && c.length > 1) {
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < c.length; i++) {
                s.append(c[i]).append('\n');
                c[i].p = null;
                c[i] = null;
            }
            c = null;
            Node n = new TcharData(s.toString());
            n.uid = n.hashCode();
            addChild(n);
        }
    }

    /**
     * Inline code is run by evaluating the first child's text. Otherwise src is fetched through
     * the context, and when the fetch state is 1, flavor 1 data is deserialized and run as a
     * compiled script while flavor 2 data is read as text in charset and evaluated. Any other
     * fetch state is handed to CatchEvent.makeEvent.
     */
    Object exec(IContext ctx) throws CatchEvent {
        Logger log          = SystemLogger.getLogger();

        VarScope scope = ctx.getScope();
        FetchProperties.FetchEvent event = null;
        InputStreamReader r = null;
        ByteArrayInputStream bais = null;

		if (SystemLogger.isEnabled(32)) {
            log.log(32,
					50536,
					toStringTag());
		}

        breakBefore(ctx);
        if (c != null) {
            scope.evalAsObject(c[0].toString());
        } else {//external source.
            try {
                event = ctx.fetchScript(this, src, false);
                if (event.getState() == 1) {
                    switch (event.getDataFlavor()) {
                    case 1 :
                        // precompiled script
                        bais = new ByteArrayInputStream((byte [])event.getData());
                        scope.execScript(VarScope.deserializeScript(bais));
                        break;
                    case 2 :
                        r = new InputStreamReader((InputStream)event.getData(), charset);
                        scope.eval(r);
                        // Closing and nulling the reader on success stops the finally block from
                        // closing it a second time.
                        r.close();
                        r = null;
                    }
                } else {
                    CatchEvent.makeEvent(event);
                }
            } catch (IOException e) {
                StringBuffer s = new StringBuffer(128);
                s.append(src).append(':').append(e.getMessage());
                throw new CatchEvent("error.internal", s.toString(), e);
            } catch (ResmgrException e) {
                StringBuffer s = new StringBuffer(128);
                s.append(src).append(':').append(e.getMessage());
                throw new CatchEvent("error.badfetch", s.toString(), e);
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {}
                }
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {}
                }
            }
        }

        if (SystemLogger.isEnabled(64))
        {
            log.log(64,
                    50536);
        }
			
        return null;
    }

    URI getXMLBase(IContext ctx) {
        URI result = null;

        // A script inside the document element resolves against
        // the current item's xml:base.
        Node trav = p;
        // Walks up the parent chain. At the first CATCH ancestor, the current item's xml:base is
        // used if the context has a current item. If there is no such ancestor, or the item gives
        // null, the superclass base is used.
        while (trav != null) {
            if (trav.type != CATCH) {
                trav = trav.p;
            } else {
                if (ctx.getCurrItem() != null) {
                   result = ctx.getCurrItem().getXMLBase(ctx);
                }
                break;
            }
        }
        if (result == null) {
            result = super.getXMLBase(ctx);
        }
        return result;
    }
}
