package com.ibm.vxi.dom;

import java.io.Serializable;

/**
 * A DOM CDATASection Node implementation.
 *
 * <p>CDATA sections are used to escape blocks of text containing characters 
 *    that would otherwise be regarded as markup. The only delimiter that is 
 *    recognized in a CDATA section is the "]]&gt;" string that ends the CDATA 
 *    section. CDATA sections can not be nested.</p>
 *
 * <p>CDATA sections may be represented in the XML representation of the 
 *    document. The XML notation provides additional methods for creating a 
 *    CDATASection node.</p>
 *
 * <p>CDATASection nodes may be post-processed after XML parsing, so that 
 *    they represent characters by the corresponding code point.</p>
 *
 * See also [DOM 1.0].
 *
 */
public final class CDATASection extends Text implements Serializable
{
	static final long serialVersionUID = 2000L;
	
    //-------------------------------------
    // Constructor
    //-------------------------------------
    /**
     * Create a new CDATASection object.
     * @param text The text to put in the CDATA element
     */
    CDATASection(String text)
    {
        super(Node.CDATA_SECTION_NODE,"#cdata-section",text);
    }
}
