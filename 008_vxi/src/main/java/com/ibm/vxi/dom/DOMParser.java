package com.ibm.vxi.dom;

import com.ibm.vxi.utils.LogConstants;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;
import com.ibm.vxi.utils.XMLPrintFilter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The DOMParser class is the gateway to converting XML streams / strings into a
 * DOM document that the VXI DOM implementation can handle.
 * <p>
 * The parser implementation is not controlled through the constructor: 
 * the SAX parser named by 'VENDOR' is always used.
 * </p>
 * 
 */
public class DOMParser implements LogConstants
{	
    //-------------------------------------
    // Class constants
    //-------------------------------------
    /** XML parser used by default */
    public static final String VENDOR = "org.apache.xerces.parsers.SAXParser";
    
    /** XML validation */
    private static boolean validate = false;


    //-------------------------------------
    // Private data
    //-------------------------------------
    /** XML parser */
    private XMLReader xmlR;

    /** Reference to the XMLHandlers object that processes the callbacks */
    private XMLHandlers xmlH;

    /** Reference to the Logger */
    private Logger l;

    /** document object */
    private Document xmlDoc;
    
    /** Detect the document encoding */
    private String  encoding;
    

    //-------------------------------------
    // Constructor
    //-------------------------------------
    /**
     * Create a parser instance using the SAX parser implementation 
     * named by VENDOR.
     * 
     * @exception DOMParserException
     */
    public DOMParser() throws DOMParserException
    {
        
        try
        {
            //-------------------------------------
            // Create parser
            //-------------------------------------
            xmlR = XMLReaderFactory.createXMLReader( VENDOR );

            //-------------------------------------
            // Set SAX callbacks
            //-------------------------------------
            xmlH = new XMLHandlers(); 
              xmlR.setContentHandler(xmlH);
            xmlR.setErrorHandler(xmlH);
            xmlR.setEntityResolver(xmlH);

            //-------------------------------------
            // Set features
            //-------------------------------------
            xmlR.setFeature("http://xml.org/sax/features/validation", validate);      // set validation
            xmlR.setFeature("http://apache.org/xml/features/validation/schema", false); // do not check Schemas
            xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false); // do not load external entities
            xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false); // do not load external parameter entities
            xmlR.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); // do not load external DTDs

            //-------------------------------------
            // Init resources
            //-------------------------------------
            xmlDoc = null;
            encoding = null;
            l = SystemLogger.getLogger();

            //-------------------------------------
            // Init log
            //-------------------------------------
            if (SystemLogger.isEnabled(16))
            {
                l.log(16, 51214, toString());
            }
        }
        catch (SAXException se)
        {
            throw new DOMParserException("failed to create XML parser:", se);
        }
    }
    
    
    //-------------------------------------
    // Methods
    //-------------------------------------    
    /**
     * DOMParser object as a string
     * 
     * @return String
     */
    public String toString()
    {
        return "[DOMParser (xml parser = " + VENDOR + ")" +
               "(validate = " + validate + ")]";
    }

    /**
     * Call XMLReader to parse an XML data stream.
     * 
     * @param in The XML input stream 
     * @return Document
     */
    public final Document parse(InputStream in) throws DOMParserException
    {
        //-------------------------------------
        // Make sure the stream supports mark/reset
        //-------------------------------------
        InputSource input = null;
        if (in.markSupported() == false)
        {
            in = new BufferedInputStream(in);
        }

        //-------------------------------------
        // Determine the document's encoding based on the 
        // prologue declaration
        //-------------------------------------
        encoding = getEncoding(in);
        
        //-------------------------------------
        // Log the XML document
        //-------------------------------------
        if (SystemLogger.isEnabled(128))
        {
            in = logXmlDoc(new XMLPrintFilter(in));
        }
        
        
        //-------------------------------------
        // Create an InputSource
        //-------------------------------------
        if (encoding.equals("GBK") == false)
        {
            input = new InputSource(in);
        }
        else
        {
        	try
        	{
        		// Take the encoding value in the prologue
        		// and use it for the Reader. This will allow
        		// the XML content in chinese to be scanned.
        		input = new InputSource( new InputStreamReader(in, encoding) );
        	}
        	catch (UnsupportedEncodingException uee)
			{
        		l.log(1, 51209, encoding);
				throw new DOMParserException(uee);
			}
        }
        
        xmlDoc = parse(input);
        return(xmlDoc);
    }

    /**
     * Call XMLReader to parse an XML data stream.
     * 
     * @param in The XML InputSource 
     * @return Document
     */
    private final Document parse(InputSource in) throws DOMParserException
    {
        if ( SystemLogger.isEnabled(96) )
        {
            l.log(32, 51556);
        }
        
        try
        {
            //----------------------------------------------------
            // Parse XML document (the handlers create the new Document)
            //----------------------------------------------------
            if ( SystemLogger.isEnabled(8) )
            {
                l.log(8, 51007);
            }
            
            xmlR.parse(in);
            
            if ( SystemLogger.isEnabled(8) )
            {
                l.log(8, 51008);
            }
            if ( SystemLogger.isEnabled(128) )
            {
                l.log(128,
                      51000,
                      "\n"+xmlDoc.toString());
            }

        }
        catch (IOException ioe)
        {
            l.log(1, 51001, "XML stream error:"+ioe.getMessage());
            throw new DOMParserException("XML stream error:"+ioe.getMessage(), ioe);
        }
        catch (SAXException se)
        {
            l.log(1, 51000, "\n"+xmlDoc.toString());
            throw new DOMParserException("XML Document error:"+se.getMessage(), se);
        }

        if ( SystemLogger.isEnabled(96) )
        {
            l.log(64, 51556);
        }

        return(xmlDoc);
    }
    
    
    /**
     * Read all the data from an input stream
     * 
     * @param in   The data input stream
     * 
     * @return The data as an input stream
     */
    private final InputStream logXmlDoc(InputStream in)
    {
    	  ByteArrayOutputStream byteArray = new ByteArrayOutputStream(255);
        byte[] inputBlock = new byte[255];
        int    nBytes     = -1;        
        
        l.log(96,51009);

    	  try
    	  {
            while ( (nBytes = in.read(inputBlock)) != -1 )
            {
                byteArray.write(inputBlock,0,nBytes);
            }
    	  }
    	  catch (IOException ioe)
    	  {
            l.log(1,51107,ioe);
            final IOException err = ioe;
            return new InputStream()
            {
                public int read() throws IOException
                {
                    throw err;
                }
            };

    	  }
        
    	  return(new ByteArrayInputStream(byteArray.toByteArray()));
    }
    
    /**
     * Nullify internal members
     * 
     */
    protected void finalize()
    {
        xmlR.setErrorHandler(null);
        xmlR.setContentHandler(null);
        xmlR.setEntityResolver(null);
        xmlH = null;
        xmlR = null;
        l    = null;
        xmlDoc = null;
    }

    
    //-------------------------------------
    //-------------------------------------
    // Inner classes
    //-------------------------------------
    //-------------------------------------
    /**
    * This inner class implements all the interfaces required by a SAX parser.
    */
    private final class XMLHandlers implements ContentHandler, 
                                        ErrorHandler, 
                                        EntityResolver,
                                        LogConstants
    {

        //-------------------------------------
        // Data
        //-------------------------------------
        /** Current element being processed in the XML tree */
        private Node  currElm = null; 
        /** The document's current location */
        private Locator location;
        /** Is trace level at Entry/Exit */
        private boolean isTraceOn; 
        /** Inlined name spaces */
        private HashMap nameSpcs;


        //-------------------------------------
        // Constructor
        //-------------------------------------
        /**
         * Default constructor.
         */
        XMLHandlers()
        {
            this.nameSpcs = null;
            this.isTraceOn = SystemLogger.isEnabled( 96 );
        }

        //-------------------------------------
        // ContentHandler methods
        //-------------------------------------
        /**
         * Saves the document locator for error reporting.
         * 
         * @param locator The locator allows the application to determine the end 
         *                position of any parsed document-related event.
         */
        public void setDocumentLocator(Locator locator)
        {
            //----------------------------------------------------
            // Save Document locator (used for SAX error reporting
            //----------------------------------------------------
            this.location = locator;
        }

        /**
         * Receives the "beginning of document" event.
         */
        public void startDocument() throws SAXException
        {
            //----------------------------------------------------
            // the new document is the current node in the XML tree
            //----------------------------------------------------
              if (isTraceOn)
              {
                  l.log(32,51557);
              }
              
              try 
              {
                xmlDoc = null;
                xmlDoc = new Document();
                currElm = xmlDoc; 
              }
              catch (Exception e)
              {
                l.log(1,51557,e);
                throw new SAXException(e);
              }
              catch (Throwable th)
              {
                l.log(1,51557,th);                  
                  throw new SAXException(new Exception(th));
              }
              
              if (isTraceOn)
              {
                  l.log(64,51557);
              }
        }

        /**
         * Receives the "end of document" event.
         */
        public void endDocument() throws SAXException
        {
              if (isTraceOn)
              {
                  l.log(32,51558);
              }
              
              currElm = null; 
              
              if (isTraceOn)
              {
                  l.log(64,51558);
              }
        }

        /**
         * Receives notification of a processing instruction. 
         * 
         * @param target The processing instruction target. 
         * @param data The processing instruction data, if any. May be null.
         */
        public void processingInstruction(String target, String data)
        throws
            SAXException
        {
            currElm._addChild(new ProcessingInstruction(target,data));
        }

        /** 
         * Begin the scope of a prefix-URI Namespace mapping. 
         * 
         * @param prefix The Namespace prefix being declared. 
         * @param uri The Namespace URI the prefix is mapped to. 
         */
        public void startPrefixMapping(String prefix, String uri)
        throws
            SAXException
        {
            //-------------------------------------
            // First init the table
            //-------------------------------------
            if (nameSpcs == null)
            {
                nameSpcs = new HashMap<>(9);
            }
            nameSpcs.put(uri,prefix);
        }

        /** 
         * End the scope of a prefix-URI Namespace mapping. 
         * 
         * @param prefix The prefix that was being mapping.
         */
        public void endPrefixMapping(String prefix)
        throws
            SAXException
        {
            // Nothing to do
        }

        /** 
         * Receives notification of the beginning of an element. 
         * 
         * @param uri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
         * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed.
         * @param qName The qualified XML 1.0 name (with prefix), or the empty string if qualified names are not available.
         * @param attr The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
         */
        public void startElement(String uri, String localName, String qName, Attributes attr)
        throws
            SAXException
        {
            int       idx,nb = attr.getLength();
            NamedNodeMap attrMap = new NamedNodeMap(nb);
            Element elmt = new Element(qName, attrMap, uri);
            
            //-------------------------------------
            // First process the namespace attributes
            //-------------------------------------
            if (this.nameSpcs!=null)
            {
                Object[] uris = this.nameSpcs.keySet().toArray(new String[this.nameSpcs.size()]);
                for (int i=0 ; i<uris.length ; i++)
                {
                    String prefix = (String)this.nameSpcs.get((String)uris[i]);
                    String name;
                    if (prefix.equals(""))
                    {
                    	name="xmlns";
                    }
                    else
                    {
                    	name="xmlns:"+prefix;
                    }
                    attrMap._add(new Attr(name, true, (String)uris[i], elmt, "xmlns", uri));
                }
                this.nameSpcs.clear();
                this.nameSpcs = null;
            }

            //----------------------------------------------------
            // Process new attributes
            //----------------------------------------------------
            try
            {
                for (idx=0; idx<nb; idx++)
                {
                    attrMap._add(new Attr(attr.getLocalName(idx), true, attr.getValue(idx), elmt, attr.getType(idx), attr.getURI(idx)));
                }
                currElm._addChild(elmt); 
                currElm = elmt; 
            }
            catch (IllegalArgumentException e) // invalid attribute name
            {
                fatalError(new SAXParseException("attribute error in <"+localName+">:"+e.getMessage(),
                                                 this.location, e));
            }
            catch (Exception e)
            {
                l.log(1,51212,e);                
                throw new SAXException(e);
            }
			catch (Throwable th)
			{
				l.log(1,51212,th);				
				throw new SAXException(new Exception(th));
			}
        }

        /** 
         * Receives notification of the end of an element. 
         * 
         * @param uri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
         * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed.
         * @param qName The qualified XML 1.0 name (with prefix), or the empty string if qualified names are not available.
         */
        public void endElement(String uri, String localName, String qName)
        throws 
            SAXException
        {
            currElm = currElm.parentNode;            
        }

        //-------------------------------------
        //-------------------------------------
        // Private methods
        //-------------------------------------
        //-------------------------------------
        /**
         * Appends the character data to the previous text node, or adds
         * a new text node when the data contains non-whitespace characters.
         *
         */
        private final void createTcharData(char[] ch, int start, int length)
        {
            Node prevSib = currElm.getLastChild();

            if (prevSib!=null && prevSib.nodeType==Node.TEXT_NODE)
            { 
                //-------------------------------------------
                // join with previous text node
                //-------------------------------------------
                StringBuffer sb = new StringBuffer(prevSib.nodeValue);
                
                sb.append(ch, start, length);
                prevSib.nodeValue = sb.toString();
            }
            else
            {
                //-----------------------------------------------------------
                // create a new text node only if there is some 
                // non-whitespace data
                //-----------------------------------------------------------
                boolean hasData = false;

                for(int i=start; i<start+length; i++)
                {
                    if (ch[i]>' ')
                    {
                       hasData = true;
                       break;
                    }
                }
                
                if (hasData)
                {
                    currElm._addChild(new Text(new String(ch, start, length)));
                }
            }
        }

        //-------------------------------------
        // ContentHandler methods
        //-------------------------------------            
        /**
         * Receives notification of character data inside an element. 
         * 
         * @param ch The characters.
         * @param start The start position in the character array. 
         * @param length The number of characters to use from the character array. 
         */
        public void characters(char[] ch, int start, int length)
        throws 
            SAXException
        {
            try
            {
                //-------------------------------------
                // Look for data between the surrounding whitespace
                //-------------------------------------
                int     j   = length;
                int     ins = 0;   
                while ( (ins<j) && (ch[start+ins]<='\u0020') )
                {
                    ins++;
                }
                while ( (ins<j) && (ch[start+j-1]<='\u0020') )
                {
                    --j;
                }
                
                //-------------------------------------
                // Store the whole character buffer in text
                // if it is not only whitespace
                //-------------------------------------
                if (ins < j)
                {
                    createTcharData(ch,start,length);                 
                }
            }
            catch (Exception e)
            {
                l.log(1,"XMLHandlers::characters\n",e);
                throw new SAXException(e);
            }
            catch (Throwable th)
            {
                l.log(1,"XMLHandlers::characters\n",th);
                throw new SAXException(new Exception(th));
            }
        }

        /**
         * Receives notification of ignorable whitespace in element content. 
         * 
         * @param ch The characters.
         * @param start The start position in the character array. 
         * @param length The number of characters to use from the character array.
         */
        public void ignorableWhitespace(char[] ch, int start, int length)
        throws 
            SAXException
        {
            // nothing to do in this case
        }

        /** 
         * Receives notification of a skipped entity. 
         * 
         * @param name The name of the skipped entity.
         */
        public void skippedEntity(String name)
        throws SAXException
        {
            // nothing to do in this case
        }

    
        //-------------------------------------
        // ErrorHandler methods
        //-------------------------------------      
        /**
         * Receives notification of a recoverable error.
         * 
         * @param exception The warning information encapsulated in a SAX parse 
         * exception.
         */
        public void error(SAXParseException exception)
        throws
            SAXException
        {
            String msg = getDetailMsg(exception); 
            l.log(1, 51001, msg);
            throw new SAXException(msg);
        }

        /**
         * Receives notification of a non-recoverable error.
         * 
         * @param exception The warning information encapsulated in a SAX parse 
         * exception.
         */
        public void fatalError(SAXParseException exception)
        throws 
            SAXException
        {
            String msg = getDetailMsg(exception);
            l.log(1, 51002, msg);
            throw new SAXException(msg);
        }

        /**
         * Receives notification of a warning.
         * 
         * @param exception The warning information encapsulated in a SAX parse 
         * exception.
         */
        public void warning(SAXParseException exception)
        throws 
            SAXException
        {
            l.log(2, 51003, getDetailMsg(exception));
        }

        //-------------------------------------
        // Entity Resolver method
        //-------------------------------------
        /**
         * Resolves an external entity.
         * 
         * @param publicId The public identifier of the external entity being referenced.
         * @param systemId The system identifier of the external entity being referenced.
         * @return An InputSource object describing the new input source, or NULL to request that the parser should open a regular URI connection to the system identifier.
         */
        public InputSource resolveEntity(String publicId,String systemId)
        throws
            SAXException, 
            IOException
        {
            InputSource result = null;
            
            if (isTraceOn)
            {
                l.log(32,51559,
                      "(public="+publicId+") (systemId="+systemId+")");
            }
            
            if (isTraceOn)
            {
                l.log(64,51559);
            }
            
            return(result);
        }

        //-------------------------------------
        // Private methods
        //------------------------------------- 
        /** 
         * Returns exception details as a String.
         * 
         * @param ex The exception to get the details from
         * @return String
         */
        private String getDetailMsg(SAXParseException ex)
        {
            StringBuffer msg = new StringBuffer(32);
            msg.append("\nLine  : ").append(ex.getLineNumber());
            msg.append("\nColumn: ").append(ex.getColumnNumber());
            msg.append("\nURI   : ").append(ex.getSystemId());
            msg.append("\nMsg   : ").append(ex.getMessage());
            return( msg.toString() );
        }
    } // end XMLHandlers
    
    /**
     * Method trimBut1 
     * strips whitespace like trim but allows 1 char of leading 
     * and trailing whitespace, used by chardata elements to 
     * support legal whitespace extant suppression causing 
     * concatenation of ajacent lines during validation
     * 
     * @param v   a character array
     * @param pos the position within the array to start
     * @param len length of the data to strip
     * @return the stripped, but possible "white" string
     */
    private static final String trimBut1(char[] v, int pos, int len)
    {
        // Initialize
        String result     = null; 
        int    start      = 0;
        int    end        = len;

        //-------------------------------------
        // Strip "WhiteSpace" from both ends of the string
        //-------------------------------------
        while ( (start<end) && 
                (v[pos+start]<='\u0020') )    
        {
            start++;
        }
        while ( (start<end) && 
                (v[pos+end-1]<='\u0020') )
        {
            end--;
        }
        
        //-------------------------------------
        // Determine if String has some data
        //-------------------------------------
        if (start<end)
        {
            //-------------------------------------
            // Add 1 char of white space to each end
            //-------------------------------------
            start  = (start>0 ? start-1 : start);
            end    = (end<len ? end+1   : end);
            result = new String(v,pos+start,end-start);
        }
        
        return(result);
    }
    
    /**
     * determine the encoding of some XML text. This scans the first 255 bytes of the stream 
     * to find the XML prologue and thus determine the document encoding.
     * 
     * @param pStream The input stream for the XML document to parse
     * 
     * @return the document encoding
     */
    private static final String getEncoding(InputStream pStream)
    {
        // Default value
        String encod = "UTF-8";
        
        // Create the buffer for the prologue
        byte[] buff = new byte[255];
        
        try
        {
            // Search for the prologue
            pStream.mark(buff.length);
             pStream.read(buff);
             
             // Compute the encoding value
             encod = XMLPrintFilter.computeEncoding(buff);
        }
        catch (IOException ioe)
        {
            // no Logger is used.
        }
        finally
        {
            try
            {
                pStream.reset();
            }
            catch (IOException ioe)
            {
                // no Logger is used.
            }
        }
        
        return encod;
    }

} // end DOMParser
