/*
 * Models a var element: setAttributes records the name and the optional expr, and exec checks the
 * name against the naming rules before declaring the variable in the current VarScope. exec always
 * returns null.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.xml.sax.Attributes;

/*
 * Class that models the FIA <var> element. It declares a VoiceXML
 * variable in the current scope.
 */
final class Evar extends Node {

  static final long serialVersionUID = 5200L;

  // The name of the variable to be set.
  String name = null;

  // The ECMAScript expr used to set the variable's value.
  String expr = null;

  Evar() {
    super(VAR, (short) (DOC_ITEM | FORM_ITEM | EXECUTE_ITEM));
    expr = null;
  }

  /*
   * Overriden interface method. See cref{Node}.
   */
  String getAttributeAsString(short attr_id)
      throws IllegalArgumentException {
    switch (attr_id) {
    case AttrType.A_NAME:
      return name;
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
      name = attrs.getValue("name");
    }

  /*
   * Overriden interface method. See cref{Node}.
   */
  Attr[] getAttributes() {
	  return new Attr[] {
			  new Attr("name",name),
			  new Attr("expr", expr)
	  };
  }

  /*
   * Overriden interface method. See cref{Node}.
   * <P>
   * 
   * Execute the var by defining the value in the VarScope.
   */
  Object exec(IContext u) throws CatchEvent {
    Logger logger = SystemLogger.getLogger();
    VarScope scope = u.getScope();
    if (SystemLogger.isEnabled(32)) {
      logger.log(32, 50541, toStringTag());
    }
    breakBefore(u);
    // Names that start with "_" or end with "$" raise error.semantic. The trailing "$" form is
    // what Etransfer uses for its result objects (name followed by "$"). The check expects a
    // non-empty name: an empty one fails at charAt(0).
    if (name.charAt(0) == '_' || name.charAt(name.length() - 1) == '$') {
      throw new CatchEvent("error.semantic",
          "variable name violates naming convention");
    }
    // The expression string is handed to the scope unevaluated here, and expr may be null when the
    // attribute is absent.
    scope.setVarExpr(name, expr);
    if (SystemLogger.isEnabled(64)) {
      logger.log(64, 50541);
    }

    return null;
  }

}
