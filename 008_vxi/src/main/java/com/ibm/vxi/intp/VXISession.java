package com.ibm.vxi.intp;

import com.ibm.vxi.srvc.tel.TelService;
import com.ibm.vxi.utils.FastStack;
import com.ibm.vxi.utils.LogConstants;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NotAFunctionException;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;

/**
 *
 * This class contains data that is specific to a particular VXI session.
 * It inherits some common interface functions that must be defined by
 * concrete extensions of this class.
 */

abstract class VXISession
    implements IContext, ShadowVars, LogConstants
{
    /**
     * Class used for system logging.
     */
    protected Logger l;

    /**
     * Root application document.
     */
    private VXMLDocument rootDoc;

    /**
     * Leaf application document.
     */
    private VXMLDocument leafDoc;

    /**
     * Site document.
     */
    private VXMLDocument siteDoc;

    /**
     * Current document.
     */
    private VXMLDocument currDoc;

    /**
     * Root application document's URI.
     */
    private Fetchable rootURI;

    /**
     * Site document's URI.
     */
    private Fetchable siteURI;

    /**
     * Leaf application document's URI.
     */
    private Fetchable leafURI;

    /**
     * Current document's URI.
     */
    private Fetchable currURI;

    /**
     * Root application document's view.
     */
    private View[] rootView;

    /**
     * Site document's view.
     */
    private View[] siteView;

    /**
     * Leaf application document's view.
     */
    private View[] leafView;

    /**
     * Current document's view.
     */
    private View[] currView;

    /**
     * Current item.
     */
    private Node currItem;

    /**
     * Current scope.
     */
    private VarScope currScope;

    /**
     * Application scope.
     */
    private VarScope appScope;

    /**
     * The <grammar> list for currently active documents.
     */
    protected ArrayList grammars;

    /**
     * Session scope.
     */
    private VarScope sesScope;

    /**
     * Stack used to save document executions during sub-dialog processing.
     */
    private FastStack execCtx;

    /**
     * Event dispatcher object.
     */
    protected VXIEventDispatcher evDispatch;

    /**
     * Set while the site document is being initialized.
     */
    protected boolean isUniversalDocument;

    /**
     * Session constructor
     */
    protected VXISession()
    {
        l = SystemLogger.getLogger();
        sesScope = null;
        rootDoc = null;
        siteDoc = null;
        leafDoc = null;
        rootURI = null;
        siteURI = null;
        leafURI = null;
        rootView = null;
        siteView = null;
        leafView = null;
        appScope = null;
        execCtx = null;
        evDispatch = new VXIEventDispatcher();
        isUniversalDocument = false;
    }

    /**
     * Get the site document URI to use for 'universal' document fetches
     * during dialog processing.
     *
     * @return Site document URI.
     */
    abstract URI getSiteDocURI();

    /**
     * Prefetch the given node.
     *
     * @param e Node to prefetch.
     */
    abstract void prefetchFast(Node e);

    /**
     * Set the appropriate encoding for the document.
     *
     * @param doc Document to set charset.
     */
    abstract void setCharset(VXMLDocument doc);

    /**
     * Prefetch the first leaf document and, if given, the root document.
     *
     * @param leafDoc Leaf application document.
     * @param leafURI Leaf application URI.
     * @param rootDoc Root application document.
     * @param rootURI Root application URI.
     * @return 1 if prefetched the leaf doc, 2 if prefetched leaf and root.
     */
    final int prefetchInitialURI(VXMLDocument leafDoc, Fetchable leafURI,
                                 VXMLDocument rootDoc, Fetchable rootURI)
    {
        // Prefetch the leaf document
        //
        int numPrefetch = 0;
        currURI = leafURI;
        prefetchFast(leafDoc);
        numPrefetch = 1;

        // If there is a root document, prefetch it too
        //
        if(rootDoc != null)
        {
            currURI = rootURI;
            prefetchFast(rootDoc);
            numPrefetch = 2;
        }
        currURI = null;
        return numPrefetch;
    }

    /**
     * Initialize the session.
     * This sets up the properties in 'session' variable scope.
     *
     * @param properties Optional properties to set in the 'session' scope.
     */
    final void init(HashMap properties) {

        // Create the session scope
        //
        sesScope = new VarScope();
        sesScope.setParent(null);
        sesScope.setScopeNameSelf("session");

        // If the "session.ibm.scope.readonly" property is present, then
        // there is a read-only session instance variable present which
        // allows direct access to a JavaScript scope that a component
        // (e.g. tracker) wants to export, but does not want the scope
        // to be changed.
        //
        if(properties.remove("session.ibm.scope.readonly") != null) {
            Scriptable scope = sesScope.getScope();
            Scriptable session = new SessionVar(scope, properties);
            scope.put("session", scope, session);
            isUniversalDocument = false;
            return;
        }

        // Set up this session's scope
        //
        try {

            // Enter the Context for this thread
            //
            Context cx = Context.enter();

            // Create the scope object
            //
            Scriptable connection = cx.newObject(sesScope.getScope());
            sesScope.setValue("connection", connection);

            // connection.aai
            //
            connection.put("aai", connection,
                properties.remove(TelService.$aai));


            // connection.local.uri
            //
            Scriptable local = cx.newObject(connection);
            local.put("uri", local,
                properties.remove(TelService.$local$uri));
            connection.put("local", connection, local);

            // connection.originator
            //
            connection.put("originator", connection,
                           properties.remove(TelService.$originator));

            // connection.protocol
            //
            Scriptable protocol = cx.newObject(connection);
            protocol.put("name", protocol,
                properties.remove(TelService.$protocol$name));
            protocol.put("version",  protocol,
                properties.remove(TelService.$protocol$version));
            connection.put("protocol", connection, protocol);

            // connection.redirect
            //
            connection.put("redirect", connection,
                properties.remove(TelService.$redirect));

            // connection.remote.uri
            //
            Scriptable remote = cx.newObject(connection);
            remote.put("uri", remote,
                properties.remove(TelService.$remote$uri));
            connection.put("remote", connection, remote);

            // Add other remaining properties to session scope
            //
            if(properties.size() > 0) {

                // Get the key list
                //
                String[] keys = (String[])properties.keySet()
                    .toArray(new String[properties.size()]);

                // For each key, parse it's levels and add the object
                //
                Scriptable currLevel;
                Scriptable newObj;
                Object data;
                Object obj0 = null;
                for (int i = 0; i < keys.length; i++) {

                    currLevel = sesScope.getScope();

                    // Traverse levels separated by '.'
                    //
                    String key = keys[i];
                    StringTokenizer st = new StringTokenizer(key, ".");
                    while(st.hasMoreTokens()) {
                        String nextKey = st.nextToken();
                        if(st.hasMoreTokens()) {
                            obj0 = currLevel.get(nextKey, currLevel);
                            if(obj0 == Scriptable.NOT_FOUND ||
                               obj0 == null ||
                               obj0 == VarScope.UNDEFINED) {
                                newObj = cx.newObject(currLevel);
                                currLevel.put(nextKey, currLevel, newObj);
                                currLevel = newObj;
                            } else
                                currLevel = (Scriptable)obj0;
                        } else {
                            data = properties.remove(key);
                            if(data != null) {
                                currLevel.put(nextKey, currLevel,
                                              Context.toObject(data, currLevel));
                            }
                        }
                    }
                }
            }
        }
        catch(JavaScriptException e) {
            l.log(2, "VXISession::init:" + e);
        }
        catch(PropertyException e) {
            l.log(2, "VXISession::init:" + e);
        }
        catch(NotAFunctionException e) {
            l.log(2, "VXISession::init:" + e);
        }
        finally {
            Context.exit();
        }
        isUniversalDocument = false;
    }

    /**
     * Uninitialize the session so it can be re-used.
     */
    final void uninit()
    {
        rootDoc = null;
        siteDoc = null;
        leafDoc = null;
        rootURI = null;
        siteURI = null;
        leafURI = null;
        rootView = null;
        siteView = null;
        leafView = null;
        currScope = null;
        appScope = null;
        if(sesScope != null) {
            sesScope.setValue("session", VarScope.UNDEFINED);
            sesScope = null;
        }
        isUniversalDocument = false;
    }

    /**
     * Set a breakpoint before the specified node.
     *
     * @param node  Breakpoint node.
     */
    public void breakBefore(Node node)
    {
        evDispatch.breakpoint(node);
    }

    /**
     * Entry point for the session.
     *
     * @param leafDoc Leaf application document.
     * @param leafURI Leaf application URI.
     * @param rootDoc Root application document.
     * @param rootURI Root application URI.
     * @param evProps Optional event properties.
     * @return Result.
     * @throws CatchEvent
     */
    public final Result run(VXMLDocument leafDoc,
                            Fetchable leafURI,
                            VXMLDocument rootDoc,
                            Fetchable rootURI, HashMap evProps)
        throws CatchEvent
    {

        Result res = null;

        InputResult nextRes = null;

        boolean isExecTime = SystemLogger.isEnabled(96);
        if(isExecTime)
            l.log(32, 50208);

        Node node = null;

        try {

            // Save any existing execution context (to support sub-dialogs)
            //
            saveExecutionContext();

            // Create a new grammar list
            //
            grammars = new ArrayList();

            // Get next document according to task-type
            //
            node = nextDocument( leafDoc, leafURI, rootDoc,
                                 rootURI, false );

            // Run the task until we throw an exception, exit "catch", or
            // reach the end of the application.
            //
            while(node != null) {
                setCharset(currDoc);
                res = FIA.run(node, currView, this, nextRes, evProps);

                nextRes = null;

                if(isExecTime)
                    l.log(96, 50208, res.toString());

                switch(res.getType()) {
                    // GotoResult
                    //
                    case 1002 :
                        GotoResult gotoRes = (GotoResult)res;
                        if(gotoRes.isDialogTransition())
                            node = (Node)gotoRes.getData();
                        else if(gotoRes.isDocumentTransition()) {
                            node = nextDocument( gotoRes.getDocument(),
                                                 (Fetchable)gotoRes.getData(),
                                                 gotoRes.getAppRoot(),
                                                 gotoRes.getAppURI(),
                                                 gotoRes.isPreserveRootContext() );
                        }
                        break;

                    // InputResult
                    //
                    case 1003 :
                        nextRes = (InputResult)res;
                        node = nextDocument(nextRes);
                        break;

                    case 1001 :
                        node = null;
                        break;

                    default :
                        node = null;
                        break;
                }
            }
        }
        catch(FIAException e) {
            throw new CatchEvent("error.internal", e.getMessage(), e);
        }
        finally {
            try {

                // Uninitialize leaf document
                //
                if(this.leafDoc != null) {
                    currDoc = this.leafDoc;
                    currURI = this.leafURI;
                    currView = this.leafView;
                    FIA.uninitDocument(this.leafDoc, this);
                    destroyDocScope();
                }

                // Uninitialize root document
                //
                if(this.rootDoc != null) {
                    currDoc = this.rootDoc;
                    currURI = this.rootURI;
                    currView = this.rootView;
                    FIA.uninitDocument(this.rootDoc, this);
                    destroyAppScope();
                }

                // Uninitialize site document
                //
                if(siteDoc != null) {
                    currDoc = this.siteDoc;
                    currURI = this.siteURI;
                    currView = this.siteView;
                    FIA.uninitDocument(this.siteDoc, this);
                }
            }
            catch(FIAException e) {
                throw new CatchEvent("error.internal", e.getMessage(), e);
            }

            // Clear grammars ...
            //
            if(grammars != null) {
                grammars.clear();
                grammars = null;
            }

            // Reinstate any existing execution contexts
            //
            restoreExecutionContext();
        }

        if(isExecTime)
            l.log(64, 50208);
        return res;
    }


    /**
     * Get the XMLLang code for the specified Node.
     *
     * @param   e VXML Document.
     * @return  XMLLang code.
     */
    public final Locale getXMLLang(Node e) {
        return Locale.getDefault();
    }


    /**
     * Get the XMLBase code for the specified Node.
     *
     * @param   e VXML Document.
     */
    public final URI getXMLBase(Node e) {
        URI uri = null;
        if(e == leafDoc)
            uri = leafURI.normuri;
        else if(e == rootDoc)
            uri = rootURI.normuri;
        else if(e == siteDoc)
            uri = siteURI.normuri;
        else
            uri = currURI.normuri;
        return uri;
    }

    /**
     * Get value for specified property, using the context hierarchy.
     *
     * @param start Context start point.
     * @param name Property name.
     * @return Property value.
     */
    public final String getProperty(Node start, String name)
    {
        VXMLDocument pDoc = getParentDoc((VXMLDocument)start);
        if(pDoc != null)
        return pDoc.c[0].getProperty(this, name);
        else
            return null;
    }

    /**
     * Create a hashmap of properties for the given start node.
     * The properties are obtained from all levels of context and the
     * final map contains the effective set of properties.
     *
     * @return Map of implied property values.
     */
    public final HashMap getProperties(Node start, HashMap map)
    {
        VXMLDocument pDoc = getParentDoc((VXMLDocument)start);
        if(pDoc != null)
            return pDoc.c[0].getProperties(this, map);
        else
                return map;
    }

    /**
     * Get the parent document for the specified document.
     *
     * @param doc Document.
     * @return Parent Document.
     */
    public final VXMLDocument getParentDoc(VXMLDocument doc)
    {
        VXMLDocument parentDoc = null;
        if(doc == leafDoc)
            parentDoc = rootDoc;
        else if(doc == rootDoc)
            parentDoc = siteDoc;
        return parentDoc;
    }

    /**
     * Return the view for the specified field.
     *
     * @param index Field index.
     * @return View
     */
    public final View getView(int index)
    {
        return currView[index];
    }

    /**
     * Get the current scope.
     *
     * @return Current scope.
     */
    public final VarScope getScope()
    {
        return currScope;
    }

    /**
     * Set the current scope.
     *
     * @param scope Scope to set.
     */
    public final void setScope(VarScope scope)
    {
        currScope = scope;
    }

    /**
     * Set the application lastresult$ array.
     *
     * @param results recognized results.
     * @throws CatchEvent
     */
    public final void setApplicationLastResult(InputResult results)
        throws CatchEvent
    {
        boolean isExecTime = SystemLogger.isEnabled(96);
        if(isExecTime)
            l.log(32, 50207);
        if(results != null) {
            if(isExecTime)
                l.log(96, 50207, results.toString());

            int guesses = results.getNumberOfGuesses();
            guesses = Math.max(guesses, 1);
            Scriptable lastResult, result;
            lastResult = appScope.newArray("lastresult$", guesses);
            try
            {
                // Enter the Context for this thread
                //
                Context cx = Context.enter();

                // Set SharedInterpretation (top-level) result
                //
                String sresultStr = null;
                Object sresult = null;
                if ((sresultStr = results.getInterpretation()) != null)
                {
                    sresult = appScope.evalAsObject(sresultStr);
                    results.setSIResult(sresult);
                }

                lastResult.put("utterance", lastResult, results.getUtterance());
                lastResult.put("inputmode", lastResult, results.getInputmode());
                lastResult.put("interpretation", lastResult, sresult);
                lastResult.put("confidence", lastResult, results.getConfidence());
                lastResult.put("asraudio", lastResult, results.getAudioURI());
                lastResult.put("recording", lastResult,
                    VarScope.eValue(results.getAudioURI()));
                lastResult.put("recordingduration", lastResult,
                    VarScope.eValue(results.getAudioDuration()));
                lastResult.put("recordingsize", lastResult,
                    VarScope.eValue(results.getAudioSize()));
                lastResult.put("markname", lastResult,
                    VarScope.eValue(results.getMarkName()));
                lastResult.put("marktime", lastResult,
                    VarScope.eValue(results.getMarkTime()));
            
                // Set SharedInterpretation (lower level) result(s)
                //
                String rresultStr = null;
                Object rresult = null;
                for(int i = 0; i < guesses; i++)
                {
                    result = cx.newObject(lastResult);

                    if ((rresultStr = results.getInterpretation(i)) != null)
                        rresult = appScope.evalAsObject(rresultStr);
                    else
                        rresult = null;

                    lastResult.put(i, lastResult, result);
                    lastResult.put("utterance", result, results.getUtterance(i));
                    lastResult.put("inputmode", result, results.getInputmode());
                    lastResult.put("interpretation", result, rresult);
                    lastResult.put("confidence", result, results.getConfidence(i));
                    lastResult.put("asraudio", result, results.getAudioURI());
                }
            } catch (JavaScriptException e) {
                l.log(1, "VXISession::setApplicationLastResult:" + e);
            } catch (PropertyException e) {
                l.log(1, "VXISession::setApplicationLastResult:" + e);
            } catch (NotAFunctionException e) {
                l.log(1, "VXISession::setApplicationLastResult:" + e);
            } finally {
                Context.exit();
            }
        } else {
            appScope.setValue("lastresult$", VarScope.UNDEFINED);
        }
        
        if(isExecTime)
            l.log(64, 50207);
    }

    public Node getCurrItem()
    {
        return currItem;
    }

    public void setCurrItem(Node currItem)
    {
        this.currItem = currItem;
    }

    public final boolean isInSubDialog() {
        return ((execCtx != null) && !execCtx.isEmpty());
    }

    public final VXMLDocument getRootDoc()
    {
        return rootDoc;
    }

    public final VXMLDocument getLeafDoc()
    {
        return leafDoc;
    }

    public final Fetchable getRootURI()
    {
        return rootURI;
    }

    public final Fetchable getLeafURI()
    {
        return leafURI;
    }

    /**
     * Get the URI used to create the current document/dialog.
     *
     * @return Fetchable URI.
     */
    public final Fetchable getCurrURI()
    {
        return currURI;
    }

    /*
     * Set the URI used to create the current document/dialog.
     *
     * @param f Fetchable.
     */
    protected final void setCurrURI(Fetchable f)
    {
        currURI = f;
     }

    /**
     * Get the event dispatcher for this session.
     */
    public final VXIEventDispatcher getEventDispatcher()
    {
        return evDispatch;
    }

    /**
     * Get the next document given the input result.
     * <p>
     * While FIA is executing a form item, it may throw an "InputResult".
     * The input result contains a reference to the node to input from.
     * Thus the node's parent document is the new task to execute.
     * </p>
     *
     * @param results Input recognition result.
     * @throws BrowserProcException
     */
    private Node nextDocument(InputResult results)
        throws BrowserProcException
    {
        Node node = results.getTargetNode();
        VXMLDocument doc = (VXMLDocument)(node.p.p);

        if(doc != currDoc) {
            try {
                if(doc == rootDoc) {
                    if(leafDoc != null) {
                        FIA.uninitDocument(leafDoc, this);
                        leafDoc = null;
                        leafView = null;
                        leafURI = null;
                    }
                    currDoc = rootDoc;
                    currView = rootView;
                    currURI = rootURI;

                } else if(doc == siteDoc) {
                    if(leafDoc != null) {
                        FIA.uninitDocument(leafDoc, this);
                        leafDoc = null;
                        leafView = null;
                        leafURI = null;
                    }
                    this.currURI = this.rootURI;
                    this.currView = this.rootView;
                    this.currDoc = this.rootDoc;

                    FIA.uninitDocument(rootDoc, this);
                    rootDoc = null;
                    rootView = null;
                    rootURI = null;

                    currDoc = this.siteDoc;
                    currView = this.siteView;
                    currURI = this.siteURI;
                }
            }
            catch(FIAException e) {
                throw new BrowserProcException(
                    "VXISession::nextDocument:" + e.getMessage(), e);
            }
            catch(CatchEvent e) {
                throw new BrowserProcException(
                    "VXISession::nextDocument:" + e.getMessage(), e);
            }
        }
        return node;
    }

    /**
     * Switch to the given leaf document (and application root, if any),
     * re-using, replacing or preserving the application context as needed,
     * and return the dialog to run next.
     *
     * @param leafDoc Leaf application document.
     * @param leafURI Leaf application URI.
     * @param rootDoc Root application document.
     * @param rootURI Root application URI.
     * @param preserveRootContext Keep the current root context if the
     *        leaf document is the current root document.
     * @return Next dialog.
     * @throws BrowserProcException
     */
    private Node nextDocument(VXMLDocument leafDoc, Fetchable leafURI,
                              VXMLDocument rootDoc, Fetchable rootURI,
                              boolean preserveRootContext)
        throws BrowserProcException
    {

        // Root element of the leaf document (used for logging)
        //
        Evxml evxml = (Evxml)leafDoc.c[0];

        boolean isExecTime = SystemLogger.isEnabled(96);
        if(isExecTime)
            l.log(32, 50571, leafURI.toString());
        try {

            // If there is a root doc, this page is a leaf, via app root
            //
            if(rootDoc != null) {

                if(isExecTime)
                    l.log(96, 50205, evxml.application.toString());

                // Uninitialize the old leaf, if any
                //
                if(this.leafDoc != null) {
                    FIA.uninitDocument(this.leafDoc, this);
                    destroyDocScope();
                }

                // If the root doc is the same, re-use it
                //
                if(this.rootURI != null &&
                        this.rootURI.fetchuri.equals(rootURI.fetchuri)) {
                    if(isExecTime)
                        l.log(96, 50206);

                    // Create a new document level
                    //
                    setScope(createDocScope());

                    this.leafDoc = leafDoc;
                    this.currDoc = leafDoc;

                    this.leafURI = leafURI;
                    this.currURI = leafURI;

                    prefetchFast(this.leafDoc);

                    this.currView = this.leafView = FIA.initDocument(this.leafDoc, this);

                } else {
                    if(isExecTime)
                        l.log(96, 50204);

                    // If the new root doc is different, uninit
                    //
                    if(this.rootDoc != null) {
                        FIA.uninitDocument( this.rootDoc, this );
                        destroyAppScope();
                    }

                    // Try to load/uninit site document if present
                    //
                    if(this.siteDoc != null)
                        FIA.uninitDocument(this.siteDoc, this);
                    createAppScope();
                    setScope(appScope);
                    tryLoadSiteDocument(rootDoc);

                    // Set current as root document and initialize it
                    //
                    this.rootDoc = rootDoc;
                    this.currDoc = rootDoc;

                    this.rootURI = rootURI;
                    this.currURI = rootURI;

                    prefetchFast(this.rootDoc);

                    this.currView = this.rootView = FIA.initDocument(this.rootDoc, this);

                    // Create a new document level
                    //
                    setScope(createDocScope());

                    this.leafDoc = leafDoc;
                    this.currDoc = leafDoc;

                    this.leafURI = leafURI;
                    this.currURI = leafURI;

                    prefetchFast(this.leafDoc);

                    this.currView = this.leafView = FIA.initDocument(this.leafDoc, this);
                }

            // If there is no root doc, either continue processing app
            // or load new app.
            //
            } else {
                if((this.rootDoc != leafDoc) || !preserveRootContext) {
                    if(isExecTime)
                        l.log(96, 50202);

                    // Uninitialize the old leaf, if any
                    //
                    if(this.leafDoc != null) {
                        FIA.uninitDocument(this.leafDoc, this);
                        destroyDocScope();
                    }
                    this.leafDoc = null;
                    this.leafView = null;
                    this.leafURI = null;

                    // Clean up old application
                    //
                    if(this.rootDoc != null) {
                        FIA.uninitDocument( this.rootDoc, this );
                        destroyAppScope();
                    }

                    // Try to load/uninit site document if present
                    //
                    if(this.siteDoc != null)
                        FIA.uninitDocument(this.siteDoc, this);
                    createAppScope();
                    setScope(appScope);
                    tryLoadSiteDocument(leafDoc);

                    // Set current as root document and initialize it
                    //
                    this.rootDoc = leafDoc;
                    this.currDoc = leafDoc;

                    this.rootURI = leafURI;
                    this.currURI = leafURI;

                    prefetchFast(this.rootDoc);

                    this.currView = this.rootView = FIA.initDocument(this.rootDoc, this);

                } else {
                    if(isExecTime)
                        l.log(96, 50203);

                    if(this.leafDoc != null){
                        FIA.uninitDocument( this.leafDoc, this );
                        destroyDocScope();
                        this.leafDoc = null;
                        this.leafView = null;
                        this.leafURI = null;
                    }
                    setScope(appScope);
                    this.currView = this.rootView;
                    this.currURI = this.rootURI;
                    this.currDoc = this.rootDoc;

                }
            }
        } catch(CatchEvent e) {
            throw new BrowserProcException(
                "VXISession::nextDocument:" + e.getMessage(), e);
        } catch(FIAException e) {
            throw new BrowserProcException(
                "VXISession::nextDocument:" + e.getMessage(), e);
        }
        if(SystemLogger.isEnabled(96))
            l.log(64, 50571);
        return getNextDialog(leafDoc, leafURI);
    }

    /**
     * Get the next dialog for the given 'next' uri.
     * If the next URI has a fragment ID, then use the node with
     * that fragment ID, else use the first node.
     *
     * @param doc Document to use.
     * @param uri Absolute/relative URI.  May have fragment specifier.
     * @return First form item or form/subdialog/object/menu in begining doc.
     * @throws BrowserProcException
     */
    private Node getNextDialog(VXMLDocument doc, Fetchable uri)
        throws BrowserProcException
    {
        Node[] c = doc.c[0].c;
        Node n = null;
        String id = uri.normuri.getFragment();

        // If the URI has an ID, look for a dialog node that matches
        //
        if(id != null) {
            for(int i = 0; i < c.length; i++) {
                if((c[i].clas & 4) == 4) {
                    String s = c[i].getAttributeAsString(AttrType.A_ID);
                    if(s != null && s.equals(id)) {
                        n = c[i];
                        break;
                    }
                }
            }

        // if no ID, get the first dialog
        //
        } else {
            for(int i = 0; i < c.length; i++) {
                if((c[i].clas & 4) == 4) {
                    n = c[i];
                    break;
                }
            }
        }

        // If no node found, thru BrowserProcException
        //
        if(n != null)
            return n;
        else
            throw new BrowserProcException(
                "VXISession::getNextDialog:"
                    + "no dialog for transition:"
                    + uri);
    }

    // ---------------------------------------------------------------
    // Methods to create/delete accessible scopes.
    // ---------------------------------------------------------------

    /**
     * Create a document scope for the current document.
     */
    private VarScope createDocScope()
    {
        VarScope docScope = new VarScope();
        docScope.setParent(appScope);
        appScope.setValue("document", docScope.getScope());
        return docScope;
    }

    /**
     * Destroy the current document scope.
     */
    private void destroyDocScope()
    {
        appScope.setScopeNameSelf("document");
    }

    /**
     * Create a new application scope for the current application.
     */
    private void createAppScope()
    {
        appScope = new VarScope();
        appScope.setParent(sesScope);
        appScope.setScopeName("application");
        appScope.setScopeNameSelf("document");
    }

    /**
     * Destroy the current application scope.
     */
    private void destroyAppScope()
    {
        appScope.setValue("document", VarScope.UNDEFINED);
        appScope = null;
    }

    /**
     * Try to load and initialize the site document ('universal document')
     * for the given application root document.
     */
    private void tryLoadSiteDocument(VXMLDocument rootDoc)
    {
        URI uri = getSiteDocURI();
        Locale loc = rootDoc.c[0].getXMLLang(this);
        String version = ((Evxml)rootDoc.c[0]).version;
        String versionExt = null;

        if(uri.toString().equals("file:/")) {
            return;
        }

        // For versions other than 2.0, append the version to the
        // site document name (site_locale_version.vxml)
        //
        if(version.equals("2.0"))
            versionExt = "";
        else
            versionExt = "_" + version.replace('.', '~');

        try {

            // First try to load with the full locale name
            //
            try {
                siteURI = new Fetchable(uri, "site_" + loc + versionExt + ".vxml", 1);
                siteURI.setPriority(96);
                siteDoc = fetchDocument(null, siteURI, false, null);

            } catch(CatchEvent e) {

                // Try to use language name only (in case it has a symbolic country code)
                //
                if(loc.getCountry() != null) {
                    try {
                        siteURI = new Fetchable(uri, "site_" + loc.getLanguage() + versionExt + ".vxml", 1);
                        siteURI.setPriority(96);
                        siteDoc = fetchDocument(null, siteURI, false, null);
                    } catch(CatchEvent e1) {
                        siteURI = null;
                    }

                } else
                    siteURI = null;
            }

            // If unable to find the right site doc, try to load default site doc
            //
            if(siteURI == null) {
                try {
                    siteURI = new Fetchable(uri, "site" + versionExt + ".vxml", 1);
                    siteDoc = fetchDocument(null, siteURI, false, null);

                } catch(CatchEvent e1) {
                    l.log(2, 50201, e1);
                    siteURI = null;
                }
            }

            // If site document found, initialize it
            //
            if(siteURI != null) {
                isUniversalDocument = true;
                currDoc = siteDoc;
                currURI = siteURI;
                currView = siteView = FIA.initDocument(siteDoc, this);
            }
        } catch(CatchEvent e) {
            l.log(2, 50201, e);
        } catch(FIAException e) {
            l.log(2, 50201, e);
        } catch(URISyntaxException u) {
            l.log(2, 50201, u);
        } finally {
            isUniversalDocument = false;
        }
    }

    // ---------------------------------------------------------------
    // Methods for sub-dialog processing
    // ---------------------------------------------------------------

    /**
     * Save the current execution context.
     * <p>
     * 1) Only save if there is a current execution context.
     * 2) Only save execution-time variables and references
     * </p>
     *
     * @throws CatchEvent
     */
    private void saveExecutionContext()
        throws CatchEvent
    {

        if(appScope != null) {

            // Create the stack if this is the first time for the session.
            //
            if(execCtx == null)
                execCtx = new FastStack(16);

            // Disable active grammars (doc/app/session)
            //
            disableGrammars();

            // Save documents, URIs and views
            //
            execCtx.push(rootDoc);
            rootDoc = null;
            execCtx.push(siteDoc);
            siteDoc = null;
            execCtx.push(leafDoc);
            leafDoc = null;
            execCtx.push(rootURI);
            rootURI = null;
            execCtx.push(siteURI);
            siteURI = null;
            execCtx.push(leafURI);
            leafURI = null;
            execCtx.push(rootView);
            rootView = null;
            execCtx.push(siteView);
            siteView = null;
            execCtx.push(leafView);
            leafView = null;

            // Save current execution state
            //
            execCtx.push(currItem);
            currItem = null;
            execCtx.push(currView);
            currView = null;
            execCtx.push(currURI);
            currURI = null;
            execCtx.push(currDoc);
            currDoc = null;
            execCtx.push(currScope);
            currScope = null;

            // Save scopes
            //
            execCtx.push(appScope);
            appScope = null;

            // Save grammars
            //
            execCtx.push(grammars);
            grammars = null;
        }
    }

    /**
     * Restore the previously saved execution context.
     *
     * @throws CatchEvent
     */
    private void restoreExecutionContext()
        throws CatchEvent
    {

        if(execCtx != null && !execCtx.isEmpty()) {

            // Restore grammars
            //
            grammars = (ArrayList)execCtx.pop();

            // Restore the scopes
            //
            appScope = (VarScope)execCtx.pop();
            currScope = (VarScope)execCtx.pop();

            // Restore the current execution state
            //
            currDoc = (VXMLDocument)execCtx.pop();
            currURI = (Fetchable)execCtx.pop();
            currView = (View[])execCtx.pop();
            currItem = (Node)execCtx.pop();

            // Restore the documents, URIs and views
            //
            leafView = (View[])execCtx.pop();
            siteView = (View[])execCtx.pop();
            rootView = (View[])execCtx.pop();
            leafURI = (Fetchable)execCtx.pop();
            siteURI = (Fetchable)execCtx.pop();
            rootURI = (Fetchable)execCtx.pop();
            leafDoc = (VXMLDocument)execCtx.pop();
            siteDoc = (VXMLDocument)execCtx.pop();
            rootDoc = (VXMLDocument)execCtx.pop();

            // Re-enable grammars (doc/app/session)
            //
            enableGrammars();

            // Reset the application scope name to "application"
            //
            appScope.setScopeName("application");
        }
    }
}
