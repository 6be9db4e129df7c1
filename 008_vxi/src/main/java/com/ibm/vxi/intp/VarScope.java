/*
 * Wraps a Rhino JavaScript scope object, chained to a parent scope, so the interpreter can
 * evaluate expressions, compile and run scripts, and read or write variables in nested scopes.
 * setParent must be called first: it builds the scope field either on the shared, sealed GLOBALS
 * or on a parent VarScope's scope, and most instance methods then work on that field. Each
 * operation enters a Rhino Context and exits it afterwards. Script failures surface as CatchEvent
 * or IllegalArgumentException. Compiled scripts can be written through a deflate stream against
 * UNSEALED_GLOBALS and read back through an inflate stream against GLOBALS.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.dom.DOMException;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NotAFunctionException;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.serialize.ScriptableInputStream;
import org.mozilla.javascript.serialize.ScriptableOutputStream;

/**
VarScope: encapsulation of Javascript variable scope.
*/
class VarScope {

  /**
   * Rhino's single undefined value; isDefined, isExprDefined, isValueDefined and toStringArray
   * compare against it by identity.
   */
  static final Object UNDEFINED = org.mozilla.javascript.Context.getUndefinedValue();
  /**
   * JavaScript source text that evaluates to undefined.
   */
  static final String UNDEFINED_S = "void 0";
  // scope var values
  static final String SCOPE_SESSION      = "session";
  /**
   * These five names are also the roots that getPropertyNames(null) lists, and they are filtered
   * out of its results.
   */
  static final String SCOPE_APPLICATION  = "application";
  static final String SCOPE_DOCUMENT     = "document";
  static final String SCOPE_DIALOG       = "dialog";
  static final String SCOPE_ANONYMOUS    = "anonymous";

  /**
   * Each call replaces the scope field with a fresh object, so variables set on the previous one
   * are dropped. Rhino errors are logged and rethrown as IllegalStateException.
   */
  void setParent(VarScope pScope) throws IllegalStateException {
    try {
      Context ctx = Context.enter();
      if (pScope == null) {
	// With no parent, the object is created against the sealed GLOBALS, so the standard objects
	// plus Node and DOMException are reachable but cannot be changed.
	scope = ctx.newObject(GLOBALS);
      } else {
	Scriptable parentScope = pScope.getScope();
	parentVarScope = pScope;
	scope = ctx.newObject(parentScope);
	// Setting the parent scope explicitly makes unresolved names fall through to the parent;
	// setScopeName and has() rely on this link.
	scope.setParentScope(parentScope);
      }
    } catch (JavaScriptException jse) {
      logger.log(1, "VarScope::<init>" + jse.getMessage());
      throw new IllegalStateException(jse.getMessage());
    } catch (SecurityException se) {
      logger.log(1, "VarScope::<init>" + se.getMessage());
      throw new IllegalStateException(se.getMessage());
    } catch (PropertyException pe) {
      logger.log(1, "VarScope::<init>" + pe.getMessage());
      throw new IllegalStateException(pe.getMessage());
    } catch (NotAFunctionException nafe) {
      logger.log(1, "VarScope::<init>" + nafe.getMessage());
      throw new IllegalStateException(nafe.getMessage());
    } finally {
      Context.exit();
    }
  }

  /**
   * Always returns the result converted to a JavaScript string, e.g. "1+1" yields "2", even though
   * the return type is Object. Error messages pass through mapJSmsg, so the sealed-object message
   * reaches the caller as a declaration error.
   */
  final Object eval(String expr) throws CatchEvent {
    Object result = null;
    Context ctx = null;
    try {
      ctx = Context.enter();
      result = ctx.evaluateString(scope, expr, "<cmd>", 1, null);
      return org.mozilla.javascript.Context.toString(result);
    } catch (JavaScriptException jse) {
      String jsmsg = mapJSmsg(jse.getMessage());
      logger.log(1, "VarScope::eval:" + jsmsg + ":error executing:" + expr);
      throw new CatchEvent("error.semantic", jsmsg, jse);
    } catch (Exception e) {
      String jsmsg = mapJSmsg(e.getMessage());
      logger.log(1, "VarScope::eval:" + jsmsg + ":error executing:" + expr);
      throw new CatchEvent("error.semantic", jsmsg, e);
    } finally {
      Context.exit();
    }
  }

