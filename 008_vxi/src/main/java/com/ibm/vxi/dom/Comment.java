package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * A DOM Comment Node implementation.
 *
 */
public final class Comment extends CharacterData implements Serializable
{
	static final long serialVersionUID = 2000L;
	
    //-------------------------------------
    // Constructor
    //-------------------------------------
    /**
     * Create a new Comment object.
     * @param text The comment's text
     */
    Comment(String text)
    {
        super(Node.COMMENT_NODE,"#comment",text,null);
    }
}
