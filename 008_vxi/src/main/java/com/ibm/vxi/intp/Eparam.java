/*
 * Stores a param element's name, value or expr, valuetype and type, and setAttributes checks that
 * exactly one of value and expr is present. Eobject.exec reads name, value and expr from these
 * nodes to make its calls on a loaded object.
 */
package com.ibm.vxi.intp;

import org.xml.sax.Attributes;

final class Eparam extends Node
{
   String type = null;
   /**
    * 11 is the valuetype reported as "data"; getAttributes reports any other value as "ref".
    */
   int valuetype = 11;
   String value = null;
   String expr = null;
   String name = null;

   Eparam()
   {
      super(PARAM, MISC_ITEM);
   }

   /**
    * Get String attribute of this object.
    */
   String getAttributeAsString(short attr) throws IllegalArgumentException
   {
      switch (attr)
      {
         case AttrType.A_NAME:
            return this.name;
         case AttrType.A_EXPR:
            return this.expr;
         case AttrType.A_VALUE:
            return this.value;
         case AttrType.A_TYPE:
            return this.type;
      }
      return super.getAttributeAsString(attr);
   }
   
   /**
    * Get int attribute of this object.
    */
   int getAttributeAsInt(short attr) throws IllegalArgumentException
   {
      switch (attr)
      {
         case AttrType.A_VALUETYPE:
            return this.valuetype;
      }
      return super.getAttributeAsInt(attr);
   }

   void setAttributes(Attributes attrs)
   {
      this.name = attrs.getValue("name");
      this.expr = attrs.getValue("expr");
      this.value = attrs.getValue("value");
      this.valuetype = AttrType.getValueTypeValue(attrs);
      this.type = attrs.getValue("type");

      // Example: value="5" alone passes, neither attribute raises "missing attribute values", and
      // both together raise "attributes mismatch". The fields are already assigned when either
      // exception is thrown.
      if (this.expr == null && this.value == null)
         throw new IllegalArgumentException("missing attribute values");
      else if (this.expr!=null && this.value!=null)
         throw new IllegalArgumentException("attributes mismatch");
   }

   Attr[] getAttributes()
   {
      return new Attr[] {
            new Attr("name",        this.name != null ? this.name : null),
            new Attr("expr",        this.expr != null ? this.expr : null),
            new Attr("value",       this.value != null ? this.value : null),
            new Attr("valuetype",   (valuetype == 11 ? "data" : "ref")),
            new Attr("type",        this.type != null ? this.type : null)
         };
   }
   
   static final long   serialVersionUID    = 5200L;
}