  /**
   * Returns the raw Rhino value, such as the UNDEFINED singleton or a Scriptable, which
   * isExprDefined and addPropertyNames need. Unlike eval(String), error messages are not mapped.
   */
  final Object evalAsObject(String expr) throws CatchEvent {
    Object result = null;
    Context ctx = null;
    try {
      ctx = Context.enter();
      return ctx.evaluateString(scope, expr, "<cmd>", 1, null);
    } catch (JavaScriptException jse) {
      logger.log(1, "VarScope::eval:" + jse.getMessage() + ":error executing:" + expr);
      throw new CatchEvent("error.semantic", jse.getMessage(),jse);
    } catch (Exception e) {
      logger.log(1, "VarScope::eval:" + e.getMessage() + ":error executing:" + expr);
      throw new CatchEvent("error.semantic", e.getMessage(),e);
    } finally {
      Context.exit();
    }
  }


  /**
   * Compiles without binding to any scope, so one compiled script can later run in any VarScope
   * through execScript or be written with serializeScript.
   */
  static final Object compileScript(Reader rdr) throws CatchEvent {
    Object result = null;
    Context ctx = null;
    try {
      ctx = Context.enter();
      // compile in interpreted mode
      ctx.setOptimizationLevel(-1);
      result = ctx.compileReader(null, rdr, "<cmd>", 1, null);
    } catch (Exception e) {
      logger.log(1, "VarScope::compileScript:" + e.getMessage() + ":error executing:" + rdr);
      throw new CatchEvent("error.semantic", e.getMessage(), e);
    } finally {
      if (ctx != null)
	Context.exit();
    }
    return result;
  }

  /**
   * script must be a Script, as returned by compileScript or deserializeScript; it runs with this
   * scope as its variable scope. Only JavaScriptException is turned into a CatchEvent here.
   */
  final Object execScript(Object script) throws CatchEvent {
    Script scr = (Script)script;
    Object result = null;
    Context ctx = null;
    try {
      ctx = Context.enter();
      result = scr.exec(ctx, scope);
      return result;
    } catch (JavaScriptException jse) {
      logger.log(1, "VarScope::eval:" + jse.getMessage() + ":error executing:" + script);
      throw new CatchEvent("error.semantic", jse.getMessage(), jse);
    } finally {
      Context.exit();
    }
  }

  /**
   * Closing the object stream also finishes the deflater and closes the caller's stream os.
   * UNSEALED_GLOBALS is the scope given to ScriptableOutputStream for the standard objects.
   */
  static final void serializeScript(Object script, OutputStream os) throws CatchEvent {
    DeflaterOutputStream dos = new DeflaterOutputStream(os);
    ScriptableOutputStream sos = null;
    Context ctx = null;
    try {
      ctx = Context.enter();
      sos = new ScriptableOutputStream(dos, UNSEALED_GLOBALS);
      sos.writeObject(script);
      sos.close();
    } catch (IOException ioe) {
      throw new CatchEvent("error.semantic", ioe.getMessage(), ioe);
    } catch (EvaluatorException ee) {
      throw new CatchEvent("error.semantic", ee.getMessage(), ee);
    } finally {
      // On the error path this close still releases the streams; after success it repeats the
      // earlier close.
      if (sos != null) try { sos.close(); } catch (IOException ioe) {}
      if (ctx != null) Context.exit();
      dos = null;
      sos = null;
    }
  }


  /**
   * Reverses serializeScript: the bytes are inflated and read with GLOBALS as the scope, so the
   * result is again a Script for execScript. Failures here are reported as "error.internal" rather
   * than "error.semantic".
   */
  static final Object deserializeScript(InputStream is) throws CatchEvent {
    Object script = null;
    InflaterInputStream iis = new InflaterInputStream(is);
    ScriptableInputStream sis = null;
    try {
      Context.enter();
      sis = new ScriptableInputStream(iis, GLOBALS);
      script = sis.readObject();
      sis.close();
    } catch (ClassNotFoundException cnfe) {
      throw new CatchEvent("error.internal", cnfe.getMessage(), cnfe);
    } catch (IOException ioe) {
      throw new CatchEvent("error.internal", ioe.getMessage(), ioe);
    } finally {
      if (sis != null) try { sis.close(); sis = null; } catch (IOException ioe) {}
      Context.exit();
    }
    return script;
  }


  /**
   * Unlike eval(String), returns the raw Rhino value and leaves error messages unmapped.
   */
  final Object eval(Reader in) throws CatchEvent {
    Object result = null;
    Context ctx = null;
    try {
      ctx = Context.enter();
      result = ctx.evaluateReader(scope, in, "<cmd>", 1, null);
    } catch (JavaScriptException jse) {
      logger.log(1, "VarScope::eval:" + jse.getMessage() + ":error executing:" + in);
      throw new CatchEvent("error.semantic", jse.getMessage(), jse);
    } catch (Exception e) {
      logger.log(1, "VarScope::eval:" + e.getMessage() + ":error executing:" + in);
      throw new CatchEvent("error.semantic", e.getMessage(), e);
    } finally {
      Context.exit();
    }
    return result;
  }


