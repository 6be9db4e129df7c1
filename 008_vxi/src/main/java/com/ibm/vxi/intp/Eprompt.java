/*
 * Models a prompt element in the interpreter tree. setAttributes stores the attributes, the
 * getters return them by numeric value key, and exec turns the children into queued prompt text.
 * When exec runs, cond is evaluated in the context's variable scope; if it holds, the children are
 * walked in order. Text from most children collects in one buffer, while children of types 2, 10
 * and 62 first flush that buffer as a separate prompt and then run on their own. Any text left at
 * the end is queued, and an empty prompt that has a timeout queues a null prompt. getXMLLang and
 * getXMLBase fall back to inherited values when the prompt defines none.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.net.URI;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * This class defines a VoiceXML &lt;prompt&gt; node. 
 *
 * A VoiceXML &lt;prompt&gt; element may include an optional cond
 * attribute that defines a conditional expression which must
 * hold true before the prompt is queued. The text gathered from
 * the children is handed to the context for queueing.
 */
final class Eprompt extends Node {

    /** Prompt bargein. */
    String bargein;
    /** Prompt bargeintype. */
    String bargeintype;
    /** Prompt conditional statement. */
    String cond;
    /** Prompt count. */
    int    count;
    /** Prompt version. */
    String version;
    /** Prompt timeout. */
    int timeout;
    /** Prompt xml:lang locale. */
    Locale xmlLang;

    /**
     * Value of xml:base for this prompt, or null when none was given; getXMLBase then uses the
     * inherited base.
     */
    URI base;

    /**
     * Constructor for prompt nodes.
     */
    Eprompt()
    { super(PROMPT,(short) (EXECUTE_ITEM | OUTPUT_ITEM));
      // count starts at 1 and is passed as the fallback to AttrType.getInt in setAttributes, so it
      // is meant to stay 1 when no count attribute is given.
      count   = 1;
      cond    = version = null;
      // -999 marks "no timeout given"; exec compares against this value to decide whether a prompt
      // with no children still queues a null prompt.
      timeout = -999;
      bargein = bargeintype = null;
      xmlLang = null;
      base    = null;
    }

    /**
     * Method to access attributes in a prompt as Strings.
     *
     * This method will be activated for the following ValueKeys:
     * <ul>
     * <li> cond
     * <li> version
     * <li> xml:lang
     * <li> bargein
     * <li> bargeintype
     * <li> xml:base
     * </ul>
     *
     * @param attr short valuekey for the prompt attribute that is 
     *             being retrieved.
     * @return string associated with the key; other keys are
     *         passed on to the superclass.
     * @throws IllegalArgumentException if the key is not defined for
     *         an element of this type.
     */
    String getAttributeAsString(short attr) throws IllegalArgumentException
    { switch(attr)
      { case AttrType.A_BARGEIN : return bargein;
        case AttrType.A_VERSION : return version;
        case AttrType.A_BARGEINTYPE : return bargeintype;
        case AttrType.A_COND : return cond;
        case AttrType.A_LANG : return xmlLang == null ? null : xmlLang.toString();
        case AttrType.A_BASE : return base == null ? null : base.toString();
        default    : return super.getAttributeAsString(attr);
      }
    }

    /**
     * Method to access attributes in a prompt as ints.
     *
     * This method will be activated for the following ValueKeys:
     * <ul>
     * <li> count
     * <li> timeout
     * </ul>
     *
     * @param key short valuekey for the prompt attribute that is 
     *             being retrieved.
     * @return integer associated with the key; other keys are
     *         passed on to the superclass.
     * @throws IllegalArgumentException if the key is not defined for
     *         an element of this type.
     */
    int getAttributeAsInt(short key) throws IllegalArgumentException
    { switch(key)
      { case AttrType.A_COUNT :return count;
        case AttrType.A_TIMEOUT :return timeout;
        default    :return super.getAttributeAsInt(key);
      }
    }

    /**
     * Method to set particular attributes to associate with a
     * prompt node.
     *
     * @param attrs  list of attributes for this node.
     * @throws IllegalArgumentException if the attributes cannot be
     *         supported by this node for any reason.
     */
    void setAttributes(Attributes attrs) throws IllegalArgumentException
    {
      bargein     = attrs.getValue("bargein");
      bargeintype = attrs.getValue("bargeintype");
      cond        = attrs.getValue("cond");
      // The current count value is handed over as the default, so the constructor value of 1 is
      // the fallback.
      count       = AttrType.getInt(attrs.getValue("count"), count);
      xmlLang     = AttrType.getXMLLangValue(attrs);
      base        = AttrType.getURIValue(attrs.getValue("xml:base"));
      timeout     = AttrType.getDurationValue(attrs.getValue("timeout"));
    }

    /**
     * Method to get all the attributes that have been associated with
     * a prompt node. 
     *
     * @return all attributes associated with this prompt.
     */
    Attr[] getAttributes()
    { return(new Attr[]
        {  new Attr("bargein",        bargein)
         , new Attr("bargeintype",    bargeintype)
         , new Attr("cond",           cond)
         , new Attr("count",          count)
         , new Attr("xml:lang",       xmlLang)
         , new Attr("xml:base",       base)
         , new Attr("timeout",        timeout,"ms")
         } ); // end new Attr[]
    }

