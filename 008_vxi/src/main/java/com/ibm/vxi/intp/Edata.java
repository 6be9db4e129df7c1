/*
 * Fetches an XML document and, when name is set, binds it to a script variable. setAttributes
 * stores the fetch settings and requires exactly one of src or srcexpr. exec builds a Submit from
 * the namelist when one is given, resolves the URL and fetches through the context relative to
 * getXMLBase. It then collects access-control processing instructions from the result and runs
 * checkAccess before it creates the variable. checkAccess applies allow and deny host lists in a
 * fixed order of precedence.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.dom.Document;
import com.ibm.vxi.dom.NodeList;
import com.ibm.vxi.dom.ProcessingInstruction;
import com.ibm.vxi.resmgr.Submit;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

class Edata extends Node {
    static final long serialVersionUID = 5200L;
    String name;
    String src;
    String srcexpr;
    long maxage;
    long maxstale;
    int fhint;
    int ftimeo;
    String faudio;
    String namelist; 
    /**
     * Defaults are method 17 and enctype 44. getAttributes writes 17 as get and 44 as urlencoded,
     * and writes any other value as post and multipart respectively.
     */
    int method;
    int enctype;

    Edata() {
        super(DATA, (short)(EXECUTE_ITEM | MISC_ITEM));
        maxage = -999L; 
        ftimeo = -999;
        fhint = -999;
        namelist = null; 
        faudio = null; 
        name = null; 
        srcexpr = null; 
        src = null;
        enctype = 44;
        method = 17;
        maxstale = -999L;
    }

    String getAttributeAsString(short uid) throws IllegalArgumentException {
        switch (uid) {
        case AttrType.A_SRCEXPR:
            return srcexpr;
        case AttrType.A_SRC:
            return src;
        case AttrType.A_NAME:
            return name;
        case AttrType.A_FETCHAUDIO:
            return faudio;
        case AttrType.A_NAMELIST:
            return namelist;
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
        case AttrType.A_METHOD:
            return method;
        case AttrType.A_ENCTYPE:
            return enctype;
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
        src = attrs.getValue("src");
        srcexpr = attrs.getValue("srcexpr");
        name = attrs.getValue("name");
        fhint = AttrType.getFetchHintValue(attrs);
        ftimeo = AttrType.getDurationValue(attrs.getValue("fetchtimeout"));
        faudio = attrs.getValue("fetchaudio");
        method = AttrType.getMethodValue(attrs);
        enctype = AttrType.getEnctypeValue(attrs);
        namelist = attrs.getValue("namelist");
        maxage = AttrType.getLong(attrs.getValue("maxage"));
        // As with maxage, a -99999 result stays unscaled and any other value is multiplied by
        // 1000.
        if (maxage != -99999L) {
            maxage = maxage * 1000;
        }
        maxstale = AttrType.getLong(attrs.getValue("maxstale"));
        if (maxstale != -99999L) {
            maxstale = maxstale * 1000;
        }
        // Exactly one of src and srcexpr is required. Having neither, or both, is rejected with a
        // different message for each case.
        if ((src == null) && (srcexpr == null)) {
            throw new IllegalArgumentException("missing data source value");
        }
        if ((src != null) && (srcexpr != null)) {
            throw new IllegalArgumentException("overspecified data source value");
        }
    }

    /**
     * maxage and maxstale are divided back by 1000 unless they hold the -99999 marker, and method
     * and enctype are written as their names.
     */
    Attr[] getAttributes()  {
        Attr attrs[] = new Attr[] {
                new Attr("fetchhint", fhint), 
                new Attr("fetchtimeout", ftimeo, "ms"), 
                new Attr("maxage", maxage == -99999L ? 
                                -99999L : maxage/1000), 
                new Attr("maxstale", maxstale == -99999L ? 
                        -99999L : maxstale/1000), 
                new Attr("name", name), 
                new Attr("src", src), 
                new Attr("srcexpr", srcexpr), 
                new Attr("fetchaudio", faudio), 
                new Attr("method", method == 17 ? "get" : "post"), 
                new Attr("enctype", enctype == 44 ? "application/x-www-form-urlencoded" : "multipart/form-data"),
                new Attr("namelist", namelist),
        }; 
        return attrs; 
    }
    
    Object exec(IContext ctx) throws CatchEvent 
    {
        Logger l = SystemLogger.getLogger();
        VarScope vs = ctx.getScope();
        String url = null;
        Submit sbmt = null;
        HashMap valm = null;
        Document doc = null;
        StringBuffer csb = null;
        Object obj = null;

        if (SystemLogger.isEnabled(96)) {
            l.log(32, 50707, toStringTag());
        }
        breakBefore(ctx);
        /*
         * if namelist is present then we are doing a form 
         * submission, use a Submit class for the submission
         */
        if (namelist != null) {
            String key = null;
            String val = null;
            Object ent = null;
            StringTokenizer st = new StringTokenizer(namelist, " ");
            valm = new HashMap(st.countTokens());
            // enctype 45 selects multipart submission, and every other value selects urlencoded.
            int et = (enctype == 45) ? Submit.APPMULTIP_VALUE :
                Submit.APPURLENC_VALUE;
            while (st.hasMoreTokens()) {
                key = st.nextToken();
                // Each space-separated name is evaluated in the current scope, and the result is
                // used as a String.
                val = (String)vs.eval(key); 
                ent = null;
                // A value that starts with ibmvar: is sent as the InputStream from
                // ctx.getRecording. This is allowed only with multipart encoding and method 16;
                // any other combination throws error.badfetch.
                if (val.startsWith("ibmvar:")) {
                    if ( (et == Submit.APPMULTIP_VALUE) && (method == 16)) {
                        String fn = null;
                        // The text after the first '?' becomes the form-data file name.
                        // For example, ibmvar:r?a.wav gives a.wav.
                        int i = val.indexOf("?");
                        if (i != -1) {
                            fn = val.substring(i + 1);
                        }
                        InputStream in = ctx.getRecording(val);
                        ent = (fn != null) ? new Submit.FormData(in, fn)
                                : new Submit.FormData(in);
                    } else {
                       throw new CatchEvent("error.badfetch","must specify 'multipart/form-data' and POST to submit audio data.");
                    }
                }
                valm.put(key, (ent != null) ? ent : val);
            }
            sbmt = new Submit(et, valm);
            // Method 17 maps to request method 2 and method 16 to request method 1. Any other
            // value leaves the Submit's default in place.
            if (method == 17) {
                sbmt.setRequestMethod(2);
            } else if (method == 16) {
                sbmt.setRequestMethod(1);
            }
        }
        // srcexpr takes priority over src, and setAttributes guarantees that one of the two is
        // present.
        url = (srcexpr != null) ? (String)vs.eval(srcexpr) :
                               (src != null) ? src : null;
        try {
            // sbmt is still null when there is no namelist. The URL is resolved against the base
            // that getXMLBase finds.
            doc = ctx.fetchData(this, 
                    new Fetchable(getXMLBase(ctx), url, 1), 
                    false, sbmt);
        } catch (URISyntaxException e) {
            throw new CatchEvent("error.badfetch", url, e);
        }
        // Only the document's top-level children are scanned. Node type 7 marks a processing
        // instruction, and the data of every access-control instruction is joined with spaces into
        // one buffer.
        if (name != null) {
            NodeList nl2 = doc.getChildNodes();
            com.ibm.vxi.dom.Node n = null;
            for (int i=0; i < nl2.getLength(); i++) {
               n = nl2.item(i);
               /* processing instruction node */
               if (n.getNodeType() == 7) {
                   ProcessingInstruction pi = (ProcessingInstruction)n;
                   if (pi.getTarget().equals("access-control")) {
                       if (csb == null) {
                           csb = new StringBuffer(pi.getData());
                       } else {
                           csb.append(' ').append(pi.getData());
                       }
                   }
               }
            }
            // The check runs before the variable exists, so a denied fetch creates no variable.
            // The host checked comes from ctx.getCurrURI().
            checkAccess(csb, ctx.getCurrURI());
            vs.newObject(name);
            vs.setJavaObjectValue(name, doc);
        }
        if (SystemLogger.isEnabled(96)) {
            l.log(64, 50707);
        }
        return obj;
    }

    /**
     * getXMLBase returns the URI that is the xml:base value
     * for the Node
     * 
     * @return URI
     */
    URI getXMLBase(IContext ctx) {
       // The walk starts at the parent. At the first ancestor of type 4, the base comes from the
       // context's current item instead of this node. If there is no such ancestor, or the current
       // item gives null, the inherited getXMLBase result is used.
       URI ticurl = null;
       Node ptr = this.p;
       /*
        * We need to search from where ever we currently are in the DOM
        * executing in case the data element was dynamically inserted.
        * We need to search up from that point to the nearest ancestor
        * of type 4
        */
       while (ptr != null) {
           switch (ptr.type) {
           case CATCH:
               ticurl = (ctx.getCurrItem() != null) ? 
                       ctx.getCurrItem().getXMLBase(ctx) : null;
               ptr = null; /* break out of the loop */
               break;
           default:
               ptr = ptr.p;
           }
       }
       if (ticurl == null) {
           ticurl = super.getXMLBase(ctx);
       }
       return ticurl;
    }
    
    /*
     * Strips surrounding double quotes from a host entry
     */
    private final static String trim(String s) {
        String v = s;
        int st = 0;
        int tn = s.length();
        // Each end is handled separately, so "h" becomes h and a quote at only one end is removed
        // from that end alone.
        if (s.charAt(0) == '"') st = 1;
        if ((tn > st) && (s.charAt(tn - 1) == '"')) tn--;
        if ((st > 0) || (tn < s.length())) {
            v = s.substring(st, tn);
        }
        return v;
    }

    /*
     * We have to make sure that the origin host of the data is
     * allowed by the access-control allow and deny lists
     */
    private void checkAccess(StringBuffer sb, Fetchable fi) throws CatchEvent {
        // A null buffer means no access-control instruction was found, so access is allowed.
        if (sb == null) return; /* allowed */
        ArrayList denied = null;
        ArrayList allowed = null;
        ArrayList places = null;    /* point to the one in use */
        String t = null;
        InetAddress ia = null;
        
        // For an http or https URI the host of the current URI is resolved. For any other scheme
        // the local host is used. A host that cannot be resolved raises error.noresource.
        try {
            if (fi.normuri.getScheme().equalsIgnoreCase("http")
                    || fi.normuri.getScheme().equalsIgnoreCase("https")) {
                ia = InetAddress.getByName(fi.normuri.getHost());
            } else {
                ia = InetAddress.getLocalHost();
            }
        } catch (UnknownHostException e) {
           throw new CatchEvent("error.noresource", "Unable to verify access to origin host", e);    
        }
        // Tokens are split on whitespace. allow= and deny= each open a list, and the bare tokens
        // that follow join the list opened last. For example, allow=a.com b.com deny=*.c.com puts
        // a.com and b.com in allowed and *.c.com in denied.
        StringTokenizer st = new StringTokenizer(sb.toString());
        while (st.hasMoreTokens()) {
            t = st.nextToken();
            if (t.startsWith("allow=")) {
                StringTokenizer ts = new StringTokenizer(t.substring(6));
                if (allowed == null) allowed = new ArrayList();
                while (ts.hasMoreTokens()) {
                    allowed.add(trim(ts.nextToken()));
                }
                places = allowed;
            } else {
                if (t.startsWith("deny=")) {
                    StringTokenizer ts = new StringTokenizer(t.substring(5));
                    if (denied == null) denied = new ArrayList();
                    while (ts.hasMoreTokens()) {
                        denied.add(trim(ts.nextToken()));
                    }
                    places = denied;
                } else if (places != null) {
                    places.add(trim(t));
                }
            }
        }
        // Checks run in this order: an allow of * wins first, then a deny of *. Next an exact IP
        // deny is tested before an exact IP allow, then an exact canonical-name deny before an
        // allow. Any wildcard deny match is tested before wildcard allows, and whatever remains is
        // denied.
        int allowCount = (allowed != null) ? allowed.size() : 0;
        int denyCount = (denied != null) ? denied.size() : 0;
        String s = null;
        // Both the numeric address text and the canonical host name come from the single resolved
        // InetAddress.
        String ipaddr = ia.getHostAddress();
        String fqdomain = ia.getCanonicalHostName();
        
        /* an allowed "*" allows all */
        for (int i=0; i < allowCount; i++) {
            if (((String)allowed.get(i)).equals("*")) return; 
        }
        /* deny all hovers */
        for (int i=0; i < denyCount; i++) {
            t = (String)denied.get(i);
            if (t.equals("*")) {
                throw new CatchEvent("error.noauthorization", 
                        "Unauthorized access to data from:"+fi.fetchuri+":"+t);
            }
        }
        /* check for ip-addr hover */
        for (int i=0; i < denyCount; i++) {
            t = (String)denied.get(i);
            if (t.equals(ipaddr)) {
                throw new CatchEvent("error.noauthorization", 
                        "Unauthorized access to data from:"+fi.fetchuri+":"+t);
            }
        }
        /* check for ip-addr taker */
        for (int i=0; i < allowCount; i++) {
            if (((String)allowed.get(i)).equals(ipaddr)) {
                return;
            }
        }
        /* check for fq hover */
        for (int i=0; i < denyCount; i++) {
            t = (String)denied.get(i);
            if (t.equals(fqdomain)) { 
                throw new CatchEvent("error.noauthorization", 
                        "Unauthorized access to data from:"+fi.fetchuri+":"+t);
            }
        }
        /* check for fq taker */
        for (int i=0; i < allowCount; i++) {
            if (((String)allowed.get(i)).equals(fqdomain)) {
                return;
            }
        }
        /* longest match wins */
        if ((s = isMatch(fqdomain, denied)) != null) {
            throw new CatchEvent("error.noauthorization", 
                    "Unauthorized access to data from:"+fi.fetchuri+":"+s);
        }
        
        if ((s = isMatch(fqdomain, allowed)) != null) {
            return;
        }
        /* At this point the only thing else to do is to deny
         * the request of data 
         */
        throw new CatchEvent("error.noauthorization", 
                "Unauthorized access to data from:"+fi.fetchuri+":"+sb);
    }
    
    private String isMatch(String canon, ArrayList ma) {
        String mhost = null;
        String vmatch = null;
        int i = 0;
        /* check for the longest wildcard domain match */
        if (ma != null) {
            vmatch = null;
            for (i=0; i < ma.size(); i++) {
                mhost = (String)ma.get(i);
                // Only entries that start with '*' count, and the text after the '*' must be a
                // suffix of canon. For example, *.b.com matches a.b.com. The longest matching
                // entry wins, and null means no match or no list.
                if (mhost.charAt(0) == '*') {
                    if (canon.endsWith(mhost.substring(1))) {
                        if ((vmatch == null) || (vmatch.length() < mhost.length())) {  
                            vmatch = mhost;
                        }
                    }
                }
            }
        } else {
            return vmatch;
        }
        return vmatch;
    }
}
