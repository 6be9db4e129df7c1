/*
 * Represents a meta element. setAttributes reads name or http-equiv, plus content, and
 * getAttributeAsString serves them back. toString renders the element as an empty start and end
 * tag pair that carries only the attributes whose text form is not null.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

final class Emeta extends Node {
  String name;
  String content;
  String http_eq = null;
  static final long serialVersionUID = 5200L;

  Emeta() {
    super(META, (short) (DOC_ITEM | SRGS_ITEM));

    content = null;
    name = null;
  }

  String getAttributeAsString(short attr) throws IllegalArgumentException {
    switch(attr) {
      case AttrType.A_NAME:
        return name;

      case AttrType.A_CONTENT:
        return content;

      case AttrType.A_HTTP_EQUIV:
        return http_eq;

      default:
        return super.getAttributeAsString(attr);
    }
  }

  void setAttributes(Attributes attributes) {
    name = attributes.getValue("name");
    content = attributes.getValue("content");
    http_eq = attributes.getValue("http-equiv");
    // Exactly one of name and http-equiv must be present: both missing or both present throws
    // IllegalArgumentException, while content may be absent.
    if ( ( name == null ) && ( http_eq == null ) ) {
      throw new IllegalArgumentException("missing attribute values");
    }

    if ( ( name != null ) && ( http_eq != null ) ) {
      throw new IllegalArgumentException("attributes mismatch");
    }
  }

  Attr[] getAttributes() {
    return new Attr[]{
             new Attr("name", name),
             new Attr("content", content),
             new Attr("http-equiv", http_eq),
           };
  }

  public String toString(int indent) {
    // Indentation comes from Util.pad, and no children are written between the tags.
    StringBuffer sb = new StringBuffer(Util.pad(indent));
    Attr[] attrs;
    String tag = null;

    // The class name is used only when getElementName gives null.
    tag = getElementName();

    if ( tag == null ) {
      tag = this.getClass().getName();
      // drop the package and the leading 'E' of the class name
      tag = tag.substring(tag.lastIndexOf('.') + 2);
    }

    sb.append("<").append(tag);
    attrs = getAttributes();

    if ( ( attrs != null ) && ( attrs.length > 0 ) ) {
      for ( int i = 0; i < attrs.length; i++ ) {
        // Attributes whose text form is null are left out of the tag.
        if ( attrs[i].toString() != null ) {
          sb.append(' ').append(attrs[i]);
        }
      }
    }

    sb.append('>');
    sb.append("</").append(tag).append(">\n");

    return sb.toString();
  }
}
