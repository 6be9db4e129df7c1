/*
 * Turns a VoiceXML option into inline SRGS grammar strings. validate rebuilds both from scratch: a
 * DTMF grammar when the dtmf attribute is set, and a voice grammar from the option's text children
 * when that text is not empty. addScopedGrammars then registers whichever strings exist in the
 * given scope, and removeScopedGrammars drops them. validate therefore has to run before
 * registration for anything to be added. Each grammar's tag yields the escaped value attribute, or
 * else the option's text or, for DTMF only, the key string.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;

final class Eoption extends Node implements Grammar
{
   String dtmf = null;
   int accept = 1; // 1 = exact, 2 = approximate
   String value = null;
      
   /**
    * Set by validate; null means no grammar of that kind, which both the register and unregister
    * methods check.
    */
   String dtmfInline  = null;
   String voiceInline = null;
   
   Eoption()
   {
      super(OPTION, MISC_ITEM);
   }

   /**
    * Get String attribute of this object.
    */
   String getAttributeAsString(short attr) throws IllegalArgumentException
   {
      switch (attr)
      {
         case AttrType.A_DTMF:
            return this.dtmf;
         case AttrType.A_VALUE:
            return this.value;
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
         case AttrType.A_ACCEPT:
            return this.accept;
      }
      return super.getAttributeAsInt(attr);
   }

   void setAttributes(Attributes attrs)
   {
      this.dtmf = attrs.getValue("dtmf");
      this.accept = AttrType.getAcceptValue(attrs);
      this.value = attrs.getValue("value");
   }

   Attr[] getAttributes()
   {
      return new Attr[] {
         new Attr("dtmf", this.dtmf != null ? this.dtmf : null),
         new Attr("accept", (this.accept == 1 ? "exact" : "approximate")),
         new Attr("value", this.value != null ? this.value : null)
      };
   }
   
   void validate() throws IllegalStateException
   {
      // Clearing first means a rerun with changed attributes leaves no earlier grammar behind.
      this.dtmfInline = this.voiceInline = null;
      
      // The node's uid is appended to each root rule id; for example, uid 7 gives "_dtmf_option7"
      // and "_voice_option7".
      String DTMF_ROOT_RULE = "_dtmf_option" + uid;
      String VOICE_ROOT_RULE = "_voice_option" + uid;
      
      // Determine whether grammar should be registered for voice recognition.
      String voiceGrammar = null;
      // Text children are joined, with newlines turned into spaces, and the result is trimmed.
      // With no children voiceGrammar stays null, while children without text give an empty
      // string.
      if(this.c != null) {
          StringBuffer voiceBuf = new StringBuffer();
          for (int i = 0;i<c.length;i++) {
              if (c[i].type == CDATA) {
            	  voiceBuf.append(c[i].toString().replace('\n', ' '));
              }
          }
          voiceGrammar = voiceBuf.toString().trim();
      }
      
      // Walk up to the enclosing form element.
      Node p = this.p;
      while (p.type != VXML) {
    	  p = p.p;
      }
      
      // Create dtmf grammar if this item can accept dtmf input.
      if (this.dtmf != null)
      {
         StringBuffer buf = new StringBuffer("<?xml version=\"1.0\"?>");
         buf.append("<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" root=\"").append(DTMF_ROOT_RULE).append("\"");
         buf.append(' ');
         buf.append("mode=\"").append("dtmf").append("\""); 
         buf.append(">");
         
         buf.append("<rule scope=\"public\" id=");
         buf.append("\"");
         buf.append(DTMF_ROOT_RULE);
         buf.append("\"");
         buf.append(">");
         buf.append("<item>");
         buf.append(normalizeDtmfAttr(this.dtmf));
       
         buf.append("</item>");
         buf.append("<tag>");
         buf.append("$=");
         buf.append("\"");
         // The tag value is the escaped value attribute, or else the voice text unescaped, or else
         // the raw dtmf string. Because voiceGrammar is empty rather than null when the option has
         // children but no text, that case writes an empty string into the tag.
         if (this.value != null) {
        	 buf.append(escapeTagValue(this.value));
         } else {
        	 if ( voiceGrammar != null) {
        		 buf.append(voiceGrammar);
        	 } else {
        		 buf.append(this.dtmf);
        	 }
         }
         buf.append("\"");
         buf.append("</tag>");
         buf.append("</rule>");
         
         buf.append("</grammar>");
      
         this.dtmfInline = buf.toString();
      }
      
   
      // Create voice grammar if a grammar string was found.
      
      if (voiceGrammar != null && voiceGrammar.length() > 0)
      {
         // The voice grammar has the same shape as the DTMF one, with mode "voice" and its own
         // root rule id.
         StringBuffer buf = new StringBuffer("<?xml version=\"1.0\"?>");
         buf.append("<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" root=\"").append(VOICE_ROOT_RULE).append("\"");
         buf.append(' ');
         buf.append("mode=\"").append("voice").append("\""); 
         buf.append(">");
         
         buf.append("<rule scope=\"public\" id=");
         buf.append("\"");
         buf.append(VOICE_ROOT_RULE);
         buf.append("\"");
         buf.append(">");
         
         // With accept 2, each space-separated word becomes an optional item, so "check my
         // balance" yields three repeat="0-1" items. Any in-order subset of those words then
         // matches. Otherwise the whole text is one required item.
         if(  this.accept == 2 ) {
             // Split the grammar string into tokens based on space as a delimiter.
             StringTokenizer strtok = new StringTokenizer(voiceGrammar, " ");
             String token = null;
       
             while( strtok.hasMoreTokens() ) {       
                token = strtok.nextToken().trim( );       
                if( token == null || token.equals(""))
                    continue;       
                buf.append("<item repeat=\"0-1\">");
                buf.append(token);
                buf.append("</item>");       
             }
        }
        else {
            buf.append("<item>");
            buf.append(voiceGrammar);
            buf.append("</item>");
        }
        
        buf.append("<tag>");
        buf.append("$=");
        buf.append("\"");
        if (this.value != null) {
       	 	buf.append(escapeTagValue(this.value));
        } else {
       	 	buf.append(voiceGrammar);
        }
        buf.append("\"");
        buf.append("</tag>");
        buf.append("</rule>");
            
        buf.append("</grammar>");
      
        this.voiceInline = buf.toString();
      }
      
   }

   
   
   /**
    * Register Grammar for this node.
    */
   public void addScopedGrammars(IContext context, Node scope) throws CatchEvent
   {
      Logger logWriter   = SystemLogger.getLogger();
      if (SystemLogger.isEnabled(32))
          logWriter.log(32, 50531);
      
      // DTMF is registered with 10 and voice with 9 as the last argument, and both are tied to
      // this node.
      if (this.dtmfInline != null)
         context.addGrammar( this, scope, this.dtmfInline, 10);
      
      if (this.voiceInline != null)
         context.addGrammar( this, scope, this.voiceInline, 9);
      
      if (SystemLogger.isEnabled(64))
          logWriter.log(64, 50531);
   }

   /**
    * Unregister Grammar for this node.
    */
   public void removeScopedGrammars(IContext context) throws CatchEvent
   {
      Logger logWriter = SystemLogger.getLogger();
      if (SystemLogger.isEnabled(32))
          logWriter.log(32, 50532);
      
      // One removeGrammar call covers both grammars because both were registered under this node.
      if (this.dtmfInline != null || this.voiceInline != null)
         context.removeGrammar(this);
      
      if (SystemLogger.isEnabled(64))
          logWriter.log(64, 50532);
   }
   
   /**
    * Escape a value for use inside a quoted tag expression in grammar XML.
    */
   private static String escapeTagValue(String s)
   {
      // Backslash and double quote are escaped for the quoted string inside the tag, and &, < and
      // > become entities so the grammar stays well-formed XML. Example: say "hi" & bye becomes
      // say \"hi\" &amp; bye.
      StringBuffer b = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char ch = s.charAt(i);
         switch (ch) {
            case '\\': b.append("\\\\"); break;
            case '"':  b.append("\\\""); break;
            case '&':  b.append("&amp;"); break;
            case '<':  b.append("&lt;"); break;
            case '>':  b.append("&gt;"); break;
            default:   b.append(ch);
         }
      }
      return b.toString();
   }

   static final long   serialVersionUID    = 5200L;
}
