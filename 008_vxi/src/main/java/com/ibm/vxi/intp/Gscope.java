package com.ibm.vxi.intp;

/**
 * Implemented by the elements that hold grammars or catch scopes: the FIA enters and exits
 * them at document (2000), dialog (2001) and item (2002) scope.
 */
interface Gscope
{
    public void enterScope(IContext ctx, short scope) throws CatchEvent;

    public void exitScope(IContext ctx, short scope) throws CatchEvent;
}
