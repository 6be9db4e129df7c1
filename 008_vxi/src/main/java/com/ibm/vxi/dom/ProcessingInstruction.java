package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * A DOM ProcessingInstruction Node implementation.
 * 
 */
public final class ProcessingInstruction extends Node implements Serializable
{
    //-------------------------------------
    // Constructor
    //-------------------------------------
    /**
     * Create a new ProcessingInstruction object.
     * 
     * @param target The processing instruction target.
     * @param data The processing instruction's data.
     */
    ProcessingInstruction(String target, String data)
    {
        super(Node.PROCESSING_INSTRUCTION_NODE, target, data, null);
    }
    
    //-------------------------------------
    // DOM Methods
    //-------------------------------------
    /**
     * Return the target part of the processing instruction.
     * 
     * @return String
     */
    public String getTarget()
    {
        return nodeName;
    }

    /**
     * Return the data part of the processing instruction.
     * 
     * @return String
     */
    public String getData()
    {
        return nodeValue;
    }

    /**
     * Return the node as a String.
     * 
     * @param level Indentation level
     * @return String
     */
    public String toString(int level)
    {
        StringBuffer tmp = new StringBuffer(Node.pad(level));

        tmp.append("<?").append(nodeName).append(' ');
        tmp.append(nodeValue).append("?>\n");

        return(tmp.toString());
    }
}
