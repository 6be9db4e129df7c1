/*
 * Keeps the SSML phoneme attributes ph and alphabet as raw strings, answers reads of them and
 * hands any other attribute to SSMLItem.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

final class Ephoneme extends SSMLItem
{
   String ph = null;
   String alphabet = null;

   Ephoneme()
   {
      super(PHONEME, (short) (MISC_ITEM | TTS_ITEM));
   }

   /**
    * Get String attribute of this object.
    */
   String getAttributeAsString(short attr) throws IllegalArgumentException
   {
      switch(attr)
      {
         case AttrType.A_PH:
            return this.ph;
         case AttrType.A_ALPHABET:
            return this.alphabet;
      }
      return super.getAttributeAsString(attr);
   }

   void setAttributes(Attributes attrs)
   {
      // Both fields are overwritten on every call, so a missing attribute becomes null.
      this.ph = attrs.getValue("ph");
      this.alphabet = attrs.getValue("alphabet");
   }

   Attr[] getAttributes()
   {
      Attr[] attrs =
      {
         new Attr("ph", this.ph != null ? this.ph : null),
         new Attr("alphabet", this.alphabet != null ? this.alphabet : null)
      };
      return attrs;
   }
   
   static final long   serialVersionUID    = 5200L;
}
