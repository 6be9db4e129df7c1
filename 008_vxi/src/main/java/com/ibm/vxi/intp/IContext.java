package com.ibm.vxi.intp;

import com.ibm.vxi.dom.Document;
import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.resmgr.Submit;

import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;

/**
 * Define the interact methods used by the interpreter.
 */
interface IContext {

    /**
     * Get the parent document from a document. The parent document is null
     * for the root document.
     * 
     * @param doc  
     *      The document
     * @return
     *      The parent document
     */
    VXMLDocument getParentDoc(VXMLDocument doc);
    
    
    // GRAMMARS =================================================================
    
    /**
     * Enable grammars.
     * @exception  CatchEvent      can produce a CatchEvent
     */
    void enableGrammars() throws CatchEvent;    
    
    
    /**
     * Disable grammars in the current 
     * scope.
     * @exception  CatchEvent      can produce a CatchEvent
     */
    void disableGrammars() throws CatchEvent;   
    
    
    /**
     * Add a grammar with a weight.
     */
    com.ibm.vxi.srvc.Grammar addGrammar(
                Node root, 
                Node scope, 
                String uri, 
                int weight
            ) throws CatchEvent;
    
    
    /**
     * Add a grammar
     */
    com.ibm.vxi.srvc.Grammar addGrammar(
                Node root,  
                Node scope, 
                String uri
            ) throws CatchEvent;

    
    /**
     * Add a grammar to the input collector.
     */
    com.ibm.vxi.srvc.Grammar addGrammar(
                Node root,  
                Node scope,
                FetchProperties.FetchEvent evt, 
                String content
            ) throws CatchEvent;
    

    /**
     * Remove a grammar.
     */
    void removeGrammar(
                Node grammar
            ) throws CatchEvent;

    
    // COMPILER SUPPORT =========================================================
    
    /**
     * Queue audio.
     * 
     * @param item
     * @param contents
     * @param evt 
     * @exception  CatchEvent        can produce a CatchEvent
     */
    void queueAudio(Node item, String contents, FetchProperties.FetchEvent evt)
            throws CatchEvent;
    
    
    /**
     * Queue prompt.
     * 
     * @param item 
     * @param content
     * @exception  CatchEvent        can produce a CatchEvent
     */
    void queuePrompt(Node item, String content) throws CatchEvent;    


    /**
     * Wait for output
     * 
     * @exception  CatchEvent        can produce a CatchEvent
     */
    void waitForOutput() throws CatchEvent;
    
    
    /**
    * Collect Input
    *
    * @return  User input
    */
    InputResult collectInput(Node item) throws CatchEvent;

    
    /**
     * Disconnect
     *
     * @param exit   Exit prompts
     */
    void disconnect(Node item, HashMap exit) throws CatchEvent;

        
    // SCOPE ====================================================================
    
    /**
     * Get scope.
     * @return  The current scope.
     */
    VarScope getScope();
    
    
    /**
     * Set the current scope.
     * @param  scope     The scope to set
     */
    void setScope(VarScope scope);

    
    // RESOLVE ==================================================================

    /**
     * Get the xml:base value  
     * 
     * @param  ent       Ambient element
     * @return  The xml:base value currently in effect, or null if none.
     */
     URI getXMLBase(Node ent);

     
    /**
     * Get the xml:lang value  
     * 
     * @param  ent       Ambient element
     * @return The xml:lang value currently in effect.
     */
     Locale getXMLLang(Node ent);

     
    /**
     * Retrieve a property. 
     * 
     * @param  ent       Ambient element
     * @param  name      Name of the property
     * 
     * @return The property value.
     */
    String getProperty(Node ent, String name);

    
    /**
     * Retrieve the fetch properties. 
     * 
     * @param  ent       Ambient element
     * @param  names     Retrieve list of named fetch properties
     * 
     * @return The fetch properties.
     */
    HashMap getProperties(Node ent, HashMap names);


    // FETCH ====================================================================

    /**
     * Fetch an audio clip
     * 
     * @param  ent       Ambient element
     * @param  uri       URI to fetch
     * @param  retfetch  Return result of fetch
     * @return  Fetched url entry
     */
    FetchProperties.FetchEvent fetchAudioClip(Node ent, String uri, boolean retfetch) 
            throws CatchEvent;

