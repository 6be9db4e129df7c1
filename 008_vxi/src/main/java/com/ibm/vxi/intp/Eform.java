/*
 * Represents a form element in the interpreter's node tree: it keeps the form's id and scope,
 * rejects duplicate names among its form items at validation, and on scope entry and exit walks
 * its children. On entry it registers grammar children and passes the call on to link children; on
 * exit it drops those grammars and passes the call on again. A grammar child is chosen by
 * comparing the depth argument with the grammar's scope, read at that moment. enterScope and
 * exitScope should therefore be called with the same depth so that exit removes what entry added.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.HashMap;

import org.xml.sax.Attributes;

final class Eform extends Node implements Gscope {
  static final long serialVersionUID = 5200L;

  String id;

  int scope;

  /**
   * Scope starts at 8, which getAttributes writes out as dialog; setAttributes later replaces it
   * with the parsed scope value.
   */
  Eform() {
    super(FORM, (short) (DOC_ITEM | DIALOG_ITEM));
    id = null;
    scope = 8;
  }

  String getAttributeAsString(short k) throws IllegalArgumentException {
    String v = null;
    switch (k) {
      case AttrType.A_ID:
        v = id;
        break;
      default:
        v = super.getAttributeAsString(k);
        break;
    }
    return v;
  }

  int getAttributeAsInt(short k) throws IllegalArgumentException {
    int v = 0;
    switch (k) {
      case AttrType.A_SCOPE:
        v = scope;
        break;
      default:
        v = super.getAttributeAsInt(k);
        break;
    }
    return v;
  }

  void setAttributes(Attributes a) {
    id = a.getValue("id");
    scope = AttrType.getScopeValue(a);
  }

  /**
   * Only 8 is written as dialog; every other scope value is written as document.
   */
  Attr[] getAttributes() {
    return new Attr[] {
      new Attr("id", id),
      new Attr("scope", ((scope == 8) ? "dialog" : "document"))
    };
  }

  void validate() throws IllegalStateException {
    if (c == null) {
      return;
    }
    Node p = null;
    String name = null;
    // Names go into a map sized to the child count. HashMap.put returns the node already stored
    // under that name, so a second child named city gets back the first one and the form is
    // rejected.
    HashMap map = new HashMap(c.length);

    for (int i = 0; i < c.length; i++) {
      /*
       * form item name must be unique
       */
      p = c[i];
      // Only children whose clas carries bit 0x10 or 0x400 are checked, and children with no name
      // are skipped. Egoto.exec finds goto targets with the same test, so unique names here keep
      // those lookups unambiguous.
      if ((p.clas & 0x10) == 0x10 ||
          (p.clas & 0x400) == 0x400) {
        name = p.getAttributeAsString(AttrType.A_NAME);
        if (name != null) {
          if (map.put(name, p) != null) {
            map.clear();
            map = null;
            throw (new IllegalStateException("Form item name is not unique:"+name));
          }
        }
      }
    }
    map.clear();
    map = null;
  }

  public void enterScope(IContext cx, short depth)
    throws CatchEvent {
    Logger s = SystemLogger.getLogger();

    if (SystemLogger.isEnabled(32)) {
      s.log(32, 50517);
    }

    if (c != null) {
      Node p = null;

      // Link children get the same context and depth through their Gscope interface; all other
      // child types are ignored.
      for (int i = 0; i < c.length; i++) {
        p = c[i];
        switch (p.type) {
          // Depth 2000 registers grammars whose scope is 7 and depth 2001 those whose scope is 8,
          // the values Egrammar.getAttributes writes as document and dialog. Any other depth or
          // scope adds nothing, and the form itself is passed on as the owning node.
          case GRAMMAR: {
            /*
             * the 'scope' value is important - 
             * so always grab value at runtime!
             */
            if (depth == 2000
             && p.getAttributeAsInt(AttrType.A_SCOPE) == 7) {
              ((Grammar) p).addScopedGrammars(cx, this);
            } else if (depth == 2001
             && p.getAttributeAsInt(AttrType.A_SCOPE) == 8) {
              ((Grammar) p).addScopedGrammars(cx, this);
            }
            break;
          }
          /*
           * enter scope from UI items having it like block
           */
          case LINK: {
            ((Gscope) p).enterScope(cx, depth);
            break;
          }
          default: {
            break;
          }
        }
      }
    }

    if (SystemLogger.isEnabled(64)) {
      s.log(64, 50517);
    }
  }

  public void exitScope(IContext cx, short depth)
    throws CatchEvent {
    Logger s = SystemLogger.getLogger();

    if (SystemLogger.isEnabled(32)) {
      s.log(32, 50518);
    }

    if (c != null) {
      Node p = null;

      for (int i = 0; i < c.length; i++) {
        p = c[i];
        switch (p.type) {
          // Mirrors enterScope: the same depth and scope pairs choose the grammars to remove, so a
          // grammar added under depth 2000 is only dropped by a call with depth 2000.
          case GRAMMAR: {
            /*
             * the 'scope' value is important - 
             * so always grab value at runtime!
             */
            if (depth == 2000
             && p.getAttributeAsInt(AttrType.A_SCOPE) == 7) {
              ((Grammar) p).removeScopedGrammars(cx);
            } else if (depth == 2001
              && p.getAttributeAsInt(AttrType.A_SCOPE) == 8) {
              ((Grammar) p).removeScopedGrammars(cx);
            }
            break;
          }
          /*
           * exit scope from UI items having it like block
           */
          case LINK: {
            ((Gscope) p).exitScope(cx, depth);
            break;
          }
          default:
            break;
        }
      }
    }

    if (SystemLogger.isEnabled(64)) {
      s.log(64, 50518);
    }
  }
}
