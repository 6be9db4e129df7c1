package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * A DOM EntityReference Node implementation.
 * 
 */
public final class EntityReference  extends Node implements Serializable
{
	static final long serialVersionUID = 2000L;
	
    //-------------------------------------
    // Constructor
    //-------------------------------------
    /**
     * Create a new EntityReference object.
     * 
     * @param text The EntityReference text
     */
    EntityReference(String text)
    {
        super(Node.ENTITY_REFERENCE_NODE, text, null, null);
    }
}
