package com.ibm.vxi.dom;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A DOM NameNodeMap implementation.
 * 
 */
public final class NamedNodeMap implements Serializable
{
	static final long serialVersionUID = 2000L;
	
    //-------------------------------------
    // Data
    //-------------------------------------
	/**
	 * Attributes list.
	 */
	private ArrayList map;
    
    //-------------------------------------
    // Constructor                   
    //-------------------------------------
	/**
	 * Construct a NamedNodeMap object.
	 * 
	 * @param estimatedSize The estimated number of attributes
	 */
	public NamedNodeMap(int estimatedSize)
	{
		map = new ArrayList(estimatedSize);
	}
    
    
    //-------------------------------------
    // DOM Methods                   
    //-------------------------------------
	/**
	 * Returns the Node with the given name of NULL if there is no item with the
	 * given name.
	 * 
	 * @param name Attribute name 
	 * @return Node The matching attribute.
	 */
	public Node getNamedItem(String name)
	{
		Node result = null;
		Node item   = null;
		int     i      = 0;
		
		while (i < map.size())
		{
			item = (Node)map.get(i);
			if (item.nodeName.equals(name))
			{
				result = item;
				break;
			}
			i++;
		}
		return result;
	}
    
	/**
	 * Returns the index'th node in the map or null if out of range.
	 * 
	 * @param index The node index in the map
	 *  
	 * @return Node or null on error
	 */
	public Node item(int index)
	{
		Node   atr;
		
		try
		{
			atr = (Node)map.get(index);
		}
		catch (IndexOutOfBoundsException e)
		{
			atr = null;
		}
		return(atr);              
	}
	
    /**
     * Returns the size of the NamedNodeMap.
     * 
     * @return int The number of nodes in the map.
     */
	public int getLength()
	{
		return map.size();
	}

    /**
     * Retrieves a Node by local name and namespace URI.
     * 
     * @param namespaceURI The namespace URI of the node to retrieve.
     * @param localName The local name of the node to retrieve.
     * @return Node A Node with the requested namespace URI and local name, 
     *              or nullof they do not identify any node in this map.
     */
    public Node getNamedItemNS(String namespaceURI, String localName)
    {
        Node result = null;
        Node item   = null;
        int     i      = 0;
        
        while (i < map.size())
        {
            item = (Node)map.get(i);
            if (item.namespaceURI.equals(namespaceURI) && item.localName.equals(localName))
            {
                result = item;
                break;
            }
            i++;
        }
        return result;
    }

	/**
	 * Add a new item in the map.
	 * 
	 * @param node The item to be added */
	public void _add(Node node)
	{
		map.add(node);
	}
}