  final Scriptable getScope() { return scope; }

  final VarScope getParentVarScope() { return parentVarScope; }

  /**
   * Binds scopeName on this scope to the parent scope, so scripts can then reach the parent's
   * variables as scopeName.x. Does nothing if the scope has no parent.
   */
  final void setScopeName(String scopeName) {
    Scriptable res1 = scope.getParentScope();
    if (res1 != null)
      scope.put(scopeName, res1, scope);
  }

  /**
   * Binds scopeName to this scope itself, so scopeName.x and a bare x name the same variable.
   */
  final void setScopeNameSelf(String scopeName) {
    scope.put(scopeName, scope, scope);
  }
  
  /**
   * Creates a JavaScript array of length sz in this scope and binds it under name on this scope.
   */
  final Scriptable newArray(String name, int sz) throws IllegalArgumentException {
    Object result = null;
    Context ctx = null;
    Scriptable newArr = null;

    try {
      ctx = Context.enter();
      newArr = ctx.newArray(scope, sz);
      scope.put(name, scope, newArr);
      return newArr;
    } finally {
      Context.exit();
    }
  }

  // throws IllegalArgumentException (JS error)
  final Scriptable newObject(String name) throws IllegalArgumentException {
    // Creates an empty JavaScript object in this scope, binds it under name on this scope and
    // returns it; Rhino errors become IllegalArgumentException.
    Object result = null;
    Context ctx = null;
    Scriptable newObj = null;

    try {
      ctx = Context.enter();
      newObj = ctx.newObject(scope);
      scope.put(name, scope, newObj);
      return newObj;
    } catch (JavaScriptException jse) {
      String jsmsg = jse.getMessage();
      logger.log(1, "VarScope::newObject:" + jsmsg + ":error executing:" + name);
      throw new IllegalArgumentException(jsmsg);
    } catch (PropertyException pe) {
      String jsmsg = pe.getMessage();
      logger.log(1, "VarScope::newObject:" + jsmsg + ":error executing:" + name);
      throw new IllegalArgumentException(jsmsg);
    } catch (NotAFunctionException nafe) {
      String jsmsg = nafe.getMessage();
      logger.log(1, "VarScope::newObject:" + jsmsg + ":error executing:" + name);
      throw new IllegalArgumentException(jsmsg);
    } finally {
      Context.exit();
    }
  }

  // throws IllegalArgumentException (JS error)
  final Scriptable newObject(Scriptable sobj, String name) throws IllegalArgumentException {
    // Same as the one-argument form, but the object is created within sobj and stored as a
    // property of sobj. For example, newObject("a") followed by newObject(a, "b") gives a.b.
    Object result = null;
    Context ctx = null;
    Scriptable newObj = null;

    try {
      ctx = Context.enter();
      newObj = ctx.newObject(sobj);
      sobj.put(name, sobj, newObj);
      return newObj;
    } catch (JavaScriptException jse) {
      String jsmsg = jse.getMessage();
      logger.log(1, "VarScope::newObject:" + jsmsg + ":error executing:" + name);
      throw new IllegalArgumentException(jsmsg);
    } catch (PropertyException pe) {
      String jsmsg = pe.getMessage();
      logger.log(1, "VarScope::newObject:" + jsmsg + ":error executing:" + name);
      throw new IllegalArgumentException(jsmsg);
    } catch (NotAFunctionException nafe) {
      String jsmsg = nafe.getMessage();
      logger.log(1, "VarScope::newObject:" + jsmsg + ":error executing:" + name);
      throw new IllegalArgumentException(jsmsg);
    } finally {
      Context.exit();
    }
  }



  /**
   * Direct property write; no Context is entered, and the value is stored unconverted.
   */
  final void setValue(Scriptable sobj, String name, Object value) {
    sobj.put(name, sobj, value);
  }


  /**
   * Writes straight onto this scope, bypassing script evaluation, so the variable is created even
   * if it was never declared with var.
   */
  final void setValue(String name, Object value) {
    scope.put(name, scope, value);
  }


  /**
   * Context.toObject wraps value as a Scriptable belonging to this scope before binding, so
   * scripts see an object rather than a bare Java value.
   */
  final void setJavaObjectValue(String name, Object value) throws CatchEvent {
    Context ctx = null;
    try {
      ctx = Context.enter();
      Scriptable scriptVal = Context.toObject(value, scope);
      scope.put(name, scope, scriptVal);
    } catch (Exception e) {
      logger.log(1, "VarScope::setJavaObjectValue:", e);
      throw new CatchEvent("error.semantic", e.getMessage(), e);
    } finally {
      Context.exit();
    }
  }

