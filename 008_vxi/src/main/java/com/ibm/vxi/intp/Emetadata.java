/*
 * Node for a metadata element, marked as a document item, with no attributes or behaviour of its
 * own.
 */
package com.ibm.vxi.intp;

final class Emetadata extends Node {
  static final long serialVersionUID = 5200L;

  Emetadata() {
    super(METADATA, DOC_ITEM);
  }
}
