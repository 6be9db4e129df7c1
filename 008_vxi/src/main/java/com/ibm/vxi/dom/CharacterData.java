package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * A DOM CData Node implementation.
 * 
 */
public class CharacterData extends Node implements Serializable
{
	static final long serialVersionUID = 2000L;
	
    //-------------------------------------
    // Constructor
    //-------------------------------------
    /**
     * Create a new CharacterData node
     * 
     * @param nodeType The type of CharacterData node.
     * @param nodeName The node name.
     * @param nodeValue The node value.
     * @param attributes A NamedNodeMap of attributes.
     */
    CharacterData(short nodeType, String nodeName, String nodeValue, NamedNodeMap attributes)
    {
        super(nodeType, nodeName, nodeValue, attributes);
    }
    
    //-------------------------------------
    // DOM Methods
    //-------------------------------------    

    /**
     * Extracts a range of data from the node.
     * 
     * @param offset Start offset of substring to extract.
     * @param count The number of 16-bit units to extract.
     * 
     * @return The specified substring. 
     * 
     * If the sum of offset and count exceeds the length, then all 16-bit units 
     * to the end of the data are returned.
     * 
     * @exception DOMException
     *  INDEX_SIZE_ERR: raised if the specified offset is negative or greater 
     *  than the number of 16-bit units in data, or if the specified count is 
     *  negative.
     */
    public String substringData(int offset, int count)
      throws DOMException
    {
        int len = nodeValue.length();

        if ( (offset < 0) || (offset > len) || (count < 0) )
        {
            throw(new DOMException(DOMException.INDEX_SIZE_ERR));
        }
        
        if (count > len - offset)
        {
            count = len - offset;
        }
        return nodeValue.substring(offset, offset+count);
    }
    
    /**
     * The character data of the node.
     * 
     * @return String
     */

    public String getData()
    {
        return nodeValue;
    }

    public int getLength()
    {
        return nodeValue.length();
    }

}
