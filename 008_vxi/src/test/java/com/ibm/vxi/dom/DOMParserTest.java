/*
 * Parses one document holding an XML declaration, a processing instruction, a CDATA section and an
 * empty element. It then checks the processing-instruction target, the root tag, lookup by tag
 * name, an attribute, and the parent and sibling links.
 */
package com.ibm.vxi.dom;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class DOMParserTest {

    @Test
    public void parsesADataDocument() throws Exception {
        String xml = "<?xml version=\"1.0\"?>\n<?access-control allow=\"*\"?>\n"
            + "<quote><ticker symbol=\"IBM\">International<![CDATA[ & ]]>co</ticker><ticker symbol=\"X\"/></quote>";
        Document doc = new DOMParser().parse(new ByteArrayInputStream(xml.getBytes()));
        // Item 0 is expected to be the access-control instruction, so the XML declaration must not
        // appear as a child node.
        ProcessingInstruction pi = (ProcessingInstruction) doc.getChildNodes().item(0);
        assertEquals("access-control", pi.getTarget());
        Element root = doc.getDocumentElement();
        assertEquals("quote", root.getTagName());
        NodeList tickers = doc.getElementsByTagName("ticker");
        assertEquals(2, tickers.getLength());
        Element t = (Element) tickers.item(0);
        assertEquals("IBM", t.getAttribute("symbol"));
        assertEquals(root, t.getParentNode());
        assertEquals(tickers.item(1), t.getNextSibling());
        // The ticker's content starts with plain text before the CDATA section, so its first child
        // must be a text node.
        assertEquals(Node.TEXT_NODE, t.getFirstChild().getNodeType());
    }
}
