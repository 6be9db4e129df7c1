package com.ibm.vxi.intp;

import com.ibm.vxi.utils.DTDInputStream;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.Locator2;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Parses a VoiceXML document into a <code>VXMLDocument</code>: one <code>Node</code> per
 * element, made by the <code>NodeMap</code> of the document's version, given its attributes
 * through <code>setAttributes</code> and checked by <code>validate</code> once its children
 * are added; character data becomes <code>TcharData</code> children. Element nodes are
 * numbered in document order from 0 (the views of the FIA are indexed by these numbers) and
 * the document records their count. With the <code>dtdvalidate</code> feature the document
 * is validated against the VoiceXML DTD of its version.
 */
public final class VXMLParser
{
    /** XML parser used */
    public static final String VENDOR = "org.apache.xerces.parsers.SAXParser";

    /** XML validation against the VoiceXML DTDs */
    private static boolean validate = false;

    /** sequence giving each parsed document its own id */
    private static int docCount = 0;

    private XMLReader xmlR;
    private Handlers xmlH;
    private Logger l;
    private boolean validating;

    /**
     * Creates a parser with the validation setting in force.
     */
    VXMLParser() throws VXMLParserException
    {
        try {
            l = SystemLogger.getLogger();
            xmlR = XMLReaderFactory.createXMLReader(VENDOR);
            xmlH = new Handlers();
            xmlR.setContentHandler(xmlH);
            xmlR.setErrorHandler(xmlH);
            xmlR.setEntityResolver(xmlH);
            validating = validate;
            xmlR.setFeature("http://xml.org/sax/features/validation", validating);
            xmlR.setFeature("http://apache.org/xml/features/validation/schema", false);
            xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", validating);
            // the DTD is always read: it supplies attribute defaults the nodes rely on
            xmlR.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", true);
        } catch (SAXException se) {
            throw new VXMLParserException("failed to create XML parser:" + se.getMessage(), se);
        }
    }

    /**
     * Sets whether parsers validate documents against the VoiceXML DTD.
     */
    static void setValidate(boolean v)
    {
        validate = v;
    }

    static boolean getValidate()
    {
        return validate;
    }

    public String toString()
    {
        return "[VXMLParser (xml parser = " + VENDOR + ")(validate = " + validating + ")]";
    }

    /**
     * Parses a VoiceXML document.
     *
     * @param in the document
     * @param dispatcher receives the line/column map of the document in debug mode, or null
     * @return the document tree
     * @throws VXMLParserException if the document is not well-formed, not valid, or holds
     *     an element or attribute the interpreter does not accept
     */
    VXMLDocument parse(InputStream in, VXIEventDispatcher dispatcher) throws VXMLParserException
    {
        VXMLDocument doc = new VXMLDocument();
        synchronized (VXMLParser.class) {
            doc.uid = ++docCount;
        }
        VXMLDocumentDebug dd = new VXMLDocumentDebug();
        xmlH.reset(doc, dd);
        try {
            xmlR.parse(new InputSource(new DTDInputStream(dispatcher != null && dispatcher.isDebugOn() ? dd.record(in) : in)));
        } catch (SAXException se) {
            l.log(1, "VXMLParser::parse:" + se.getMessage());
            throw new VXMLParserException("XML Document error:" + se.getMessage(), se);
        } catch (IOException ioe) {
            l.log(1, "VXMLParser::parse:XML stream error:" + ioe.getMessage());
            throw new VXMLParserException("XML stream error:" + ioe.getMessage(), ioe);
        } catch (RuntimeException re) {
            l.log(1, "VXMLParser::parse:" + re, re);
            throw new VXMLParserException("XML Document error:" + re, re);
        } finally {
            xmlH.reset(null, null);
        }
        if (doc.c == null || doc.c[0].type != NodeType.VXML) {
            throw new VXMLParserException("XML Document error:root element must be <vxml>");
        }
        doc.ec = dd.getElementCount();
        if (dispatcher != null && dispatcher.isDebugOn()) {
            dispatcher.saveDocumentDebug(doc, dd);
        }
        return doc;
    }

    /**
     * Strips whitespace from both ends of a text but keeps one character of it at each
     * end, so adjacent text and elements of a prompt stay apart.
     */
    private static String trimBut1(String v)
    {
        int start = 0;
        int end = v.length();
        while (start < end && v.charAt(start) <= ' ') start++;
        while (start < end && v.charAt(end - 1) <= ' ') end--;
        if (start == end) return null;
        start = (start > 0 ? start - 1 : start);
        end = (end < v.length() ? end + 1 : end);
        return v.substring(start, end);
    }

    /**
     * The SAX callbacks building the tree.
     */
    private final class Handlers implements ContentHandler, ErrorHandler, EntityResolver
    {
        private VXMLDocument doc;
        private VXMLDocumentDebug dd;
        private NodeMap map;
        private Node curr;
        private Locator locator;
        private int skipDepth;
        private final StringBuffer text = new StringBuffer();

        void reset(VXMLDocument doc, VXMLDocumentDebug dd)
        {
            this.doc = doc;
            this.dd = dd;
            this.curr = doc;
            this.map = null;
            this.skipDepth = 0;
            this.text.setLength(0);
        }

        public void setDocumentLocator(Locator locator)
        {
            this.locator = locator;
        }

        public void startDocument() throws SAXException
        {
        }

