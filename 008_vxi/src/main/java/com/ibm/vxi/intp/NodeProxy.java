package com.ibm.vxi.intp;

/**
 * Exposes the DOM node type constants to ECMAScript as the global <code>Node</code>
 * object (e.g. <code>Node.ELEMENT_NODE</code>) for scripts working on &lt;data&gt; results.
 */
public final class NodeProxy
{
    public final int ELEMENT_NODE = 1;
    public final int ATTRIBUTE_NODE = 2;
    public final int TEXT_NODE = 3;
    public final int CDATA_SECTION_NODE = 4;
    public final int ENTITY_REFERENCE_NODE = 5;
    public final int ENTITY_NODE = 6;
    public final int PROCESSING_INSTRUCTION_NODE = 7;
    public final int COMMENT_NODE = 8;
    public final int DOCUMENT_NODE = 9;
    public final int DOCUMENT_TYPE_NODE = 10;
    public final int DOCUMENT_FRAGMENT_NODE = 11;
    public final int NOTATION_NODE = 12;
}
