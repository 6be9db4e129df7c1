/*
 * Holds a paragraph's xml:lang as a Locale and reports it for attribute reads and language
 * lookups, falling back to SSMLItem when it is not set.
 */
package com.ibm.vxi.intp;

import java.util.Locale;

import org.xml.sax.Attributes;

final class Eparagraph extends SSMLItem
{
   Locale xmlLang;

   Eparagraph()
   {
      super(PARAGRAPH, (short) (MISC_ITEM | TTS_ITEM));
   }

   /**
    * Get String attribute of this object.
    */
   String getAttributeAsString(short attr) throws IllegalArgumentException
   {
      switch(attr)
      {
         case AttrType.A_LANG:
            // Returns the Locale's string form, such as en_US, or null when no xml:lang was given.
            return this.xmlLang != null ? this.xmlLang.toString() : null;
      }
      return super.getAttributeAsString(attr);
   }

   void setAttributes(Attributes attrs)
   {
      this.xmlLang = AttrType.getXMLLangValue(attrs);
   }

   Attr[] getAttributes()
   {
      Attr[] attrs =
      {
         new Attr("xml:lang", this.xmlLang),
      };
      return attrs;
   }

   Locale getXMLLang(IContext context)
   {
      // A language set on the paragraph itself wins over the one SSMLItem would find.
      if(this.xmlLang != null) return this.xmlLang;
      return super.getXMLLang(context);
   }
   
   static final long   serialVersionUID    = 5200L;
}
