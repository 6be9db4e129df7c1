/*
 * Represents a text node as CharacterData whose value is the text; toString(int) renders that
 * value as one indented line.
 */
package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * 
 * 
 * @see CharacterData 
 * @see Document 
 * 
 */
public class Text extends CharacterData implements Serializable {

	Text(String name) {
		// 3 is the text node type
		super((short) 3, "#text", name, null);
	}

	/**
	 * Main constructor.
	 * @param type type
	 * @param name name
	 * @param value value
	 */
	protected Text(short type, String name, String value) {
		super(type, name, value, null);
	}

	/**
	 * Return XML text document structure for this node.
	 * @return XML text document structure
	 */
	public String toString(int indent) {
		// Starts from the inherited pad(indent) prefix, then appends the raw node value unescaped.
		StringBuffer docText = new StringBuffer(pad(indent));
		docText.append(nodeValue).append('\n');
		return docText.toString();
	}

}
