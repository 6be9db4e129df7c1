/*
 * Represents the SRGS one-of element: it keeps the xml:lang and tag attributes, answers reads of
 * those two and leaves every other attribute to Node.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

final class Eoneof extends Node
{
   String lang = null;
   String tag = null;

   Eoneof()
   {
      super(ONEOF, (short) (MISC_ITEM | SRGS_ITEM));
   }

   /**
    * Get String attribute of this object.
    */
   String getAttributeAsString(short attr) throws IllegalArgumentException
   {
      switch(attr)
      {
         case AttrType.A_LANG:
            return this.lang;
         case AttrType.A_TAG:
             return this.tag;
      }
      return super.getAttributeAsString(attr);
   }

   /**
    * Reports the hyphenated element name "one-of".
    */
   protected String getElementName()
   {
      return "one-of";
   }

   /**
    * Both fields are replaced on every call, so an attribute absent from attrs becomes null.
    */
   void setAttributes(Attributes attrs)
   {
      this.lang = attrs.getValue("xml:lang");
      this.tag = attrs.getValue("tag");
   }

   Attr[] getAttributes()
   {
      Attr[] attrs =
      {
         new Attr("xml:lang", this.lang != null ? this.lang : null),
         new Attr("tag", this.tag != null ? this.tag : null)
      };
      return attrs;
   }

   static final long   serialVersionUID    = 5200L;
   
}
