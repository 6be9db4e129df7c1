/*
 * Prints this node as an element named after its class without the leading letter, with the
 * children's text wrapped in a CDATA section.
 */
package com.ibm.vxi.intp;

final class Etag extends Node {

  static final long serialVersionUID = 5200L;

  Etag() {
    super(TAG, (short) (MISC_ITEM | SRGS_ITEM));
  }

  public String toString(int ws) {
    StringBuffer b = new StringBuffer(Util.pad(ws));
    String name = getClass().getName();
    int dot = name.lastIndexOf('.');
    // dot + 2 skips both the dot and the first letter, so "com.ibm.vxi.intp.Etag" yields the tag
    // "tag".
    String tag = name.substring(dot + 2);
    b.append("<").append(tag).append('>').append('\n');
    b.append("<![CDATA[");
    if (c != null) {
      for (int i = 0; i < c.length; ++i) {
        b.append(c[i].toString(ws + 2));
      }
    }
    b.append("]]>");
    b.append(Util.pad(ws)).append("</").append(tag).append(
        ">\n");
    return b.toString();
  }

}
