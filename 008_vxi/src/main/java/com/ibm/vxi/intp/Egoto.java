/*
 * Executes a goto element whose attributes name exactly one destination: a URI through next or
 * expr, or a form item through nextitem or expritem. setAttributes parses and cross-checks the
 * attributes, storing maxage and maxstale in milliseconds, and getAttributes reports them back in
 * seconds. When an item is named, exec looks it up among the enclosing form's children and returns
 * a GotoResult pointing at it, or raises error.badfetch when no child matches. Otherwise exec
 * leaves the URI case to GotoImpl.exec.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.net.URI;

import org.xml.sax.Attributes;

final class Egoto extends GotoImpl {
  static final long serialVersionUID = 5200L;

  long maxage;
  long maxstale;
  int fhint;
  int ftimeo;

  String faudio;
  String nextitem;
  String expritem;


  /**
   * The -99999 and -999 values mark fetch attributes as unset; setAttributes and getAttributes
   * compare against -99999 before scaling maxage and maxstale.
   */
  Egoto() {
    super(GOTO, EXECUTE_ITEM);

    maxstale = -99999L;
    maxage = -99999L;

    ftimeo = -999;
    fhint = -999;

    this.nextitem = null;
    this.expritem = null;
    this.expr = null;
    this.next = null;
    faudio = null;
  }

  String getAttributeAsString(short k) throws IllegalArgumentException {
    String v = null;
    switch (k) {
      case AttrType.A_FETCHAUDIO:
        v = faudio;
        break;
      case AttrType.A_NEXT:
        v = next;
        break;
      case AttrType.A_EXPR:
        v = expr;
        break;
      case AttrType.A_NEXTITEM:
        v = nextitem;
        break;
      case AttrType.A_EXPRITEM:
        v = expritem;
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
      case AttrType.A_FETCHHINT:
        v = fhint;
        break;
      case AttrType.A_FETCHTIMEOUT:
        v = ftimeo;
        break;
      default:
        v = super.getAttributeAsInt(k);
        break;
    }
    return v;
  }

  long getAttributeAsLong(short k) throws IllegalArgumentException {
    long v = 0L;
    switch (k) {
      case AttrType.A_MAXAGE:
        v = maxage;
        break;
      case AttrType.A_MAXSTALE:
        v = maxstale;
        break;
      default:
        v = super.getAttributeAsLong(k);
        break;
    }
    return v;
  }

  void setAttributes(Attributes a) throws IllegalArgumentException {
    fhint = AttrType.getFetchHintValue(a);
    ftimeo = AttrType.getDurationValue(a.getValue("fetchtimeout"));
    // maxage and maxstale are read in seconds and kept in milliseconds, so maxage=30 is stored as
    // 30000. The unset value -99999 is left unscaled so that later comparisons against it still
    // hold.
    maxage = AttrType.getLong(a.getValue("maxage"));
    if (maxage != -99999L) {
      maxage *= 1000L;
    }
    maxstale = AttrType.getLong(a.getValue("maxstale"));
    if (maxstale != -99999L) {
      maxstale *= 1000L;
    }

    next = a.getValue("next");
    expr = a.getValue("expr");
    faudio = a.getValue("fetchaudio");
    expritem = a.getValue("expritem");
    nextitem = a.getValue("nextitem");

    // Together the four checks allow only one of next, expr, nextitem and expritem. For example,
    // next plus nextitem fails this first check, and a goto with none of them fails the last one.
    if (next != null) {
      if (expr != null
        || nextitem != null
        || expritem != null) {
        throw (new IllegalArgumentException("attributes mismatch"));
      }
    }
    if (expr != null) {
      if (next != null
        || nextitem != null
        || expritem != null) {
        throw (new IllegalArgumentException("attributes mismatch"));
      }
    }
    if (nextitem != null) {
      if (expr != null
        || next != null
        || expritem != null) {
        throw (new IllegalArgumentException("attributes mismatch"));
      }
    }
    if (expritem != null) {
      if (expr != null
        || nextitem != null
        || next != null) {
        throw (new IllegalArgumentException("attributes mismatch"));
      }
    }
    if (next == null
      && expr == null
      && nextitem == null
      && expritem == null) {
      throw (new IllegalArgumentException("missing goto attribute value"));
    }
  }

  Attr[] getAttributes() {
    // maxage and maxstale are divided by 1000 to report seconds again, e.g. 30000 back to 30,
    // unless they still hold -99999.
    return new Attr[] {
      new Attr("fetchhint", fhint),
      new Attr("fetchtimeout", ftimeo, "ms"),
      new Attr("maxage",
        (maxage == -99999L) ?
          -99999L : maxage/1000L),
      new Attr("maxstale",
        (maxstale == -99999L) ?
          -99999L : maxstale/1000L),
      new Attr("next", next),
      new Attr("expr", expr),
      new Attr("fetchaudio", faudio),
      new Attr("expritem", expritem),
      new Attr("nextitem", nextitem)
    };
  }

  Object exec(IContext cx) throws CatchEvent {
    Logger s = SystemLogger.getLogger();
    VarScope scope = cx.getScope();
    GotoResult g = null;
    String item = null;
    Node p = null;
    Node q = null;

    if (SystemLogger.isEnabled(32)) {
      s.log(32, 50519, toStringTag());
    }

    // breakBefore runs before any target is resolved, on both the item path and the URI path.
    breakBefore(cx);

    // expritem is evaluated in the current variable scope and its result is cast to String;
    // nextitem is used as written. setAttributes has already ensured that at most one of them is
    // set.
    if (expritem != null) {
      item = (String) scope.eval(expritem);
    } else if (nextitem != null) {
      item = nextitem;
    }

    if (item != null) {
      /*
       * find the form item with the name.
       */
      q = null;
      // Climb from the parent to the nearest ancestor whose clas has bit 4 set. Then scan only its
      // direct children, using the same 0x10/0x400 test as Eform.validate, and take the first
      // whose name equals the item.
      p = this.p;
      while ((p.clas & 4) != 4) {
        p = p.p;
      }
      for (int i = 0; i < p.c.length; i++) {
        Node n = p.c[i];
        if ((n.clas & 0x10) == 0x10
         || (n.clas & 0x400) == 0x400) {
          String name = n.getAttributeAsString(AttrType.A_NAME);
          if (name != null) {
            if (name.equals(item)) {
              q = n;
              break;
            }
          }
        }
      }
      if (q != null) {
        // The GotoResult carries this node and the target item, and returning here skips
        // GotoImpl.exec entirely.
        g = new GotoResult(this, q, true);
      } else {
        throw (new CatchEvent("error.badfetch",
          "invalid form item name on goto "+item));
      }
      return (Object) g;
    }

    if (SystemLogger.isEnabled(64)) {
      s.log(64, 50519);
    }

    // With no item name, the next or expr destination is handled by GotoImpl.exec.
    return (super.exec(cx));
  }

  URI getXMLBase(IContext cx) {
    URI u = null;
    Node p = this.p;
    // A goto inside a catch resolves relative URIs against the base of the context's current item
    // rather than its own ancestors. If that yields nothing, or there is no enclosing catch, the
    // inherited lookup is used.
    while (p != null) {
      if(p.type == CATCH) {
        if(cx.getCurrItem() != null) {
          u = cx.getCurrItem().getXMLBase(cx);
        }
        break;
      }
      else {
        p = p.p;
      }
    }
    
    if(u == null) {
      u = super.getXMLBase(cx);
    }
    
    return(u);
  }
}
