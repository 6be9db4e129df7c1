package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * A DOM NodeList implementation.
 * 
 */
public final class NodeList implements Serializable
{
	static final long serialVersionUID = 2000L;
	
    //-------------------------------------
    // Data
    //-------------------------------------	
    private Node[] list = null;
    
    
    //-------------------------------------
    // Methods   
    //-------------------------------------
    /**
     * Return the node in the list at the Given index or null if the index is 
     * out of range. The index range value should be (0<=i<getLength()).
     * 
     * @param index The position in the list to be returned.
     * @return Node The node in the list at the given index
     */
    public Node item(int index)
    {
        Node result = null;
        
        if (list!=null)
        {
            //----------------------------------------------------
            // Are we in the expected range?
            //----------------------------------------------------            
            try
            {
                result = list[index];
            }
            catch (IndexOutOfBoundsException e)
            {
                result = null;
            }
        }
        
        return(result);
    }

    /**
     * returns the size of the list.
     * 
     * @return int The number of Nodes in the list.
     */	
    public int getLength()
    {
        return(list!=null? list.length : 0);
    }
        
    //-------------------------------------
    // Not part of API
    //-------------------------------------
    /**
     * Add a node in the list.
     * 
     * @param node The Node to add at the end of the list
     */
    void _add(Node node)
    {
        if (list==null)
        {
            //----------------------------------------------------
            // create the list with its first node
            //----------------------------------------------------
            list = new Node[1];
            list[0] = node;
        }
        else
        {
            Node[] tmp = new Node[list.length + 1];
            
            //----------------------------------------------------
            // copy old list array data into temporary object
            //----------------------------------------------------
            System.arraycopy(list,0,tmp,0,list.length);

            //----------------------------------------------------
            // reset original list object and point to new list
            //----------------------------------------------------
            list = null;
            list = tmp;

            //----------------------------------------------------
            // new node is last node in array
            //----------------------------------------------------
            list[list.length-1] = node;
        }
    }
        
    /**
     * Add several nodes in the list.
     * 
     * @param nodes The list of Nodes to add 
     */
    void _add(NodeList nodes)
    {
        if (nodes!=null && nodes.getLength()>0)
        {
            int len = 0;            
            for(len=0;len<nodes.getLength();len++)
            {
                this._add(nodes.item(len));
            }
        }
    }
}
