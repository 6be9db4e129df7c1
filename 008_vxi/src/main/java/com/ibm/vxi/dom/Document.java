package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * A DOM Document Node implementation.
 * 
 * @see Node
 */
public class Document extends Node implements Serializable
{    
	static final long serialVersionUID = 2000L;
	
    //-------------------------------------
    // Constructor
    //-------------------------------------
    /**
     * Create a new Document node.
     */
    Document()
    {
        super(Node.DOCUMENT_NODE, "#document", null, null);
    }
    
    
    //-------------------------------------
    // DOM Methods
    //-------------------------------------
    /**
     * This getter returns a NodeList of all the Elements with a given tag name 
     * in the order in which they would be encountered in a preorder traversal 
     * of the Document tree.
     * 
     * @param name The name of the tag to match on. The special value "*" matches
     *        all tags.
     *        
     * @return NodeList A new NodeList object containing all the matched 
     *         Elements.
     */
    public NodeList getElementsByTagName(String name)
    {
        Element    elm;
        Node       child;
        NodeList   nodes = new NodeList();
        int     start = 0;                          
        
        for (start=0; start<childNodes.getLength(); start++)
        {
            child = childNodes.item(start);
            
            if (child.nodeType == Node.ELEMENT_NODE)
            {
                elm = (Element)child;
                if ( name.equals("*") || elm.getTagName().equals(name) )
                {
                    nodes._add(elm);
                }
                // also search in children
                nodes._add( elm.getElementsByTagName(name) );
            }
        }
        return(nodes);
    }
      
    /**
     * This getter returns a NodeList of all the Elements with a given 
     * local name and namespace URI in the order in which they would be 
     * encountered in a preorder traversal of the Document tree.
     * 
     * @param namespaceURI The namespace URI of the elements to match on. 
     *                     The special value "*" matches all namespaces.
     * @param localName The local name of the elements to match on. 
     *                  The special value "*" matches all local names.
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
        
        for ( start=0 ; start<childNodes.getLength() ; start++ )
        {
            child = childNodes.item(start);
            
            if ( child.nodeType==Node.ELEMENT_NODE )
            {
                elm = (Element)child;
                if ( (namespaceURI.equals("*") || elm.namespaceURI.equals(namespaceURI)) && 
                    (localName.equals("*") || elm.localName.equals(localName)) )
                {
                    nodes._add(elm);
                }
                // also search in children
                nodes._add( elm.getElementsByTagNameNS(namespaceURI, localName) );
            }
        }
        return(nodes);
    }

    /**
     * This method returns the Element whose "id" attribute value matches 
     * the one passed as parameter.
     * 
     * @param elementId  The attribute id of a particular element in the 
     *                   document.
     *                   
     * @return Element  The matching element.
     */
    public Element getElementById(String elementId)
    {
        return ( this.getElementById(elementId, this) );
    }
      
    /**
     * Return the Element which is the root of the Document.
     * 
     * @return Element 
     */
    public Element getDocumentElement()
    {
        Node    child;
        Element child_elm=null;
        int      start;
        
        for ( start = 0 ; start<childNodes.getLength() ; start++ )
        {
            child = childNodes.item(start);
            if (child.nodeType == ELEMENT_NODE)
            {
                child_elm = (Element)child;
                break;
            }            
        }
        return(child_elm);
     }
    
    
    /**
     * Write the children of the document in a string and return the 
     * String representation.
     * 
     * @return String
     */
    public String toString()
    {
        Node child;
        int     start;
        
        StringBuffer tmp = new StringBuffer();
        
        for (start = 0; start<childNodes.getLength(); start++)
        {
            child = childNodes.item(start);
            tmp.append(child.toString());
        }

        return(tmp.toString());
    }
    
    
    //-------------------------------------
    // private methods
    //-------------------------------------
    /**
     * Get the element with the corresponding id attribute in the specified node
     * and the children of the specified node
     * 
     * <p>The attribute must be of type ID. If several elements share the same 
     * id value (invalid document), the first one encountered in document 
     * order is returned.</p>
     * 
     * @param elementId  The id of the element to get
     * @param docNode    The Document or Element where to search the element
     * 
     * @return Element An Element that should match the requested id. Null if 
     * the element id is not present in the document
     */
    private Element getElementById(String elementId, Node docNode)
    {
        Node    child;
        Attr attr;
        Element child_elm,result=null;
        int     start          = 0;
        
        for(start = 0; start < docNode.childNodes.getLength(); start++)
        {
            child = docNode.childNodes.item(start);
            if (child.nodeType == Node.ELEMENT_NODE)
            {
                child_elm = (Element)child;
                attr = child_elm.getAttributeNode("id");
                if (attr!=null && attr.getValue().equals(elementId) &&
                      attr._getType().equals("ID"))
                {
                        return(child_elm);
                }
            }
            //we must then check in the children of this element
            if ((result = this.getElementById(elementId, child)) != null)
            {
                return(result);
            }
        }
        return(null);
    }
}
