/*
 * Represents a subdialog form item that names a target dialog by src, or by a srcexpr evaluated at
 * run time. It can submit namelist variables, passes param children as arguments, and turns the
 * called dialog's returned data into its own value. setAttributes reads and converts the
 * attributes and requires exactly one of src and srcexpr. validate forbids scoped grammars among
 * the children. exec resolves the target document and dialog, builds the argument map, runs the
 * dialog through ctx.run and converts the result; findDialog locates the dialog inside a
 * document's top element.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.Submit;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.mozilla.javascript.Scriptable;
import org.xml.sax.Attributes;

final class Esubdialog extends Node {
    static final long           serialVersionUID = 5200L;

    String name;
    String cond;
    String expr;
    String src;
    String srcexpr;
    String faudio     = null;
    String namelist   = null;
    int ftimeo;
    int fhint;
    int enctype;
    int method;
    long maxage;
    long maxstale;

    Esubdialog() {
        super(SUBDIALOG, (short) (FORM_ITEM | INPUT_ITEM));
        this.name = null;
        this.cond = null;
        this.expr = null;
        this.src = null;
        this.srcexpr = null;
        this.faudio = null;
        this.maxstale = -99999L;
        this.maxage = -99999L;
        this.ftimeo = -999;
        this.fhint = -999;
        // These defaults are reported by getAttributes as application/x-www-form-urlencoded and
        // get.
        this.enctype = 44;
        this.method = 17;
    }

    String getAttributeAsString(short name) 
                              throws IllegalArgumentException {
        String value;
        switch (name) {
        case AttrType.A_NAME:
            value = this.name;
            break;
        case AttrType.A_EXPR:
            value = expr;
            break;
        case AttrType.A_SRC:
            value = src;
            break;
        case AttrType.A_COND:
            value = cond;
            break;
        case AttrType.A_FETCHAUDIO:
            value = faudio;
            break;
        case AttrType.A_NAMELIST:
            value = namelist;
            break;
        case AttrType.A_SRCEXPR:
            value = srcexpr;
            break;
        default:
            value = super.getAttributeAsString(name);
        }
        return value;
    }

    int getAttributeAsInt(short name) 
                              throws IllegalArgumentException {
        switch (name) {
        case AttrType.A_FETCHHINT:
            return fhint;
        case AttrType.A_FETCHTIMEOUT:
            return ftimeo;
        case AttrType.A_METHOD:
            return method;
        case AttrType.A_ENCTYPE:
            return enctype;
        default:
            return super.getAttributeAsInt(name);
        }
    }

    long getAttributeAsLong(short name) 
                              throws IllegalArgumentException {
        switch (name) {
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

        this.name = attributes.getValue("name");
        this.cond = attributes.getValue("cond");
        this.expr = attributes.getValue("expr");
        this.src  = attributes.getValue("src");
        this.srcexpr  = attributes.getValue("srcexpr");
        this.fhint   = AttrType.getFetchHintValue(attributes);
        this.ftimeo  = AttrType.getDurationValue(attributes.getValue("fetchtimeout"));
        this.maxage  = AttrType.getLong(attributes.getValue("maxage"));
        // Seconds become milliseconds, so maxage="10" is stored as 10000; -99999 is kept unscaled.
        if (maxage != -99999L)maxage *= 1000; //Converting from seconds to mSecs
        this.maxstale = AttrType.getLong(attributes.getValue("maxstale"));
        if (maxstale != -99999L)maxstale *= 1000;
        this.faudio  = attributes.getValue("fetchaudio");
        this.method  = AttrType.getMethodValue(attributes);
        this.enctype = AttrType.getEnctypeValue(attributes);
        this.namelist = attributes.getValue("namelist"); 

        // Exactly one of src and srcexpr must be given. Both or neither throws, after every field
        // has already been read.
        if (src == null && srcexpr == null) {
           throw new IllegalArgumentException("missing attribute values");
        } else if (src != null && srcexpr != null) {
           throw new IllegalArgumentException("attributes mismatch");
        }
    }

    Attr[] getAttributes() {
	    return new Attr[]{
                    new Attr("name",name),
                    new Attr("cond",cond),
                    new Attr("expr",expr),
                    new Attr("src", src),
                    new Attr("srcexpr", srcexpr),
                    new Attr("fetchhint", fhint), 
		    new Attr("fetchtimeout", ftimeo, "ms"), 
		    new Attr("maxage", (maxage == -99999L ? -99999L : maxage/1000)), 
		    new Attr("maxstale", (maxstale == -99999L ? -99999L : maxstale/1000)),
                    new Attr("fetchaudio",faudio),
		    new Attr("method", method == 17 ? "get":"post"),
		    new Attr("enctype", enctype == 44 ? "application/x-www-form-urlencoded":"multipart/form-data"),
                    new Attr("namelist",namelist),
                };
    }

    /**
     * With no children there is nothing to check. A grammar child whose scope is anything other
     * than -999 is rejected.
     */
    void validate() throws IllegalStateException {
        if (c == null) return;
        for (int i = 0; i < c.length; i++) {
            if (c[i].type == GRAMMAR &&
                ((Egrammar)c[i]).scope != -999) {
                throw new IllegalStateException("Grammar scope cannot be defined within container element");
            } 
        }
    }

    Object exec(IContext ctx) throws CatchEvent {
        Logger log = SystemLogger.getLogger();
        VarScope scope = ctx.getScope();
        String srcvar = null;
        Submit submit = null;
        VXMLDocument doc = null, docleaf = null;
        Node    dialog = null;
        Fetchable fitem = null, dlgleaf = null;
        HashMap ql = null;   // Runtime query-list
        Result   result = null;
        Object value=null;

        if (SystemLogger.isEnabled(96)) {
           log.log(32, 50561, toStringTag());
        }

        breakBefore(ctx);

        // Each space-separated name in namelist is evaluated in the current scope and stored in a
        // map under that name, and the map becomes the Submit body. enctype 45 selects multipart
        // encoding; anything else keeps URL encoding.
        if (namelist != null) {
            Submit.FormData fd = null;
            String namelistvar = null;
            StringTokenizer st = new StringTokenizer(namelist, " ");
            HashMap hm = new HashMap(st.countTokens());
            int encoding = Submit.APPURLENC_VALUE;
            if (enctype == 45) {
                encoding = Submit.APPMULTIP_VALUE;
            }

            while (st.hasMoreTokens()) {
                namelistvar = st.nextToken();
                value = (String) scope.eval(namelistvar);

                fd = null;
                // A value starting with ibmvar: is fetched as a recording from the context and
                // sent as form data. Any text after the first '?' becomes the file name, so
                // ibmvar:x?msg.wav gives msg.wav. Such values require multipart encoding and
                // method 16; otherwise error.badfetch is thrown.
                if ((value.toString()).startsWith("ibmvar:")  &&
                                encoding == Submit.APPMULTIP_VALUE && method == 16) {
                    String var=null;
                    if((value.toString()).indexOf("?")!=-1) { 
                          var = (value.toString()).
                                       substring((value.toString()).indexOf("?") + 1);
                    }
                    InputStream ins = ctx.getRecording(value.toString());
                            if (var != null) {
                        // filename was specified 
                        fd = new Submit.FormData(ins, var);
                    } else {
                        fd = new Submit.FormData(ins);
                    }
                } else if ((value.toString()).startsWith("ibmvar:") && 
                                  (encoding != Submit.APPMULTIP_VALUE || method != 16)) {
                    throw new CatchEvent("error.badfetch",
                           "must specify 'multipart/form-data' and POST to submit audio data.");
                }
                if (fd == null) {
                    hm.put(namelistvar, value);
                } else {
                    hm.put(namelistvar, (Object)fd);
                }
            }

            submit = new Submit(encoding, hm);
            // Method 17 sets request method 2 and method 16 sets request method 1. Any other
            // method sets no request method here.
            if (method == 17) {
                submit.setRequestMethod(2);
            } else if (method == 16) {
                submit.setRequestMethod(1);
            }
        }

        // setAttributes has ensured that exactly one of srcexpr and src is set.
        if (srcexpr != null) {
          srcvar = (String)scope.eval(srcexpr);
        } else if (src != null) {
          srcvar = src;
        }

        // A target starting with '#' and no namelist refers to a dialog in the current document.
        // The loop climbs to the VXML node, takes its parent as the document and looks up the id
        // after the '#'. If that document is the context's leaf, the root document and root URI
        // are passed on as well.
        if( namelist == null && srcvar.charAt(0) == '#' ) {
                try {
                    // Get the link to the VXMLDocument.
                    Node a;
                    for (a = p; a.type != VXML; a = a.p) {}
                    doc = (VXMLDocument) a.p;
                    dialog = findDialog(doc, srcvar.substring(1));
                    fitem = new Fetchable(getXMLBase(ctx), srcvar, 1);
                    if (doc == ctx.getLeafDoc()) {
                        docleaf = ctx.getRootDoc();
                        dlgleaf = ctx.getRootURI();
                    }
                } catch (URISyntaxException e) {
                    throw new CatchEvent("error.badfetch", srcvar, e);
                }
        } else {
            try {
                fitem = new Fetchable(getXMLBase(ctx), srcvar, 1);
                doc = ctx.fetchDocument(this, fitem, false, submit );
                dialog = findDialog(doc, fitem.normuri.getRawFragment());
                Evxml vi = (Evxml)doc.c[0];
                if (vi.application != null) {
                    // Page in the application root document. Check that it
                    // does not itself specify an application.
                    docleaf = null;
                    // The root's location is resolved against the fetched document's normalized
                    // URI, not against this node's base.
                    dlgleaf = new Fetchable(fitem.normuri, vi.application,
                                    1);
                    docleaf = ctx.fetchDocument(null, dlgleaf, false, null);
                    if (((Evxml)docleaf.c[0]).application != null) {
                        throw new CatchEvent("error.semantic", new StringBuffer()
                                   .append(dlgleaf.fetchuri)
                                   .append(":application root specifies application")
                                   .toString());
                    } 
                }
            } catch (URISyntaxException e) {
                throw new CatchEvent("error.badfetch", srcvar, e);
            }
        }
        // If either path finds no dialog, the result is error.badfetch naming the target.
        if (dialog == null) {
                throw new CatchEvent("error.badfetch",
                  new StringBuffer()
                     .append("unresolveable dialog id on subdialog").append(fitem).toString());
        }

        // Each param child adds an entry under its name. The value is its expr evaluated as an
        // object, or its literal value when expr is absent. ql stays null without params, and a
        // later duplicate name overwrites an earlier one.
        if (c != null) { // Build the query-list
           for (int i = 0; i < c.length; i++) {
              if (c[i].type == PARAM) {
                 Eparam param = (Eparam)c[i];
                 if (ql == null) {
                    ql = new HashMap();
                 }
                 String name = param.name;
                 String paramexpr = param.expr;
                 Object pval = null; 
                 if ( paramexpr != null )
                    pval = scope.evalAsObject(paramexpr);
                 else
                    pval = param.value;
                 ql.put( name, pval ); 
              }
           }
        }
        // Execute the dialog.
        result = ctx.run(doc, fitem, docleaf, dlgleaf, ql);

        // Turn the data returned by the called dialog into the
        // subdialog's value.
        if (result.getType() == 1009) {
           // A CatchEvent carried back as data is rethrown so the event surfaces at this
           // subdialog.
           value = result.getData();
           if (value instanceof CatchEvent) {
              throw (CatchEvent)value;
           }
           // With a name, each returned map entry becomes a property of a new script object under
           // that name, so {a=1} yields name.a = 1. Without a name, the item's variable is set to
           // true instead.
           if (this.name != null) {
              HashMap hm = (HashMap)result.getData();
              Scriptable var = scope.newObject(this.name);
              if (hm != null) {
                 Object[] keys = hm.keySet().toArray(new String[hm.size()]);
                 for (int j = 0; j < keys.length; j++) {
                    var.put((String) keys[j], var, hm.get(keys[j]));
                 }
              }
              value = var;
           } else {
              value = Boolean.TRUE;
              scope.setValue(ctx.getView(uid).getItemName(), value);
           }
           // The value is wrapped in a new Result of type 1010 from this node. A result of any
           // other type is returned unchanged.
           result = new Result(this, (short) 1010, value);
        }

        if (SystemLogger.isEnabled(96)) {
           log.log(64, 50561);
        }
        return result;
    }

    /**
     * Searches only the direct children of the document's first child for nodes whose clas has bit
     * 4 set. With an id, it returns the first such node whose id matches exactly; without an id,
     * it returns the first such node. It returns null when nothing qualifies.
     */
    private Node findDialog(VXMLDocument doc, String id) {
        Node docscope = doc.c[0]; 
        Node dlgNode = null;
        if (id != null) {	
        	for (int i = 0; i < docscope.c.length; i++) {
        		Node n = docscope.c[i]; 
        		if ((n.clas & 4) == 4) {
        			String a = n.getAttributeAsString(AttrType.A_ID);
        			if (a != null && a.equals(id)) {
        				dlgNode = n; 
        				break;
        			}
        		}
        	}
        } else {
            for (int i = 0; i < docscope.c.length; i++) {
                Node n = docscope.c[i];
                if ((n.clas & 4) == 4) {
                    dlgNode = n;
                    break;
                }
            }
        }
        return dlgNode;
    }
}
