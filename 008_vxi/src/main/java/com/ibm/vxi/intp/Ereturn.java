/*
 * Handles the return element, which ends a subdialog. setAttributes stores the attributes and
 * rejects illegal combinations. exec first checks that the context is in a subdialog, then works
 * out the event name and message. It evaluates each namelist entry into a map and wraps either the
 * map or the event in a Result with code 1009.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * This class defines a &lt;return&gt; node.
 *
 * A VoiceXML return element returns control from a subdialog
 * to its caller, either with the values of the names in a
 * namelist or with an event.
 */
final class Ereturn extends Node {

  /**
   * All five attributes stay null until setAttributes reads them.
   */
  String namelist = null,
               event,
               eventexpr,
               message,
               messageexpr;

  /**
   * Constructor for return nodes.
   */
  Ereturn()
  { super(RETURN,EXECUTE_ITEM);
  }

 /**
  * Method to access the string values of attributes
  * from the &lt;return&gt; node  The key values are:
  * <ul>
  * <li> namelist
  * <li> event
  * <li> eventexpr
  * <li> message
  * <li> messageexpr
  * </ul>
  *
  * @param key short valuekey for the return attribute that is 
  *             being retrieved.
  * @return string associated with the key; other keys are
  *         passed on to the superclass.
  * @exception IllegalArgumentException if the key is not defined for
  *         an element of this type.
  */
  String getAttributeAsString(short key) throws IllegalArgumentException
  { switch(key)
    { case AttrType.A_NAMELIST :return(namelist);
      case AttrType.A_EVENT :return(event);
      case AttrType.A_EVENTEXPR :return(eventexpr);
      case AttrType.A_MESSAGE :return(message);
      case AttrType.A_MESSAGEEXPR :return(messageexpr);
      default    :return super.getAttributeAsString(key);
    }
  }

 /**
  * Method to set particular attributes to associate with a
  * return node. The attribute values are obtained from
  * the String values in the list. The attribute values
  * obtained are:
  * <ul>
  * <li> namelist
  * <li> event
  * <li> eventexpr
  * <li> message
  * <li> messageexpr
  * </ul>
  *
  * @param attrs  list of attributes for this node.
  * @throws IllegalArgumentException if the attributes cannot be
  *         supported by this node for any reason.
 */
  void setAttributes(Attributes attrs)
  {
    namelist    = attrs.getValue("namelist");

    event       = attrs.getValue("event");
    eventexpr   = attrs.getValue("eventexpr");
    message     = attrs.getValue("message");
    messageexpr = attrs.getValue("messageexpr");

    // Together these checks allow at most one of namelist, event and eventexpr, and at most one of
    // message and messageexpr. For example, event="x" with namelist="a" is rejected.
    if (  (namelist   != null) && (event != null || eventexpr != null) ) 
       throw new IllegalArgumentException("attributes mismatch");
    if (  (event      != null) && (namelist != null || eventexpr != null) ) 
       throw new IllegalArgumentException("attributes mismatch");
    if (  (eventexpr  != null) && (event != null || namelist != null) ) 
       throw new IllegalArgumentException("attributes mismatch");
    if (  (message    != null) && (messageexpr != null) ) 
       throw new IllegalArgumentException("message/messageexpr overloaded"); 
  }

  /**
   * Method to get all the attributes associated with
   * this return node. The array of attributes consists of the
   * following attributes:
   * <ul>
   * <li> namelist
   * <li> event
   * <li> eventexpr
   * <li> message
   * <li> messageexpr
   * </ul>
   *
   * @return all attributes associated with a return node.
   */
  Attr[] getAttributes()
  {
    return(new Attr[]
        { new Attr("namelist"   ,namelist   )
        , new Attr("event"      ,event      )
        , new Attr("eventexpr"  ,eventexpr  )
        , new Attr("message"    ,message    )
        , new Attr("messageexpr",messageexpr)
        });
  }

  /**
   * Method to execute the return node. The event and message, or
   * the names in the namelist, are evaluated and passed back
   * in a subdialog return result.
   *
   * @param context context being used to implement the run of the interpreter.
   * @return Result object holding the namelist values or the event.
   * @exception CatchEvent if the node is not within a subdialog or
   *          an expression cannot be evaluated.
   */
  Object exec(IContext context) throws CatchEvent
  { Logger             logger  = SystemLogger.getLogger();
    VarScope           vs      = context.getScope();
    CatchEvent         ev      = null;
    HashMap            data    = null;
    Result             rc      = null;
    StringTokenizer    nst         = null;

    if ( SystemLogger.isEnabled(96) ) 
       logger.log(32,50560,toStringTag());

    // breakBefore runs before the subdialog check, so it is reached even when the return raises
    // error.semantic.
    breakBefore(context);

    // a return is only allowed within a subdialog

    if ( !context.isInSubDialog() ) 
      throw new CatchEvent("error.semantic","return without subdialog");

    // A literal event takes precedence; otherwise eventexpr is evaluated in the current scope and
    // its result is cast to String.
    String mev = ((event    != null) || (eventexpr != null)) 
                      ? ((event  != null) 
                           ? event
                           : (String)vs.eval(eventexpr)
                        )
                      : null;
    // messageexpr is evaluated when present, and message is used otherwise; setAttributes ensures
    // only one of them is set.
    String msg = ((message  != null) || (messageexpr != null)) 
                      ? ((messageexpr== null) 
                           ? message
                           : (String)vs.eval(messageexpr)
                        )
                      : null;
    // The message travels only inside the event, so without an event msg is not passed back.
    if ( mev != null )
       ev = new CatchEvent(mev.intern(),msg);

    // evaluate each name in the namelist and pass the values
    // back in a map.

    if ( this.namelist != null )
    { nst  = new StringTokenizer(namelist," ");
      String  expr = null;
      data = new HashMap(nst.countTokens());
      while( nst.hasMoreTokens() )
      { expr  = nst.nextToken();
        data.put(expr,vs.evalAsObject(expr));
      } // end while
    }
  
    // Because namelist and event exclusions are enforced, at most one of data and ev is set; with
    // neither, the Result carries a null event.
    if ( data != null )
       rc = new Result(this,(short) 1009,data);
    else
       rc = new Result(this,(short) 1009,ev);

    if ( SystemLogger.isEnabled(96) ) 
       logger.log(64,50560);

    return(rc);
  }

  static final long serialVersionUID = 5200L;
}
