package com.ibm.vxi.intp;

import org.xml.sax.Locator;

/**
 * The source positions of the elements of a parsed document: line and column of the
 * start tag of each element node, indexed by the node's uid.
 */
final class VXMLDocumentDebug
{
    private int[] lines = new int[64];
    private int[] columns = new int[64];
    private int count = 0;

    /**
     * Records the position of the next element and returns its uid.
     */
    int add(Locator locator)
    {
        if (count == lines.length) {
            int[] l = new int[count * 2];
            int[] c = new int[count * 2];
            System.arraycopy(lines, 0, l, 0, count);
            System.arraycopy(columns, 0, c, 0, count);
            lines = l;
            columns = c;
        }
        lines[count] = locator != null ? locator.getLineNumber() : -1;
        columns[count] = locator != null ? locator.getColumnNumber() : -1;
        return count++;
    }

    int getElementCount()
    {
        return count;
    }

    int getLine(int uid)
    {
        return (uid >= 0 && uid < count) ? lines[uid] : -1;
    }

    int getColumn(int uid)
    {
        return (uid >= 0 && uid < count) ? columns[uid] : -1;
    }
}
