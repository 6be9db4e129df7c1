/*
 * Holds the xml:lang and tag attributes of a token element and reports them by id or for logging,
 * with no checks and no exec behaviour of its own.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

final class Etoken extends  Node {

  static final long serialVersionUID = 5200L;
  
  String lang = null;
  String tag = null;

  Etoken(){
          super(TOKEN, (short) (MISC_ITEM | SRGS_ITEM));
    lang = null;
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  String getAttributeAsString(short attr_id) throws IllegalArgumentException {
    switch (attr_id) {
	    case AttrType.A_LANG:
	            return lang;
	    case AttrType.A_TAG:
	      return tag;
	    default:
	      return super.getAttributeAsString(attr_id);
	    }
  }
  

  /*
   * Overriden interface method. See cref{Node}.
   */
  void setAttributes(Attributes attrs) {
    // Both attributes are optional, so either field may stay null.
    lang = attrs.getValue("xml:lang");
    tag = attrs.getValue("tag");
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  Attr [] getAttributes(){
	  return new Attr[] {
			  new Attr("xml:lang",lang),
			  new Attr("tag", tag)
	  };
  }
}
