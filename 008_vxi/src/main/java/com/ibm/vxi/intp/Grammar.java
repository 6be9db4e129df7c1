package com.ibm.vxi.intp;

/**
 * Implemented by the elements that carry grammars (&lt;grammar&gt;, &lt;choice&gt;,
 * &lt;option&gt;): the enclosing scope adds and removes them as it is entered and left.
 */
interface Grammar
{
    public void addScopedGrammars(IContext ctx, Node scope) throws CatchEvent;

    public void removeScopedGrammars(IContext ctx) throws CatchEvent;
}
