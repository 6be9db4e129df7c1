package com.ibm.vxi.intp;

/**
 * Result of a transition (&lt;goto&gt;, &lt;submit&gt;, &lt;link&gt;, &lt;choice&gt;): to a
 * form item of the current dialog, to another dialog of the current document, or to
 * another document. For item and dialog transitions <code>getData</code> returns the
 * target node, for document transitions the <code>Fetchable</code> of the target.
 */
final class GotoResult extends Result
{
    private final boolean formItemTransition;
    private final boolean documentTransition;
    private VXMLDocument document = null;
    private Fetchable appURI = null;
    private VXMLDocument appRoot = null;
    private boolean preserveRootContext = false;

    /**
     * Transition to a node of the current document.
     *
     * @param src the transition element
     * @param target the target dialog or form item
     * @param formItemTransition true for a form item, false for a dialog
     */
    GotoResult(Node src, Node target, boolean formItemTransition)
    {
        super(src, Result.GOTO_RESULT, target);
        this.formItemTransition = formItemTransition;
        this.documentTransition = false;
    }

    /**
     * Transition to another document.
     *
     * @param src the transition element
     * @param uri the target document URI
     * @param doc the fetched target document
     * @param appURI the target's application root URI, or null
     * @param appDoc the target's application root document, or null
     * @param preserveRootContext true when the application root stays the same
     */
    GotoResult(Node src, Fetchable uri, VXMLDocument doc, Fetchable appURI,
               VXMLDocument appDoc, boolean preserveRootContext)
    {
        super(src, Result.GOTO_RESULT, uri);
        this.formItemTransition = false;
        this.documentTransition = true;
        this.document = doc;
        this.appURI = appURI;
        this.appRoot = appDoc;
        this.preserveRootContext = preserveRootContext;
    }

    boolean isFormItemTransition()
    {
        return formItemTransition;
    }

    boolean isDialogTransition()
    {
        return !formItemTransition && !documentTransition;
    }

    boolean isDocumentTransition()
    {
        return documentTransition;
    }

    VXMLDocument getDocument()
    {
        return document;
    }

    VXMLDocument getAppRoot()
    {
        return appRoot;
    }

    Fetchable getAppURI()
    {
        return appURI;
    }

    boolean isPreserveRootContext()
    {
        return preserveRootContext;
    }

    public String toString()
    {
        return "[GotoResult (" + (documentTransition ? "document " + data
               : (formItemTransition ? "item " : "dialog ")) + ")]";
    }
}
