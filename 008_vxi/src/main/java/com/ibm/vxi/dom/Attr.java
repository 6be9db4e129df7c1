package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * A DOM Attr implementation.
 * 
 */
public final class Attr extends Node implements Serializable
{
	static final long serialVersionUID = 2000L;
	
    //-------------------------------------
    // Private data
    //-------------------------------------
    /** TRUE is the attribute was given a value */
    private boolean specified;
    /** Owner element */
    private Element ownerElement;
    /** Attribute type (ie: "ID", "CDATA"...) */
    private String type;
    
    
    //-------------------------------------
    // Constructor
    //-------------------------------------
    /**
     * Create a new attribute.
     * 
     * @param name The attribute name
     * @param specified TRUE if the attribute was given a value
     * @param value The attribute value
     * @param ownerElement The owner element
     * @param type The attribute type
     * @param namespaceURI Namespace of the attribute
     */
    Attr(String name, boolean specified, String value, Element ownerElement, String type, String namespaceURI)
    {
        super(Node.ATTRIBUTE_NODE, name, value, null);
        this.specified = specified;
        this.ownerElement = ownerElement;
        this.type = type;
        this.namespaceURI = namespaceURI;
        localName = name;
    }
    
    
    //-------------------------------------
    // DOM Methods
    //-------------------------------------
    /**
     * Returns the name of this attribute.
     * 
     * @return String
     */
    public String getName()
    {
        return nodeName;
    }  
    
    /**
     * This attribute has a specified value.
     * 
     * @return boolean
     */
    public boolean getSpecified()
    {
        return specified;
    }  
    
    /**
     * On retrieval, the value of the attribute is returned as a string.
     * 
     * @return String
     */
    public String getValue()
    {
        return nodeValue;
    }
    
    /**
     * The Element node this attribute is attached to or null if this 
     * attribute is not in use.
     * 
     * @return Element
     */
    public Element getOwnerElement()
    {
        return ownerElement;
    }  
    
    
    //-------------------------------------
    // Package methods
    //-------------------------------------
    
    /**
     * Return this attribute type.
     * 
     * @return String
     */
    String _getType()
    {
        return type;
    }
}