    /**
     * Fetch a script
     * 
     * @param  ent       Ambient element
     * @param  uri       URI to fetch
     * @param  retfetch  Return result of fetch
     * @return  Fetched url entry
     */
    FetchProperties.FetchEvent fetchScript(Node ent, String uri, boolean retfetch) 
            throws CatchEvent;

    
    /**
     * Fetch a grammar
     * 
     * @param  ent       Ambient element
     * @param  uri       URI to fetch
     * @param  retfetch  Return result of fetch
     * @return  Fetched url entry
     */
    FetchProperties.FetchEvent fetchGrammar(Node ent, String uri, boolean retfetch) 
            throws CatchEvent;
    

    
    /**
     * Fetch a VoiceXML document.
     * 
     * @param  ent       Ambient element
     * @param  target    URI to fetch
     * @param  retfetch  Return result of fetch
     * @param  submit    Submit data, or null
     * @return Fetched document
     */
    VXMLDocument fetchDocument(
            Node ent, 
            Fetchable target,
            boolean retfetch,
            Submit submit 
            ) 
            throws CatchEvent;
    
    
    /**
     * Fetch data document
     * 
     * @param  ent
     * @param  target
     * @param  retfetch
     * @param  data 
     * @return  The fetched document
     */
    Document fetchData(
            Node ent, 
            Fetchable target,
            boolean retfetch,
            Submit data
            ) 
            throws CatchEvent;

    
    // INPUT ===========================================================================
    
    /**
     * Record user
     * @return  A RecordResult Object
     * @exception  CatchEvent   potential CatchEvent
     */
    RecordResult record(Node item) throws CatchEvent;
    
    
    // APPLICATION =================================================================
    
    /**
     * Set application lastresult$
     * @exception  CatchEvent   potential CatchEvent
     */
    void setApplicationLastResult(InputResult res) throws CatchEvent;
    
    
    // RUN =====================================================================
    

    /**
     * Return the current root document.
     * 
     * @return The root document
     */
    VXMLDocument getRootDoc();
    
    
    /**
     * Return the current leaf document.
     * 
     * @return The leaf document
     */
    VXMLDocument getLeafDoc();

    
    /**
     * Return the current root uri.
     * 
     * @return The current root uri
     */
    Fetchable getRootURI();
    
    
    /**
     * Return the current leaf uri.
     * 
     * @return The current leaf uri
     */
    Fetchable getLeafURI();

    
    /**
     * Return the current uri.
     * 
     * @return The current uri
     */
    Fetchable getCurrURI();

    
    /**
     * Set the current item.
     * 
     * @param item The current item
     */
    void setCurrItem(Node item);
    
    
    /**
     * Return the current item.
     * 
     * @return The current item
     */
    Node getCurrItem();
    
    
    /**
     * Return the view associated with cnum.
     * 
     * @param cnum The click number
     * @return The view
     */
    View getView(int cnum);
    
    
    /**
     * Return true if the application is currently disconnected.
     */
    boolean isDisconnected();
    

    /**
     * Transfer 
     */
    TransferResult transfer(Node item, 
                int type,
                String dest, 
                String dtmf, 
                FetchProperties.FetchEvent evt) throws CatchEvent;
    
    /**
     * 
     * @param classname
     * @return  HashMap
     */
    HashMap getPlatformObjectMethods(String classname);

    
    /**
     * 
     * @param recordingname
     * @return InputStream
     * @throws CatchEvent
     */
    InputStream getRecording(String recordingname) throws CatchEvent;
    
    
    /**
     * Run the application  
     * 
     * @param root the root document
     * @param rooturi URI of the root document
     * @param leaf the current leaf document (may be same as root);
     * @param leafuri URI of the current leaf docuemnt
     * @param args application start arguments
     * 
     * @return  Result
     */
    Result run(VXMLDocument root, Fetchable rooturi, 
            VXMLDocument leaf, Fetchable leafuri, HashMap args) 
            throws CatchEvent;
    
    
    /**
     * Set a stop point in the current document at the specified item.
     * 
     * @param item  place to stop before
     */
    void breakBefore(Node item);
    
    /**
     * Returns reference to the Events Dispatcher
     * @return dispatcher
     */
    VXIEventDispatcher getEventDispatcher();
    
    /**
     * @return  yes/no
     */
    boolean isInSubDialog();
    
    
}