  // set the value of a variable that is nested one level deeper than a scope:
  // evaluates 'scopeName' to an object and puts 'varName' on it
  final void setValue(String scopeName, String varName, Object value) throws IllegalArgumentException {
    // scopeName is evaluated as an expression whose result is cast to Scriptable; e.g.
    // ("application", "x", v) sets application.x. A primitive result fails the cast, and only
    // JavaScriptException becomes IllegalArgumentException.
    Object result = null;
    Context ctx = null;
    try {
      ctx = Context.enter();
      result = ctx.evaluateString(scope, scopeName, "<cmd>", 1, null);
      Scriptable resObj = (Scriptable) result;
      resObj.put(varName, resObj, value);
    } catch (JavaScriptException jse) {
      logger.log(1, "VarScope::setValue:" + jse.getMessage() + ":error executing:" + scopeName);
      throw new IllegalArgumentException(jse.getMessage());
    } finally {
      Context.exit();
    }
  }

  /**
   * Builds plain assignment text, e.g. ("x", "1+2") evaluates "x=1+2" and returns "3". Without var
   * the name must already resolve, or the mapped declaration error is thrown.
   */
  final Object setExpr(String name, String expr) throws CatchEvent {
    return eval(name + "=" + expr);
  }

  // binds a variable to an expression (defines the var if necessary)
  final void setVarExpr(String name, String expr) throws CatchEvent {
    // With an expression, "var" declares the name in this scope before assigning it. A null
    // expression instead stores UNDEFINED directly, without evaluating anything.
    if (expr != null) {
      eval("var " + name + "=" + expr);
    } else {
      setValue(name, UNDEFINED);
    }
  }


  /**
   * The value is stored as given, without the conversion setJavaObjectValue applies.
   */
  final void setVarValue(String name, Object value) throws CatchEvent {
    // First make sure it's defined in this scope
    setVarExpr(name, null);      // sets value to 'undefined'
    setValue(name, value);
  }


  /**
   * ScriptableObject.get reads only this scope's own properties, not its parents'. A name that is
   * missing, undefined or null (Rhino holds JavaScript null as Java null) counts as not defined.
   */
  final boolean isDefined(String var) {
    Object result = scope.get(var, scope);
    return (result != UNDEFINED &&
	    result != null &&
	    result != Scriptable.NOT_FOUND);
  }


  /**
   * Only undefined gives false; a null result gives true. An undeclared name raises a
   * ReferenceError, which arrives as a CatchEvent rather than false.
   */
  final boolean isExprDefined(String expr) throws CatchEvent {
    Object result = evalAsObject(expr);
    return (result != UNDEFINED);
  }


  final boolean isValueDefined(Object o) {
    return (o != UNDEFINED);
  }

  /**
   * Walks from this scope up through every parent scope, passing this scope as start, and returns
   * true at the first scope that has the name.
   */
  final boolean has(String name) {
    for (Scriptable s = scope; s != null; s = s.getParentScope()) {
      if (s.has(name, scope))
	return true;
    }
    return false;
  }

  /**
   * Applies JavaScript truthiness, e.g. "" and 0 give false and any object gives true.
   */
  final boolean toBoolean(Object value) {
    Context cx = Context.enter();
    boolean result = org.mozilla.javascript.Context.toBoolean(value);
    Context.exit();
    return result;
  }

  /**
   * Undefined elements become empty strings and the rest get JavaScript string conversion, e.g.
   * [1, undefined, "a"] gives {"1", "", "a"}.
   */
  final String[] toStringArray(NativeArray value) {
    Object[] rarr = null;
    Context cx = Context.enter();
    rarr = cx.getElements(value);
    String[] sarr = new String[rarr.length];

    for (int i=0; i<rarr.length; i++) {
      if (rarr[i] == UNDEFINED)
        sarr[i] = "";
      else
        sarr[i] = org.mozilla.javascript.Context.toString(rarr[i]);
    }

    org.mozilla.javascript.Context.exit();
    return sarr;
  }

  final String toString(Object value) {
    Object result = null;
    Context cx = Context.enter();
    String resStr = org.mozilla.javascript.Context.toString(value);
    Context.exit();
    return resStr;
  }

