/*
 * Each node stores its type, name, value, attribute map and child list; appending through
 * _addChild sets the child's parent link, which sibling lookups follow to scan the parent's list
 * for this exact object. toString(int) renders the node and its subtree as indented XML, two
 * spaces per level, with attribute values escaped.
 */
package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * Base class of the interpreter's read-only DOM. Parsed documents are kept in
 * the file cache, so the whole tree is serializable.
 */
public class Node implements Serializable
{
    static final long serialVersionUID = 2000L;

    public static final short ELEMENT_NODE = 1;
    public static final short ATTRIBUTE_NODE = 2;
    public static final short TEXT_NODE = 3;
    public static final short CDATA_SECTION_NODE = 4;
    public static final short ENTITY_REFERENCE_NODE = 5;
    public static final short PROCESSING_INSTRUCTION_NODE = 7;
    public static final short COMMENT_NODE = 8;
    public static final short DOCUMENT_NODE = 9;

    short nodeType;
    String nodeName;
    String nodeValue;
    Node parentNode;
    /**
     * Never null, so hasChildNodes and toString can ask its length; attributes, by contrast, may
     * be null.
     */
    NodeList childNodes = new NodeList();
    NamedNodeMap attributes;
    String namespaceURI;
    String localName;
    String prefix;

    Node(short nodeType, String nodeName, String nodeValue, NamedNodeMap attributes)
    {
        this.nodeType = nodeType;
        this.nodeName = nodeName;
        this.nodeValue = nodeValue;
        this.attributes = attributes;
    }

    public short getNodeType()
    {
        return nodeType;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public String getNodeValue()
    {
        return nodeValue;
    }

    public Node getParentNode()
    {
        return parentNode;
    }

    public NodeList getChildNodes()
    {
        return childNodes;
    }

    public boolean hasChildNodes()
    {
        return childNodes.getLength() > 0;
    }

    public Node getFirstChild()
    {
        return childNodes.item(0);
    }

    public Node getLastChild()
    {
        return childNodes.item(childNodes.getLength() - 1);
    }

    public Node getPreviousSibling()
    {
        return sibling(-1);
    }

    public Node getNextSibling()
    {
        return sibling(1);
    }

    public NamedNodeMap getAttributes()
    {
        return attributes;
    }

    /**
     * Finds this node in the parent's list by identity and returns the entry step places away; a
     * node without a parent has no siblings. The scan is linear in the number of siblings.
     */
    private Node sibling(int step)
    {
        if (parentNode != null)
        {
            NodeList l = parentNode.childNodes;
            for (int i = 0; i < l.getLength(); i++)
            {
                if (l.item(i) == this)
                    return l.item(i + step);
            }
        }
        return null;
    }

    /** Appends a child and makes this node its parent. */
    void _addChild(Node child)
    {
        // The only place in this class that sets parentNode, so sibling lookups work only for
        // children added here.
        child.parentNode = this;
        childNodes._add(child);
    }

    /** Indentation for the given level. */
    static String pad(int level)
    {
        StringBuffer sb = new StringBuffer();
        // pad(3) yields six spaces.
        for (int i = 0; i < level; i++)
            sb.append("  ");
        return sb.toString();
    }

    /** Escapes characters that may not appear literally in a quoted attribute value. */
    private static String escape(String s)
    {
        if (s == null)
            return s;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Only &, < and the double quote are replaced, enough for a value inside double
            // quotes: a<b "c" becomes a&lt;b &quot;c&quot;.
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '"')
                sb.append("&quot;");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /** Renders the node (an element with its attributes and children) as XML text. */
    public String toString(int level)
    {
        // A root with one childless child x prints "<root>", "  <x/>" and "</root>" on three
        // lines.
        StringBuffer sb = new StringBuffer(pad(level));
        sb.append('<').append(nodeName);
        if (attributes != null)
        {
            for (int i = 0; i < attributes.getLength(); i++)
            {
                Node a = attributes.item(i);
                sb.append(' ').append(a.nodeName).append("=\"").append(escape(a.nodeValue)).append('"');
            }
        }
        // A node's own nodeValue is never printed, only attribute values, so a childless node
        // closes itself.
        if (childNodes.getLength() == 0)
            return sb.append("/>\n").toString();
        sb.append(">\n");
        for (int i = 0; i < childNodes.getLength(); i++)
            sb.append(childNodes.item(i).toString(level + 1));
        return sb.append(pad(level)).append("</").append(nodeName).append(">\n").toString();
    }

    /**
     * Rendering starts at level 0, with no indentation on the first line.
     */
    public String toString()
    {
        return toString(0);
    }
}
