package com.ibm.vxi.intp;

import java.util.HashMap;

/**
 * Creates the view of a node: a <code>Vscope</code> for the nodes that open a variable
 * scope (dialogs, &lt;block&gt;, &lt;filled&gt;), a plain item view otherwise.
 */
final class ViewFactory
{
    /**
     * Element names indexed by node type - 1 (see <code>NodeType</code>).
     */
    static final String[] names = {
        "assign", "audio", "block", "catch", "choice", "clear", "disconnect", "else",
        "elseif", "enumerate", "error", "exit", "field", "filled", "form", "goto",
        "grammar", "help", "if", "initial", "link", "log", "menu", "meta", "metadata",
        "noinput", "nomatch", "object", "option", "param", "prompt", "property", "record",
        "reprompt", "return", "script", "subdialog", "submit", "throw", "transfer", "value",
        "var", "vxml", "break", "emphasis", "mark", "phoneme", "prosody", "say-as", "voice",
        "paragraph", "sentence", "sub", "ruleref", "token", "tag", "one-of", "item", "rule",
        "example", "lexicon", "foreach", "data"
    };

    private ViewFactory() {}

    static View make(Node node) throws Exception
    {
        if ((node.clas & NodeType.DIALOG_ITEM) == NodeType.DIALOG_ITEM
            || node.type == NodeType.BLOCK || node.type == NodeType.FILLED) {
            return new Vscope();
        }
        return new ItemView();
    }

    /**
     * The view of a form item that has no scope of its own.
     */
    static final class ItemView implements View
    {
        private String itemName = null;
        private boolean filled = false;
        private HashMap counters = new HashMap();

        public int getType() { return View.ITEM; }

        public String getItemName() { return itemName; }

        public void setItemName(String name) { itemName = name; }

        public void setFilled() { filled = true; }

        public boolean filled() { return filled; }

        public void clear()
        {
            filled = false;
            counters.clear();
        }

        public HashMap getCounters() { return counters; }

        public void setEnqueuePrompts(boolean enqueue) {}

        public HashMap getInputItems() { return new HashMap(0); }
    }
}
