/*
 * Provides the shared exec for elements whose children mix text with executable nodes. Consecutive
 * text-like children are gathered into one buffer and queued as a single trimmed prompt just
 * before the next executable child runs, and any text left over is flushed at the end. Execution
 * stops at the first child that returns a non-null value, and that value is what exec returns.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

/*************************************************************************
 * class ContentExec -- container for elements whose content can be executed
 * by the interpreter.
 * 
 * Text content is collected and queued as prompts; other child nodes are
 * executed in order until one of them returns a non-null result.
 * 
 * ContentExec is not a concrete Exec Node type, and so is not itself an
 * Executable element.
 * 
 *  
 *************************************************************************/

abstract class ContentExec extends Node {
    static final long serialVersionUID = 5200L;

    protected ContentExec(short t, short f) {
        super(t, f);
    }

    protected Object exec(IContext sc) throws CatchEvent {

        Logger logger = SystemLogger.getLogger();
        Object rv = null;
        StringBuffer queue = new StringBuffer();
        Node node = null;

        if (SystemLogger.isEnabled(32)) {
            logger.log(32, 50503, this.toStringTag());
        }

        this.breakBefore(sc);

        if (c != null) {
            for (int i = 0; i < c.length; i++) {
                
                node = c[i];

                switch (node.type) {
                // Children of type 41 are executed, but their result is appended to the text
                // buffer as a string rather than queued on its own.
                case VALUE:
                    queue.append(node.exec(sc));
                    break;

                // Children of type 99 are appended through their own string form without being
                // executed.
                case CDATA:
                    queue.append(node);
                    break;

                default:
                    int qLen = queue.length();

                    // Flushing the buffered text before running the next child keeps the queued
                    // prompts in document order.
                    if (qLen > 0) {
                        sc.queuePrompt(this, Eprompt.trim(queue));
                        queue.delete(0, qLen);
                    }

                    rv = c[i].exec(sc);

                    if (rv != null) {
                        // Setting i to c.length ends the loop after this iteration, so later
                        // children are skipped, but buffered text is still flushed below.
                        i = c.length;
                    }
                    break;
                }
            }
        }

        if (queue.length() > 0) {
            sc.queuePrompt(this, Eprompt.trim(queue));
        }

        if (SystemLogger.isEnabled(64)) {
            logger.log(64, 50503);
        }

        return rv;
    }
}
