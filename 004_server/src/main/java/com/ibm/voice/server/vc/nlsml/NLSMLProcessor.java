/*
 * Parses NLSML recognition results from a stream with a Xerces SAX reader and turns each
 * interpretation element into an NLSMLInterpretation, which process returns as an array. The inner
 * data handler receives the SAX events and tracks the current interpretation and input. It
 * rebuilds the contents of each instance element as a brace-and-bracket string from a tree of
 * NLSMLVector and NLSMLPair objects kept on two stacks. The error handler turns every parser
 * error, fatal error and warning into a SAXException, so any of them aborts the parse. All parse
 * state lives in the processor and its handlers and is reset at the start of each document, so
 * calls to process on one instance must not overlap.
 */
package com.ibm.voice.server.vc.nlsml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class NLSMLProcessor {

    /**
     * Default format: string values in the semantic output are wrapped in double quotes.
     */
    private static final int FORMAT_NLSML            = 1;

    /**
     * Selected when the result element's x-model is builtin:x-ibm-si-quoted; string values are
     * then emitted as they are, without added quotes.
     */
    private static final int FORMAT_IBM_QOUTED_NLSML = 2;


    /**
     * Builds one reusable reader wired to the data and error handlers, with DTD and schema
     * validation taken from the two static flags. A SAXException from any step, such as the named
     * parser class not being loadable, is rethrown as NLSMLException.
     */
    public NLSMLProcessor() throws NLSMLException {

        try {

            nlsmlInterpretations = new ArrayList();

            nlsmlReader = XMLReaderFactory.createXMLReader(VENDOR);

            nlsmlDataHandler = new NLSMLDatahandler(this);

            nlsmlErrorHandler = new NLSMLErrorhandler(this);

            nlsmlReader.setContentHandler(nlsmlDataHandler);

            nlsmlReader.setErrorHandler(nlsmlErrorHandler);

            nlsmlReader.setFeature("http://xml.org/sax/features/validation",
                                   isValidatingDTD);
            nlsmlReader.setFeature("http://apache.org/xml/features/validation/schema",
                                   isValidatingSchema);

            // Do not resolve external entities in incoming documents
            nlsmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            nlsmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Starts in plain NLSML; each parsed result element sets this again.
            nlsmlFormat = FORMAT_NLSML;
        }
        catch(SAXException se) {
            throw new NLSMLException("SAX Parser initialization error during NLSMLProcessor construction:", se);
        }

    }

    /**
     * Parses the whole stream synchronously, and the data handler fills nlsmlInterpretations
     * during the parse. Once parse returns, the list holds this document's interpretations in
     * their insertion order. I/O and SAX failures, including exceptions raised inside the
     * handlers, become NLSMLException, and no array is returned.
     */
    public NLSMLInterpretation[] process(InputStream nlsml)
        throws NLSMLException {

        try {

            InputSource nlsmlInput = new InputSource(nlsml);

            nlsmlReader.parse(nlsmlInput);
        }
        catch (IOException ioe) {
            throw new NLSMLException("NLSML stream error:", ioe);
        }
        catch (SAXException se) {
            throw new NLSMLException("NLSML parse error:", se);
        }

        // The list is copied into a fresh array on each call, while the list itself is reused and
        // cleared by the next document.
        int size = nlsmlInterpretations.size();

        NLSMLInterpretation []outputObj =
            (NLSMLInterpretation[])nlsmlInterpretations.toArray(new NLSMLInterpretation[size]);

        return outputObj;
    }

    /**
     * Elements inside an instance become NLSMLPair entries. The top of vectorStack is the vector
     * that receives the next child, and the top of pairStack is the element that receives text.
     * The root semantic vector stays at the bottom of vectorStack, and pairStack is empty at
     * instance level.
     */
    private static final class NLSMLDatahandler extends DefaultHandler {

        final NLSMLProcessor processor;

        /**
         * Puts the empty root vector semantic at the bottom of vectorStack; reset later restores
         * exactly this layout.
         */
        public NLSMLDatahandler(NLSMLProcessor processor) throws SAXException {

            this.processor = processor;

            currentIntp = null;

            currentInput = null;

            grammar = null;

            insideModel = false;

            insideInstance = false;

            semantic    = null;

            vectorStack = null;

            pairStack   = null;

            try {

                semantic    = new NLSMLVector(this);

                vectorStack = new Stack();

                vectorStack.push(semantic);

                pairStack   = new Stack();
            }
            catch(Exception e) {
                throw new SAXException("NLSMLDatahandler construction error", e);
            }
            catch(Throwable t) {
                throw new SAXException("NLSMLDatahandler construction error", (Exception) t);
            }
        }

        /**
         * Runs at the start of each parse, so interpretations from a previous call are discarded
         * here. grammar starts empty until a result element replaces it, with null when that
         * element lacks a grammar attribute.
         */
        public void startDocument() throws SAXException {
            try {
                processor.nlsmlInterpretations.clear();
                reset();
                grammar = "";
            }
            catch(Exception e) {
                throw new SAXException("NLSMLDatahandler::startDocument():", e);
            }
            catch(Throwable t) {
                throw new SAXException("NLSMLDatahandler::startDocument():", (Exception) t);
            }
        }

        public void endDocument() throws SAXException {
        }

        /**
         * Text gathered since the last tag is handled first, so it is attributed to the element
         * that was open before this one. Every start tag nested in a model element is skipped
         * until the model closes.
         */
        public void startElement(String namespaceURI,
                                 String localName,
                                 String qName,
                                 Attributes atts) throws SAXException {

            flushText();

            if(insideModel)
                return;

            // A namespace-aware reader supplies the local name; otherwise it can be empty and the
            // qualified name is used instead.
            String eName = localName;

            if(eName.equals(""))
                eName = qName;

            try {

                // The NLSML element names are tested before the insideInstance branch, so only
                // other element names inside an instance become semantic pairs.
                if("result".equals(eName))
                    process_result_attrb(atts); // Confirm the nlsml format

                else if("model".equals(eName))
                    insideModel = true;

                else if("interpretation".equals(eName))
                    process_interpret_attrb(atts); // Get grammar and confidence

                else if("input".equals(eName))
                    process_input_attrb(atts); // Get confidence, timestamp and input mode

                else if("noinput".equals(eName) && currentInput != null)
                    currentInput.setNoinput(true);

                else if("nomatch".equals(eName) && currentInput != null)
                    currentInput.setNomatch(true);

                else if("instance".equals(eName))
                    insideInstance = true;

                else if(insideInstance) {

                    // The new pair joins the vector of the innermost open element, and addPair
                    // pushes the pair and its content vector for endElement to pop. For example,
                    // <instance><city>Boston</city></instance> leaves semantic holding one pair,
                    // city, whose content is the single string Boston.
                    NLSMLVector preVector = (NLSMLVector)vectorStack.peek();

                    NLSMLPair newPair = new NLSMLPair(eName);

                    preVector.addPair(newPair);
                }
            }
            catch(Exception e) {
                throw new SAXException("NLSMLDatahandler::startDocument():", e);
            }
            catch(Throwable t) {
                throw new SAXException("NLSMLDatahandler::startDocument():", (Exception) t);
            }
        }

        public void endElement(String namespaceURI,
                               String localName,
                               String qName) throws SAXException {

            // Text is flushed before the closing tag changes any state, so text in the instance is
            // stored before insideInstance is cleared.
            flushText();

            String eName = localName;

            if(eName.equals(""))
                eName = qName;

            try {

                if("model".equals(eName))
                    insideModel = false;

                if("instance".equals(eName)) {

                    insideInstance = false;

                    // Serialises the whole tree built for this instance. The city example yields
                    // {city:"Boston"} in plain NLSML, or {city:Boston} in the quoted format.
                    currentIntp.setSemantic(semantic.toString());
                }
                else if(insideInstance) {

                    // Closing a nested element pops its pair and content vector, so the parent
                    // element becomes the target again.
                    vectorStack.pop();

                    pairStack.pop();
                }

                if("input".equals(eName))
                    currentInput = null;

                // Each interpretation gets its own semantic tree: after the interpretation has
                // taken its semantic string, reset empties the root vector and the stacks.
                if("interpretation".equals(eName)) {

                    currentIntp = null;

                    reset();
                }
            }
            catch(Exception e) {
                throw new SAXException("NLSMLDatahandler::startDocument():", e);
            }
            catch(Throwable t) {
                throw new SAXException("NLSMLDatahandler::startDocument():", (Exception) t);
            }
        }

        /**
         * May be called several times for one run of text; the chunks are only joined here and are
         * processed at the next tag by flushText.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {

            textBuffer.append(ch, start, length);
        }

        /**
         * Called at every start and end tag. The trimmed text is kept only if it has at least one
         * letter, digit, '*', '#' or '"'; for example, " - " is dropped while "#" is kept. Kept
         * text goes to the open input, to the semantic tree, or to both when both are open.
         */
        private void flushText() throws SAXException {

            boolean hasContent = false;

            String content = textBuffer.toString();

            // The buffer is cleared before the checks, so dropped text is not carried into the
            // next flush.
            textBuffer.setLength(0);

            content = content.trim();

            char c = '\0';

            for(int i = 0; i < content.length(); i++) {

                c = content.charAt(i);

                if(Character.isLetterOrDigit(c) ||
                   c == '*' || c == '#' || c == '"') {
                    hasContent = true;
                    break;
                }
            }

            if(!hasContent)  // Trash the white spaces between instance elements
                return;

            try {

                if (currentInput != null)
                    process_input_content(content);

                if(insideInstance)
                    process_semantic_content(content);
            }
            catch(Exception e) {
                throw new SAXException("NLSMLDatahandler::startDocument():", e);
            }
            catch(Throwable t) {
                throw new SAXException("NLSMLDatahandler::startDocument():", (Exception) t);
            }
        }

        /**
         * Chunks of input text split by a child element such as noinput are joined with one space:
         * "one" then "two" gives "one two".
         */
        private void process_input_content(String content) {

            String existedContent = currentInput.getContent();

            if(existedContent != null && !"".equals(existedContent))
                currentInput.setContent(existedContent + ' ' + content);
            else
                currentInput.setContent(content);
        }

        /**
         * Text goes to the innermost open pair, or to the root vector when no pair is open, and is
         * appended to any string already there with no separator. Each vector therefore holds
         * either one String or only pairs. Text after a child fails the String cast, and a child
         * after text is rejected by addPair; either exception ends the parse.
         */
        private void process_semantic_content(String text_content) {

            NLSMLVector existedContent = null;

            NLSMLPair currPair = null;

            if(pairStack.empty())
                existedContent = semantic;
            else {
                currPair = (NLSMLPair)pairStack.peek();

                existedContent = currPair.getContent();
            }

            String existedString = "";

            if(existedContent.size() > 0)
                existedString = (String)existedContent.get(0);

            if(currPair != null)
                currPair.setContent(existedString + text_content);
            else {
                semantic.clear();

                semantic.add(existedString + text_content);
            }
        }

        /**
         * A missing grammar attribute sets grammar to null. Any x-model other than
         * builtin:x-ibm-si-quoted, or none at all, selects plain NLSML; the choice stays on the
         * processor and controls quoting in dump_single_element.
         */
        private void process_result_attrb(Attributes atts) {

            String xmodel     = atts.getValue("x-model");

            grammar           = atts.getValue("grammar");

            if(xmodel != null) {
                if(xmodel.equals("builtin:x-ibm-si-quoted"))
                    processor.nlsmlFormat = FORMAT_IBM_QOUTED_NLSML;
                else
                    processor.nlsmlFormat = FORMAT_NLSML;
            }
            else
                processor.nlsmlFormat = FORMAT_NLSML;
        }

        /**
         * A new interpretation takes the result's grammar unless it has its own. It is inserted
         * before the first existing entry whose lessThan(currentIntp) is true, or appended when
         * none is, so it lands after every entry for which lessThan was false.
         */
        private void process_interpret_attrb(Attributes atts) {

            int position, i;

            currentIntp = new NLSMLInterpretation();

            currentIntp.setGrammar(grammar);

            String next_attrb = atts.getValue("grammar");

            if(next_attrb != null)
                currentIntp.setGrammar(next_attrb);

            next_attrb = atts.getValue("confidence");
            if(next_attrb != null) {
                // The confidence must be a whole number: "85" parses, while "0.85" throws
                // NumberFormatException and ends the parse.
                Integer confd = new Integer(next_attrb);
                currentIntp.setConfidence(confd);
            }

            position = processor.nlsmlInterpretations.size();

            for(i = 0; i < position; i++) {
                if(((NLSMLInterpretation)processor.nlsmlInterpretations.get(i)).lessThan(currentIntp)) {
                    position = i;
                    break;
                }
            }
            processor.nlsmlInterpretations.add(position, currentIntp);
        }

        /**
         * Must run inside an open interpretation, because the input is attached to currentIntp. An
         * input outside one meets a null currentIntp, and the resulting exception ends the parse.
         */
        private void process_input_attrb(Attributes atts) {

            String next_attrb = null;

            currentInput = new NLSMLInput();

            next_attrb = atts.getValue("confidence");
            if(next_attrb != null) {
                Float confd = new Float(next_attrb);
                // Scaled down by 100, so "85" is stored as 0.85.
                currentInput.setConfidence(confd/100);
            }

            next_attrb = atts.getValue("timestamp-start");
            if(next_attrb != null)
                currentInput.setTimestampStart(next_attrb);

            next_attrb = atts.getValue("timestamp-end");
            if(next_attrb != null)
                currentInput.setTimestampEnd(next_attrb);

            next_attrb = atts.getValue("mode");
            // Only a mode of dtmf, in any letter case, changes the mode, setting it to 2; other
            // values leave the input's default.
            if(next_attrb != null) {
                if(next_attrb.equalsIgnoreCase("dtmf"))
                    currentInput.setMode(2);
            }

            currentIntp.setInput(currentInput);
        }

        /**
         * Returns the handler to its between-interpretations state: no current interpretation or
         * input, the empty root vector alone on vectorStack, no open pairs and no pending text.
         * nlsmlInterpretations and grammar are kept, so later interpretations in the same result
         * still use them.
         */
        private void reset() {

            currentIntp = null;

            currentInput = null;

            insideModel = false;

            insideInstance = false;

            semantic.clear();

            vectorStack.clear();

            vectorStack.push(semantic);

            pairStack.clear();

            textBuffer.setLength(0);
        }

        /**
         * One element inside an instance: its name plus a content vector holding either its text
         * or its child pairs.
         */
        private class NLSMLPair {

            public NLSMLPair(String key) throws Exception {

                // Reached only when both the local and the qualified names are empty.
                if(key.equals(""))
                    throw new Exception("NLSMLPair does not allow empty string to be the key: null element in NLSML encounted.");

                elementName = key;

                content = new NLSMLVector(NLSMLDatahandler.this);
            }

            /**
             * Replaces the content rather than appending to it; callers pass the already joined
             * text.
             */
            public void setContent(String cont) {
                content.clear();
                content.add(cont);
            }

            public String getKey() {
                return elementName;
            }

            public NLSMLVector getContent() {
                return content;
            }

            /**
             * Overloads rather than overrides Object.equals and compares names only. Collections
             * that call equals(Object) therefore do not treat same-named pairs as equal; addPair
             * and the dump methods call this version directly.
             */
            public boolean equals(NLSMLPair pair) {
                if(pair.elementName.equals(elementName))
                    return true;
                return false;
            }

            /**
             * Yields name:value, for example city:"Boston", without braces; the enclosing vector
             * adds them.
             */
            public String toString() {
                return elementName + ':' + content.toString();
            }

            private String elementName = "";

            private NLSMLVector content = null;

        }

        /**
         * Renders as a lone, possibly quoted string or as a brace-enclosed object in which
         * same-named siblings become a bracketed list.
         */
        private static class NLSMLVector extends ArrayList {

            public NLSMLVector(NLSMLDatahandler datahandler) {
                handler = datahandler;
            }

            /**
             * Scans from the end for the last pair with the same name and inserts just after it,
             * so same-named siblings stay adjacent for the dump methods. With [a, b], adding a
             * gives [a, a, b]; with no match the pair is appended. A String met before a match
             * means the parent already has text, and an exception naming both elements ends the
             * parse.
             */
            public void addPair(NLSMLPair pair) throws Exception {
                int inx = size();

                int i;

                Object nextItem;

                for(i = inx - 1; i >= 0; i--) {

                    nextItem = get(i);

                    if(nextItem.getClass() == java.lang.String.class) {

                        String errorMsg = "NLSMLVector::addPair(): attempting to add child element <";

                        errorMsg += pair.getKey();

                        errorMsg += "> while the parent element <";

                        if(handler.pairStack.empty())
                            errorMsg += "instance";
                        else
                            errorMsg += ((NLSMLPair)handler.pairStack.peek()).getKey();

                        errorMsg += "> already has content \"" +
                            (String)nextItem + "\"";

                        throw new Exception(errorMsg);
                    }
                    else if(nextItem.getClass() == NLSMLPair.class) {
                        if(pair.equals((NLSMLPair)nextItem)) {
                            inx = i + 1;
                            break;
                        }
                        continue;
                    }
                }

                add(inx, pair);

                handler.pairStack.push(pair);

                handler.vectorStack.push(pair.getContent());
            }

            /**
             * Sizes two and above are cast to NLSMLPair throughout, which relies on a multi-item
             * vector holding only pairs.
             */
            public String toString() {

                int size = size();

                if(size == 0)
                    return "";
                else if(size == 1)
                    return dump_single_element();
                else if(size == 2)
                    return dump_double_element();
                else
                    return dump_multiple_element();
            }

            /**
             * A lone string is quoted unless the quoted format was selected; a lone pair becomes
             * {name:value}.
             */
            private String dump_single_element()
            {
                Object currItem = get(0);

                if(currItem.getClass() == String.class)
                {
                    if(handler.processor.nlsmlFormat == FORMAT_IBM_QOUTED_NLSML)
                        return (String)currItem;
                    else
                        return '\"' + (String)currItem + '\"';
                }
                else if(currItem.getClass() == NLSMLPair.class)
                    return '{' + ((NLSMLPair)currItem).toString() + '}';
                else
                    return "";
            }

            /**
             * Same names give {item:["a","b"]}, and different names give {item:"a",city:"c"}; each
             * content vector is rendered through its own toString during concatenation.
             */
            private String dump_double_element()
            {
                String output = "";

                NLSMLPair currItem = (NLSMLPair)get(0);

                NLSMLPair nextItem = (NLSMLPair)get(1);

                NLSMLVector content;

                if(currItem.equals(nextItem))
                {
                    output += '{' + currItem.getKey() + ":[";

                    output += currItem.getContent() + ",";

                    content = nextItem.getContent();

                    output += content.toString() + "]}";
                }
                else
                {
                    output += '{' + currItem.toString() + ',';

                    output += nextItem.toString() + '}';
                }

                return output;
            }

            /**
             * Walks the items with a window of previous, current and next: a name equal to a
             * neighbour opens or continues a bracketed list, and a change of name closes it.
             * Because addPair keeps equal names adjacent, each name yields one list. For example,
             * [item a, item b, city c] gives {item:["a","b"],city:"c"}.
             */
            private String dump_multiple_element()
            {
                int i;

                String output = "";

                NLSMLPair prevItem = (NLSMLPair)get(0);

                NLSMLPair currItem = (NLSMLPair)get(1);

                NLSMLPair nextItem = null;

                // The first item opens a list only when the second shares its name.
                if(prevItem.equals(currItem))
                {
                    output += '{' + prevItem.getKey() + ":[";

                    output += prevItem.getContent() + ",";
                }
                else
                    output += '{' + prevItem.toString() + ',';

                // Each pass emits currItem, using prevItem to tell whether it is inside a list and
                // nextItem to tell whether the list ends with it.
                for(i = 1; i < size() - 1; i++)
                {
                    nextItem = (NLSMLPair)get(i + 1);

                    if(prevItem.equals(currItem))
                    {
                        if(currItem.equals(nextItem))
                            output += currItem.getContent() + ",";
                        else
                            output += currItem.getContent() + "],";
                    }
                    else if(currItem.equals(nextItem))
                    {
                        output += currItem.getKey() + ":[";
                        output += currItem.getContent() + ",";
                    }
                    else
                        output += currItem.toString() + ',';

                    prevItem = currItem;
                    currItem = nextItem;
                }

                // The last item either closes an open list or stands alone as name:value, and the
                // closing brace ends the object.
                if(prevItem.equals(currItem))
                    output += currItem.getContent() + "]}";
                else
                    output += currItem.toString() + '}';

                return output;
            }

            /**
             * Gives access to the open stacks for error messages and to the processor's format
             * when dumping.
             */
            final NLSMLDatahandler handler;
        }

        /**
         * The interpretation being filled; null outside an interpretation element.
         */
        private NLSMLInterpretation currentIntp;

        /**
         * Non-null only between an input's start and end tags; while set, all kept text is added
         * to it.
         */
        private NLSMLInput currentInput;

        /**
         * Grammar of the current result, inherited by interpretations without their own.
         */
        private String grammar;

        private boolean insideModel;

        private boolean insideInstance;

        /**
         * Root of the semantic tree for the current interpretation.
         */
        private NLSMLVector semantic;

        private Stack vectorStack;

        private Stack pairStack;

        /**
         * Text collected from characters since the last tag.
         */
        private StringBuffer textBuffer = new StringBuffer();

    }

    /**
     * Escalates every parser report, warnings included, into a SAXException carrying line, column,
     * system id and message, which process rethrows as NLSMLException.
     */
    private static final class NLSMLErrorhandler extends DefaultHandler {

        public NLSMLErrorhandler(NLSMLProcessor processor) {
            this.processor = processor;
        }

        public void error(SAXParseException e) throws SAXException {
            throw new SAXException("SAX Parser Error: " + getDetailMsg(e));
        }

        public void fatalError(SAXParseException e) throws SAXException {
            throw new SAXException("SAX Parser Fatal Error: " + getDetailMsg(e));
        }

        public void warning(SAXParseException e) throws SAXException {
            throw new SAXException("SAX Parser Warning: " + getDetailMsg(e));
        }

        private String getDetailMsg(SAXParseException se) {
            StringBuffer sb = new StringBuffer(32);
            sb.append("\nLine  : ").append(se.getLineNumber());
            sb.append("\nColumn: ").append(se.getColumnNumber());
            sb.append("\nURI   : ").append(se.getSystemId());
            sb.append("\nMsg   : ").append(se.getMessage());

            return sb.toString();
        }

        final NLSMLProcessor processor;
    }

    private XMLReader nlsmlReader;

    private NLSMLDatahandler nlsmlDataHandler;

    private NLSMLErrorhandler nlsmlErrorHandler;

    /**
     * Xerces SAX parser class passed to XMLReaderFactory; the schema validation feature set in the
     * constructor is a Xerces one.
     */
    private static final String VENDOR =  "org.apache.xerces.parsers.SAXParser";

    /**
     * Static and read only at construction, so changing them affects only processors created
     * afterwards.
     */
    private static boolean isValidatingDTD = false;

    private static boolean isValidatingSchema = false;

    /**
     * Interpretations of the last parsed document, filled by the data handler and cleared at each
     * startDocument.
     */
    private ArrayList nlsmlInterpretations;

    /**
     * Format chosen by the last result element; it persists across parses until another result
     * element sets it.
     */
    private int nlsmlFormat;
}