    /**
     * Method to return the xml lang value associated with this node.
     *
     * @return Locale for this node, or the inherited one if none is defined.
     */
    Locale getXMLLang(IContext context)
    {
      // A language set on this prompt overrides the one inherited through the context.
      if ( xmlLang != null ) 
         return(xmlLang);
      else
         return(super.getXMLLang(context));
    }

    /**
     * Method to return the xml base value associated with this node.
     *
     * @return URI for this node, or the inherited one if none is defined.
     */
    URI getXMLBase(IContext context)
    {
      // A base set on this prompt overrides the inherited base.
      if ( base != null ) 
         return(base);
      else
         return(super.getXMLBase(context));
    }

    /**
     * Method to execute the prompt node. This gathers up the text
     * of the children and passes it on to the context for queueing.
     *
     * @param context    implementation for this interpreter.
     * @return null.
     * @throws CatchEvent for any problems detected during prompt processing.
     */
    Object exec(IContext context) throws CatchEvent
    { Logger     logger    = SystemLogger.getLogger();
      VarScope   vs        = context.getScope();

      // Entry trace at level 32; it pairs with the exit trace at level 64 before the return.
      if (SystemLogger.isEnabled(32) ) 
                     logger.log(32,50533,toStringTag());

      // breakBefore runs before cond is evaluated, so it is reached even when the prompt ends up
      // queuing nothing.
      breakBefore(context);
      try 
      {
        // A missing cond counts as true; otherwise the expression result goes through
        // VarScope.toBoolean. A ClassCastException raised here or by a child is rethrown as
        // error.semantic.
        if ( cond == null || vs.toBoolean(vs.evalAsObject(cond)) ) 
        { if ( c != null )
          { StringBuffer buf     = new StringBuffer();
            Node        n        = null;
            for ( int i = 0; i < c.length; i++ )
            { n = c[i];
              // The child's type decides whether it adds to the buffered text or breaks the text
              // into separate prompts.
              switch(n.type)
              { case AUDIO  :
                case ENUMERATE :
                // These types are not appended; they split the prompt. For example, children
                // "Hello", a type 10 node and "world" queue "Hello", then run the node, then queue
                // "world" after the loop.
                case FOREACH :
                                { // flush the gathered text before executing the node
                                  int len = buf.length();
                                  if ( len > 0 ) 
                                  { context.queuePrompt(this,trim(buf));
                                    // The buffer is cleared so the flushed text is not queued
                                    // again with later text.
                                    buf.delete(0,len);
                                  }
                                  n.exec(context);
                                  break;
                                }
                // Type 41 children append the result of their own exec, the same as the default
                // case.
                case VALUE :
                                { buf.append(n.exec(context));
                                  break;
                                }
                // Type 99 children are appended as the node object itself, through
                // StringBuffer.append(Object), without executing them.
                case CDATA : { buf.append(c[i]);
                            break;
                          }
                default         : 
                                { buf.append(n.exec(context));
                                  break;
                                }
              } // end switch
            } // end for
            // Text gathered after the last splitting child, or all the text when no child split
            // it, is queued here.
            if ( buf.length() > 0 )
               context.queuePrompt(this,trim(buf));
          } // end if body to process
          else
          if ( timeout != -999 ) 
          { // empty prompt with timeout value
            // -- queue up a null prompt
            context.queuePrompt(this,null); 
          } // end else if 
        } // end if cond is true
      } // end try
      catch(ClassCastException e)
      { throw new CatchEvent("error.semantic","cond expression in <prompt> is not a boolean value",e); }

      // Exit trace at level 64; it is not reached when a CatchEvent propagates.
      if (SystemLogger.isEnabled(64) ) 
                     logger.log(64,50533);

      return(null);    
    } // end exec

    /**
     * Method to trim the whitespace from a string.  Any
     * whitespace leading to or following a string is trimmed.
     * Whitespace consists of any character up to and including
     * space (0x20).
     *
     * @return String that does not have leading or trailing whitespace.
     */
    static final String trim(StringBuffer buf)
    { String rc = null;
      // st moves forward past leading characters at or below 0x20, and en moves back past trailing
      // ones; for "  hi\n", st ends at 2 and en at 4.
      int    st = 0, 
             en = buf.length();
      while( st < en )
      { if ( buf.charAt(st) > 0x20 ) break;
        st++;
      }
      while( st < en )
      { if ( buf.charAt(en-1) > 0x20 ) break;
        en--;
      } // end while
      // A trimmed substring is taken only when a character above 0x20 exists; an empty or
      // all-whitespace buffer is returned as its full string.
      if ( st < en )
         rc = buf.substring(st,en);
      else
         rc = buf.toString();
      return(rc);
    } // end trim

    static final long serialVersionUID = 5200L;
}
