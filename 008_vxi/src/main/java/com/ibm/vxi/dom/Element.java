package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * A DOM Element implementation.
 * 
 */
public final class Element extends Node implements Serializable
{   
    static final long serialVersionUID = 2000L;
    
    //-------------------------------------
    // Constants
    //-------------------------------------
    
    /** If an attribute does not exist */
    private static final String NO_VALUE     = "";
    
    
    //-------------------------------------
    // Protected data                
    //-------------------------------------
    /** Name of tag that this Element represents */
    protected String tagName;
     
    
    //-------------------------------------
    // Constructor                   
    //-------------------------------------
    /**
     * Element constructor.
     * 
     * @param name The element name
     * @param attribute The Element's attributes list
     * @param namespaceURI Namespace for the tag
     */
    public Element(String name, NamedNodeMap attribute, String namespaceURI)
    {
        super(Node.ELEMENT_NODE, name, null, attribute);
        
        attributes   = attribute;
        tagName      = name;
        this.namespaceURI  = namespaceURI;
        int colpos = name.indexOf(':');
        localName    = (colpos==-1) ? name : name.substring(colpos+1);
        prefix       = (colpos==-1)? null: name.substring(0,colpos);
    }
    
      
    //-------------------------------------
    // DOM Methods                   
    //-------------------------------------
    /**
     * Retrieves an attribute value by name.
     * 
     * @param name The name of the attribute to retrieve.
     * 
     * @return String The Attr value as a string, or the empty string if that 
     *         attribute does not have a specified or default value.
     */
    public String getAttribute(String name)
    {
        String result = NO_VALUE;
        Attr   atr = getAttributeNode(name);

        if (atr!=null)
        {
            result = atr.getValue();                
            if (result==null)
            {
                result = NO_VALUE; 
            }
        }

        return(result);
    }


    /**
     * Retrieves an Attr node by name.
     * 
     * @param name The name of the attribute to retrieve.
     * 
     * @return Attr The Attr node with the specified attribute name or null if 
     *         there is no such attribute.
     */
    public Attr getAttributeNode(String name)
    {
        Attr result = null;
        
        if (attributes!=null)
        {
            result = (Attr)attributes.getNamedItem(name);
        }
        return(result);
    }
    
    /**
     * Returns a NodeList of all descendant Elements with a given tag name, 
     * in the order in which they would be encountered in a preorder 
     * traversal of the Element tree.
     * 
     * @param name The name of the tag to match on. The special value "*" matches 
     *     all tags.
     *             
     * @return NodeList A list of matching Element nodes. 
     */
    public NodeList getElementsByTagName(String name)
    {
        Element    elm;
        Node       child;
        NodeList   nodes   = new NodeList();
        int     start = 0;                          
        
        if (childNodes!=null)
        {
            while (start<childNodes.getLength())
            {
                child = childNodes.item(start);
                
                if (child.nodeType==Node.ELEMENT_NODE)
                {
                    elm = (Element)child;
                    if (name.equals("*")||elm.getTagName().equals(name))
                    {
                        nodes._add(elm);
                    }
                    // also search in children
                    nodes._add(elm.getElementsByTagName(name));
                }
                ++start;
            }
        }
        return(nodes);
    }

    //-------------------------------------
    // DOM Level II methods
    //-------------------------------------
    /**
     * Return an attribute value by namespace and name.
     * 
     * @param namespaceURI The namespace URI of the attribute to retrieve.
     * @param localName The local name of the attribute to retrieve.
     * @return String The Attr value as a string, or an empty String if that 
     *         attribute does not have a specified or default value.
     */
    public String getAttributeNS(String namespaceURI, String localName)
    {
        String result = NO_VALUE;
        Attr   atr = getAttributeNodeNS(namespaceURI, localName);

        if (atr!=null)
        {
            result = atr.getValue();
            if (result==null)
            {
                result = NO_VALUE;
            }
        }
        
        return(result);
    }

    /**
     * Return an Attr node by namespace and name.
     * 
     * @param namespaceURI The namespace URI of the attribute to retrieve.
     * @param localName The local name of the attribute to retrieve.
     * @return Attr The Attr node with the specified attribute namespace and local
     *         name or nullif there is no such attribute.
     */
    public Attr getAttributeNodeNS(String namespaceURI, String localName)
    {
        Attr result = null;
        
        if (attributes!=null)
        {
            result = (Attr)attributes.getNamedItemNS(namespaceURI, localName);
        }
        
        return(result);
    }


    /**
     * Returns a NodeList of all the descendant Elements with a given local name 
     * and namespace URI in the order in which they would be encountered in a 
     * preorder traversal of the Element tree.
     * 
     * @param namespaceURI The namespace URI of the elements to match on. 
     *        The special value "*" matches all namespaces.
     * @param localName The local name of the elements to match on. 
     *        The special value "*" matches all local names.
     *        
     * @return NodeList A new NodeList object containing all the matched 
     *         Elements.
     */
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
    {
        Element    elm;
        Node       child;
        NodeList   nodes = new NodeList();
        int     start = 0;                          
        
        if (childNodes!=null)
        {
            while (start<childNodes.getLength())
            {
                child = childNodes.item(start);
                
                if ( child.nodeType == Node.ELEMENT_NODE )
                {
                    elm = (Element)child;
                    if ( (namespaceURI.equals("*") || elm.namespaceURI.equals(namespaceURI)) && 
                        (localName.equals("*") || elm.localName.equals(localName)) )
                    {
                        nodes._add(elm);
                    }
                    // also search in children
                    nodes._add(elm.getElementsByTagNameNS(namespaceURI, localName));
                }
                start++;
            }
        }
        return(nodes);
    }

    /**
     * Returns true when an attribute with a given name is specified on this 
     * element or has a default value, false otherwise. 
     * 
     * @param name The name of the attribute to look for. 
     * 
     * @return boolean 
     */
    public boolean hasAttribute(String name)
    {
        return( getAttributeNode(name)!=null );
    }

    /**
     * Returns true when an attribute with a given local name and namespace URI 
     * is specified on this element or has a default value, false otherwise. 
     * 
     * @param namespaceURI The namespace URI of the attribute to look for. 
     * @param localName The local name of the attribute to look for. 
     *
     * @return boolean 
     */
    public boolean hasAttributeNS(String namespaceURI, String localName)
    {
        return( getAttributeNodeNS(namespaceURI, localName)!=null );
    }

    
    /**
     * Return the name of the Element.
     * 
     * @return String
     */
    public String getTagName()
    {
        return(tagName);
    }
}
