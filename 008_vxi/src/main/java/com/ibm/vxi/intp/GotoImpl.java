/*
 * Carries out a goto-style transition. exec takes its target from the evaluated expr, falling back
 * to the next attribute, and returns a GotoResult. A target starting with "#" and made with no
 * Submit names a dialog among the children of the enclosing vxml element. Any other target is
 * resolved against xml:base, fetched, and paired with its application root document. The current
 * root is reused instead of refetched when its fetchuri matches. Failures surface as CatchEvent
 * error.badfetch or error.semantic, and subclasses fix the element class and type through the
 * constructor.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.Submit;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The goto processing element.
 * 
 * <pre>
 * <!ELEMENT goto EMPTY>
 * <!ATTLIST goto next     CDATA    #IMPLIED
 *                expr     CDATA    #IMPLIED
 *                fetchhint (safe|prefetch) "safe"
 *                fetchtimeout CDATA #IMPLIED
 *                fetchaudio CDATA #IMPLIED
 *                maxage   CDATA #IMPLIED
 *                maxstale CDATA #IMPLIED>
 * </pre>
 *  
 */
abstract class GotoImpl extends Node {

    static final long serialVersionUID = 5200L;

    
    /** @exclude */
    protected String expr;
    /** @exclude */
    protected String next;    
    
    
    protected GotoImpl(short clas, short type) {
        super(clas, type);
    }
    
    
    Object exec(IContext context) throws CatchEvent {
        return exec(context, null);
    }


    Object exec(IContext context, Submit submit) throws CatchEvent {
        
        Logger  logger = SystemLogger.getLogger();  
        VarScope scope = context.getScope();
        GotoResult result = null;
        String next = null;
        
        if (SystemLogger.isEnabled(32)) {
            logger.log(32, 50542);
        }
        
        if (expr != null) {
            // expr wins when both are set, and is evaluated in the current variable scope.
            next = (String)scope.eval(expr);
        } else if (this.next != null) {
            next = this.next;
        }
                
        if (next != null) {
            
            // Check for dialog id
            if (submit == null && next.charAt(0) == '#') {
                // E.g. next "#confirm" gives dialogid "confirm".
                String dialogid = next.substring(1);
                Node[] children;
                Node item; int i;
                
                // walk up to the enclosing vxml element
                for(item = context.getCurrItem(); item.type != VXML; item = item.p) ;
                
                // Only direct children of the vxml element are searched, and the first with a
                // matching id is chosen.
                children = item.c;
                for(i = 0; i < children.length; i++) {
                    item = children[i];
                    // only dialog elements can be goto targets
                    if ((item.clas & 4) == 4) {
                        String id = item.getAttributeAsString(AttrType.A_ID);
                        if ((id != null) && id.equals(dialogid)) {
                            result = new GotoResult(this, item, false);
                            break;
                        }                    
                    }
                }
                
                if (result == null) {
                    throw new CatchEvent("error.badfetch", "invalid dialog id on goto "+dialogid);
                }
                
            } else {
             
                Fetchable uri;
                URI       docbase;
                VXMLDocument doc;
                VXMLDocument  apptdoc;
                Evxml     root;
                Fetchable rooturi;
                Fetchable roottarget;
                boolean   rootall = false;
                
                try {
                    uri = null;
                    apptdoc = null;
                    roottarget = null;
                    // A relative next is resolved against the xml:base in effect for this element.
                    docbase = getXMLBase(context);
                    uri = new Fetchable(docbase, next, Fetchable.TYPE_VXML);
                    
                    rooturi = context.getRootURI();
                    
                    // The current root is reused when there is no submit, a leaf document is
                    // loaded, and the target's fetchuri equals the root's. Fragments are ignored
                    // here because fetchuri excludes them.
                    if ((submit == null) && rooturi.fetchuri.equals(uri.fetchuri) && (context.getLeafURI() != null)) {
                        // target is the current root document
                        rootall = true;
                        doc = context.getRootDoc();
                    } else {
                        // fetch the target document
                        doc = context.fetchDocument(this, uri, false, submit);
                        // The fetched document's first child is taken as its vxml element.
                        root = (Evxml)doc.c[0];
                        if (root.application != null) {
                            // The application attribute is resolved relative to the fetched
                            // document's own URI.
                            roottarget = new Fetchable(uri.normuri, root.application, Fetchable.TYPE_VXML);            
                            if (rooturi.fetchuri.equals(roottarget.fetchuri)) {
                                // have application root already
                                apptdoc = context.getRootDoc();
                                // A submit still reuses the loaded root document but leaves
                                // rootall false.
                                if (submit == null) rootall = true;
                            } else {
                                apptdoc = context.fetchDocument(this, roottarget, false, null);
                            }
                            root = (Evxml)apptdoc.c[0];
                            // An application root may not name an application root of its own.
                            if (root.application != null) {
                                throw new CatchEvent("error.semantic", roottarget.fetchuri+":application root specifies application");
                            }
                        }
                    }
                } catch (URISyntaxException ue) {
                    // A malformed target URI becomes error.badfetch, carrying the target and
                    // parser message.
                    throw new CatchEvent("error.badfetch", next+":"+ue.getMessage(), ue);
                }
                
                result = new GotoResult(this, uri, doc, roottarget, apptdoc, rootall);
                
            }
        } else {
            throw new CatchEvent("error.badfetch", "missing next");
        }
        
        // Reached only on success; thrown CatchEvents skip this exit log.
        if (SystemLogger.isEnabled(64)) {
            logger.log(64, 50542);
        }
        
        return result;
    }
        
}
