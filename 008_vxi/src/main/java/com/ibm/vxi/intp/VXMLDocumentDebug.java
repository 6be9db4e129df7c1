package com.ibm.vxi.intp;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Locator;

/**
 * The source positions of the elements of a parsed document: line and column of the
 * start tag of each element node, indexed by the node's uid; and the source read.
 */
final class VXMLDocumentDebug
{
    private int[] lines = new int[64];
    private int[] columns = new int[64];
    private int count = 0;
    private final ByteArrayOutputStream source = new ByteArrayOutputStream();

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

    /**
     * Returns a stream reading the given one that keeps what it reads as the source.
     */
    InputStream record(InputStream in)
    {
        return new FilterInputStream(in) {
            public int read() throws IOException
            {
                int b = super.read();
                if (b >= 0) source.write(b);
                return b;
            }

            public int read(byte[] b, int off, int len) throws IOException
            {
                int n = super.read(b, off, len);
                if (n > 0) source.write(b, off, n);
                return n;
            }
        };
    }

    byte[] getSource()
    {
        return source.toByteArray();
    }

    /**
     * The positions of the elements, where a breakpoint may stop.
     */
    com.ibm.vxi.vxmlev.Locator[] getBreakpoints()
    {
        com.ibm.vxi.vxmlev.Locator[] locators = new com.ibm.vxi.vxmlev.Locator[count];
        for (int i = 0; i < count; i++) {
            final int line = lines[i];
            final int column = columns[i];
            locators[i] = new com.ibm.vxi.vxmlev.Locator() {
                public int getLine() { return line; }
                public int getColumn() { return column; }
            };
        }
        return locators;
    }
}
