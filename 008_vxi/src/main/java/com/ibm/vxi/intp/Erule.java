/*
 * Models an SRGS rule element. It holds an id and a scope code, 42 for public and 43 for private,
 * with private as the default. The getters serve them by numeric key, and getAttributes converts
 * the scope code back to its word.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

/**
 * <p>This class defines a SRGS &lt;rule&gt; node.
 *
 * The &lt;rule&gt; element defines a grammar rule with
 * an id and a public or private scope.
 * </p>
 */
final class Erule extends Node {

  static final long serialVersionUID = 5200L;

  /** element id */
  String id = null;
  /** scope definition (private as default) */
  int scope = 43;

  /**
   * Constructor for rule nodes.
   */
  Erule()
  { super(RULE,(short) (MISC_ITEM | SRGS_ITEM));
  }

  /**
   * Method to access particular attribute values
   * for a &lt;rule&gt; node as a string.
   *
   * This node will recognize the following attributes
   * when asked for the string:
   * <ul>
   * <li> id
   * </ul>
   *
   * @param key Value key for the attribute to access.
   * @return string value associated with the attribute.
   * @throws IllegalArgumentException if the key is not
   *    appropriate for this node.
   */
  String getAttributeAsString(short key) throws IllegalArgumentException
  {
    // Only the id key is handled here; all others go to the superclass.
    switch(key)
    { case AttrType.A_ID : return id;
      default    : return super.getAttributeAsString(key);
    }
  }

  /**
   * Method to access particular attribute values
   * for a &lt;rule&gt; node as an int.
   * <ul>
   * <li> scope
   * </ul>
   *
   * @param key Value key for the attribute to access.
   * @return int value associated with the attribute.
   * @throws IllegalArgumentException if the key is not
   *    appropriate for this node.
   */
  int getAttributeAsInt(short key) throws IllegalArgumentException
  {
    // The scope code is returned under key 10019, the same key Eprompt uses for count.
    switch(key)
    { case AttrType.A_SCOPE : return scope;
      default    : return super.getAttributeAsInt(key);
    }
  }

  /**
   * Method to set the attributes for a &lt;rule&gt; node.
   *
   * @param attrs  list of attributes for this node.
   */
  void setAttributes(Attributes attrs)
  { id    = attrs.getValue("id");
    // The scope code comes from AttrType.getRuleScopeValue, which reads it from the whole
    // attribute list.
    scope = AttrType.getRuleScopeValue(attrs);
  }

  /**
   * Method to return all attributes for this node.
   * The only attributes passed back are those
   * that apply to this kind of node:
   * <ul>
   * <li> id
   * <li> scope
   * </ul>
   *
   * @return all attributes associated with a rule node.
   */
  Attr[] getAttributes()
  { 
    String tmp = null;
    // 42 becomes "public" and 43 becomes "private"; any other code leaves tmp null, so the scope
    // Attr carries null.
    switch( scope )
    {
      case 42 : tmp = "public";  break;  
      case 43 : tmp = "private"; break;
    }
    return(new Attr[]
      { new Attr("id"   ,id)
      , new Attr("scope",tmp)
      });
  }

}