        public void endDocument() throws SAXException
        {
            if (locator instanceof Locator2) {
                doc.setEncoding(((Locator2) locator).getEncoding());
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes attrs)
            throws SAXException
        {
            if (skipDepth > 0) {
                skipDepth++;
                return;
            }
            flushText();
            String name = (localName != null && localName.length() > 0) ? localName : qName;
            if (map == null) {
                if (!NodeMap.$vxml.equals(name)) {
                    throw new SAXParseException("root element must be <vxml>", locator);
                }
                map = NodeMap.getMap(attrs.getValue("version"));
                if (map == null) {
                    throw new SAXParseException("unsupported vxml version:"
                                                + attrs.getValue("version"), locator);
                }
            }
            if (!map.containsKey(name)) {
                // foreign markup (e.g. RDF inside <metadata>) is ignored
                if (curr.type == NodeType.METADATA || isForeign(uri)) {
                    skipDepth = 1;
                    return;
                }
                throw new SAXParseException("unknown element <" + name + ">", locator);
            }
            Node node = map.makeNode(name);
            node.uid = dd.add(locator);
            // attached first: some nodes read inherited attributes from their parent
            curr.addChild(node);
            try {
                node.setAttributes(attrs);
            } catch (IllegalArgumentException e) {
                throw new SAXParseException("attribute error in <" + name + ">:" + e.getMessage(),
                                            locator, e);
            }
            curr = node;
        }

        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (skipDepth > 0) {
                skipDepth--;
                return;
            }
            flushText();
            try {
                curr.validate();
            } catch (IllegalStateException e) {
                String name = (localName != null && localName.length() > 0) ? localName : qName;
                throw new SAXParseException("invalid <" + name + ">:" + e.getMessage(), locator, e);
            }
            curr = curr.p;
        }

        public void characters(char[] ch, int start, int length) throws SAXException
        {
            if (skipDepth == 0) {
                text.append(ch, start, length);
            }
        }

        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
        {
        }

        public void processingInstruction(String target, String data) throws SAXException
        {
        }

        public void startPrefixMapping(String prefix, String uri) throws SAXException
        {
        }

        public void endPrefixMapping(String prefix) throws SAXException
        {
        }

        public void skippedEntity(String name) throws SAXException
        {
        }

        /**
         * Adds the pending character data as a TcharData child of the current node (joined to
         * a preceding one); whitespace only is dropped, but kept as one space after an
         * element inside a prompt.
         */
        private void flushText()
        {
            if (text.length() == 0) return;
            String s = trimBut1(text.toString());
            text.setLength(0);
            if (s == null && curr.c != null
                && (curr.type == NodeType.PROMPT || (curr.clas & NodeType.TTS_ITEM) != 0)) {
                s = " "; // keeps apart the elements of a prompt, e.g. two <value>s
            }
            if (s == null || curr == doc) return;
            Node last = (curr.c != null) ? curr.c[curr.c.length - 1] : null;
            if (last != null && last.type == NodeType.CDATA) {
                ((TcharData) last).append(s.toCharArray(), 0, s.length());
            } else {
                curr.addChild(new TcharData(s));
            }
        }

        private boolean isForeign(String uri)
        {
            return uri != null && uri.length() > 0 && !uri.startsWith("http://www.w3.org/2001/");
        }

        public void warning(SAXParseException e) throws SAXException
        {
            l.log(2, "VXMLParser::warning:" + getDetailMsg(e));
        }

        public void error(SAXParseException e) throws SAXException
        {
            throw new SAXException(getDetailMsg(e), e);
        }

        public void fatalError(SAXParseException e) throws SAXException
        {
            throw new SAXException(getDetailMsg(e), e);
        }

        /**
         * Supplies the VoiceXML DTDs named by <code>DTDInputStream</code> (or by the W3C system
         * ids) from the class path; other external entities are not loaded.
         */
        public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException, IOException
        {
            String name = null;
            if (systemId != null) {
                if (systemId.endsWith(DTDInputStream.DTDNAME_20)) {
                    name = DTDInputStream.DTDNAME_20;
                } else if (systemId.endsWith(DTDInputStream.DTDNAME_21)
                           || systemId.endsWith("voicexml21/vxml.dtd")) {
                    name = DTDInputStream.DTDNAME_21;
                } else if (systemId.endsWith("vxml.dtd")) {
                    name = DTDInputStream.DTDNAME_20;
                }
            }
            InputStream dtd = null;
            if (name != null) {
                // the attribute defaults of this package first (the first declaration of an
                // attribute binds), then the element declarations of the utils DTD
                InputStream defaults = VXMLParser.class.getResourceAsStream(name);
                dtd = DTDInputStream.class.getResourceAsStream(name);
                if (defaults != null) {
                    dtd = dtd == null ? defaults : new java.io.SequenceInputStream(defaults, dtd);
                }
            }
            if (dtd == null) {
                if (validating) {
                    throw new SAXException("DTD not available:" + systemId);
                }
                return new InputSource(new java.io.ByteArrayInputStream(new byte[0]));
            }
            InputSource src = new InputSource(dtd);
            src.setSystemId(systemId);
            return src;
        }

        private String getDetailMsg(SAXParseException ex)
        {
            StringBuffer msg = new StringBuffer(32);
            msg.append("Line ").append(ex.getLineNumber());
            msg.append(", Column ").append(ex.getColumnNumber());
            msg.append(": ").append(ex.getMessage());
            return msg.toString();
        }
    }
}