  /**
   * Only this exact Rhino message is replaced; any other message, including null, is returned
   * unchanged.
   */
  private static final String mapJSmsg(String msg) {
    String ret = msg;
    if ("Cannot add a property to a sealed object.".equals(msg)) {
      ret = "Variable must be declared before being used.";
    }
    return ret;
  }

  /**
   * Maps Java null to UNDEFINED so callers can pass absent values on as JavaScript undefined; any
   * other value is returned as is.
   */
  static Object eValue (Object quoteVal) {
    return  (quoteVal != null) ? quoteVal : UNDEFINED;
  }

  /**
   * Holds no object until setParent runs.
   */
  private Scriptable scope;
  /**
   * Stays null when setParent was given no parent.
   */
  private VarScope parentVarScope;
  private static Logger logger = SystemLogger.getLogger();

  /**
   * Shared by all instances; filled and then sealed once in the static initializer.
   */
  static private ScriptableObject GLOBALS;
  /**
   * A second, unsealed set of standard objects, used only as the scope for serializeScript.
   */
  static private ScriptableObject UNSEALED_GLOBALS;

  static {
    // The false argument leaves GLOBALS unsealed at first, so Node and DOMException can still be
    // added before sealObject locks it.
    Context ctx = Context.enter();
    GLOBALS = ctx.initStandardObjects(null, false);
    // install Dom classes
    GLOBALS.put("Node", GLOBALS, Context.toObject(new NodeProxy(), GLOBALS));
    GLOBALS.put("DOMException", GLOBALS, Context.toObject(new DOMException(0), GLOBALS));
    // Seal the object now that the standard and a few custom classes are installed
    GLOBALS.sealObject();
    // Construct seperate unsealed objects 
    UNSEALED_GLOBALS = ctx.initStandardObjects(null, false);

    Context.exit();
  }

  /**
   * Evaluates name as an expression and appends the ids of the resulting object to al, creating al
   * only when an id is found, so it can return null. Non-Scriptable results are logged and
   * skipped. A CatchEvent, such as from an undeclared name, is dropped silently; other throwables
   * are logged.
   */
  private ArrayList addPropertyNames (ArrayList al, String name, String[] exclusions, boolean addName) {
    try {
      Object val = evalAsObject (name);
      
      if (val != null) {
        if (!(val instanceof Scriptable)) {
          logger.log(96, 50216, name + ":" + val.getClass().getName());
        } else {
          Scriptable valS = (Scriptable)val;
          if (isValueDefined(valS)) {
            Object[] names = valS.getIds();
            if (names.length > 0) {
              if (al == null) al = new ArrayList();
              
                // add name.*
              for (int j = 0; j < names.length; j++) {
                String qName = names[j].toString();
                // Ids starting with "_" and the listed exclusions are dropped. For example, ids
                // {"x", "_tmp", "session"} add only "x", or "name.x" when addName is set.
                boolean add = !qName.startsWith("_");
                for (int i = 0; add && i < exclusions.length; i++) {
                  if (exclusions[i].equals(names[j])) {
                    add = false;
                  }
                }
                if (add) {
                  al.add((addName ? name + "." + qName: qName));
                }
              }
            }
          }
        }
      }
    } catch (CatchEvent ce) {
    } catch (Throwable t) {
      logger.log(1, 50215, t);
    }
    return al;
  }

  /**
   * With a null name, collects qualified names such as "dialog.x" from all five scope objects.
   * Otherwise it collects the unqualified property names of the evaluated expression. It returns
   * null, not an empty array, when nothing is found.
   */
  final String[] getPropertyNames(String name) {
    String[] exclusions = new String[] {SCOPE_SESSION, SCOPE_APPLICATION, SCOPE_DOCUMENT, SCOPE_DIALOG, SCOPE_ANONYMOUS};
    ArrayList al = null;
    String[] ret = null;

    if (name == null) {
      for (int i = 0; i < exclusions.length; i++) {
        al = addPropertyNames(al, exclusions[i], exclusions, true);
      }
    } else {
      al = addPropertyNames(null, name, exclusions, false);
    }

    // collect results
    if (al != null && al.size() > 0) {
      ret = (String[]) al.toArray(new String[al.size()]);
    }

    // log
    if (SystemLogger.isEnabled(128)) {
      // The log line is only built when logging level 128 is enabled, since joining the results
      // has a cost.
      StringBuffer log = new StringBuffer("expr=");
      log.append(name).append(" result=");
      if (ret != null) {
        for (int i = 0; i < ret.length; i++) {
          if (i > 0) log.append(",");
          log.append(ret[i]);
        }
      } else {
        log.append("null");
      }
      logger.log(128, 50215, log.toString());
    }

    return ret;

  }
}
