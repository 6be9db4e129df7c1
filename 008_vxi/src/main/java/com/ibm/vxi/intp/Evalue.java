/*
 * Models a value element: exec evaluates the expr attribute in the current scope and returns the
 * resulting string. It also queues that string as prompt output when the parent node's class
 * allows it.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/*
 * Class that models the FIA <value> element.
 */
final class Evalue extends Node {

  static final long serialVersionUID = 5200L;

  String expr = null;

  Evalue() {
    super(VALUE, (short) (EXECUTE_ITEM | OUTPUT_ITEM));
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  String getAttributeAsString(short attr_id)
      throws IllegalArgumentException {
    switch (attr_id) {
    case AttrType.A_EXPR:
      return expr;
    default:
      return super.getAttributeAsString(attr_id);
    }
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  void setAttributes(Attributes attrs) {
    expr = attrs.getValue("expr");
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  Attr[] getAttributes() {
    return new Attr[] { new Attr("expr", expr) };
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  Object exec(IContext u) throws CatchEvent {
    Logger logger = SystemLogger.getLogger();
    VarScope scope = u.getScope();
    
    String result = null;
    
    if (SystemLogger.isEnabled(32)) {
      logger.log(32, 50540, toStringTag());
    }
    breakBefore(u);
    // The result must be a String; a value of another type fails at the cast.
    result = (String) scope.eval(expr);
    // The prompt is queued only when bit 16 of the parent's clas is set; the evaluated string is
    // returned in either case.
    if ((p.clas & 16) == 16) {
      u.queuePrompt(this, result);
    }
    if (SystemLogger.isEnabled(64)) {
      logger.log(64, 50540);
    }
    return result;
  }

}
