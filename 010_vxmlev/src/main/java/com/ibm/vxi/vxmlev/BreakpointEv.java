package com.ibm.vxi.vxmlev;

import java.util.EventObject;

/**
 * <code>BreakpointEv</code> is given to
 * <code>BrowserEventListener.breakpoint</code> when the browser stops at a
 * breakpoint. It tells where the browser stopped, and lets the listener
 * look at the variables while the browser waits. The browser gives a
 * subclass that evaluates in the scope it stopped in.
 *
 */
public abstract class BreakpointEv extends EventObject {

  /** the URI of the document */
  private String uri;
  /** the execution stack, innermost last */
  private ExecutionLocator[] stack;

  /**
   * Construct a BreakpointEv.
   * @param source the browser's event support.
   * @param uri the URI of the document stopped in.
   * @param stack the execution stack, innermost last.
   */
  protected BreakpointEv(Object source, String uri, ExecutionLocator[] stack) {
    super(source);
    this.uri = uri;
    this.stack = stack;
  }

  /**
   * Get the URI of the document stopped in.
   * @return the URI.
   */
  public String getDocumentURI() {
    return uri;
  }

  /**
   * Get the execution stack.
   * @return the locations of the stack, innermost last, or null.
   */
  public ExecutionLocator[] getExecutionStack() {
    return stack;
  }

  /**
   * Get the names of the properties of an object in the current scope.
   * @param expr the expression naming the object.
   * @return the property names, or null.
   */
  public abstract String[] getPropertyNames(String expr);

  /**
   * Evaluate an expression in the current scope.
   * @param expr the expression.
   * @return the result as a string.
   */
  public abstract String eval(String expr);
}
