/*
 * Models the record element. Attributes are parsed into fields, served by numeric key and checked
 * by validate, which rejects child grammars that declare their own scope. exec asks the context to
 * record and then publishes the outcome as script variables. When the recording is modal, grammars
 * are disabled around the context call and re-enabled in a finally block, so a failing record call
 * still restores them. A successful result with a name fills a shadow object named name$ with the
 * result details and stores the recorded data under name itself. A disconnect is checked only
 * after grammars are back on. The Gscope methods are empty.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import org.mozilla.javascript.Scriptable;
import org.xml.sax.Attributes;

/**
 * This class defines the VoiceXML &lt;record&gt; node.
 *
 * The &lt;record&gt; element specifies how to record interactively.
 * The recording itself is done by the context.
 */
final class Erecord extends Node implements Gscope,ShadowVars {

  // ___________________________________________________________ FIELDS

  /** &lt;record&gt; name attribute: the result variable name. */
  String  name;

  /** &lt;record&gt; expr attribute. */
  String  expr;

  /** &lt;record&gt; cond attribute. */
  String  cond;
  /** &lt;record&gt;Attribute value to identify the type of recording. */
  String  type     = null;

  /** &lt;record&gt;Property associated with whether beep should be played. */
  boolean beep;

  /** &lt;record&gt;Property associated with whether recording is modal. */
  boolean modal;

  /** &lt;record&gt;Property given to dtmfterm value for the recording. */
  boolean dtmfterm;

  /** &lt;record&gt;Property given with maxtime value for the recording. */
  int     maxtime;

  /** &lt;record&gt;Property given to finalsilence value for the recording. */
  int     finalsilence;


  // ___________________________________________________________ CONSTRUCTORS

  /**
   * &lt;record&gt;Constructor for record node.
   */
  Erecord()
  {
    super(RECORD,(short) (FORM_ITEM | INPUT_ITEM));
    // The beep, modal and dtmfterm values set here act as fallbacks in setAttributes, so absent
    // attributes keep them.
    expr = cond = name = null;
    beep = false;
    modal = true;
    dtmfterm = true;
    // -999 marks an unset maxtime or finalsilence.
    finalsilence = maxtime = -999;
  }

  /**
   * &lt;record&gt;Method to access attributes by String name on this node.
   *
   * This method will be activated for the following ValueKeys:
   * <ul>
   * <li> expr
   * <li> cond
   * <li> type
   * <li> name
   * </ul>
   *
   * @param key short valuekey for the record attribute that is 
   *             being retrieved.
   * @return string repressentation of the attribute; other keys
   *         are passed on to the superclass.
   * @throws IllegalArgumentException if the key is not defined for
   *         an element of this type.
   */
  String getAttributeAsString(short key) throws IllegalArgumentException
  {
    switch(key)
    {
      case AttrType.A_EXPR: return expr;
      case AttrType.A_COND: return cond;
      case AttrType.A_NAME: return name;
      case AttrType.A_TYPE: return type;
      default: return super.getAttributeAsString(key);
    } // end switch
  }

  /**
   * &lt;record&gt;Method to access attributes by int value on this node.
   *
   * This method will be activated for the following ValueKeys:
   * <ul>
   * <li> maxtime
   * <li> finalsilence
   * </ul>
   *
   * @param key short valuekey for the attribute that is 
   *             being retrieved.
   * @return int repressentation of the attribute; other keys
   *         are passed on to the superclass.
   * @throws IllegalArgumentException if the key is not defined for
   *         an element of this type.
   */
  int getAttributeAsInt(short key) throws IllegalArgumentException
  {
    // The result is collected in rc and returned once, with unknown keys answered by the
    // superclass.
    int rc = 0;
    switch(key)
    { case AttrType.A_MAXTIME :rc = maxtime; break;
      case AttrType.A_FINALSILENCE :rc = finalsilence; break;
      default    :rc = super.getAttributeAsInt(key); break;
    } // end switch
    return(rc);
  }

  /**
   * &lt;record&gt;Method to access attributes by boolean value on this node.
   *
   * This method will be activated for the following ValueKeys:
   * <ul>
   * <li> beep
   * <li> modal
   * <li> dtmfterm
   * </ul>
   *
   * @param key short valuekey for the record attribute that is 
   *             being retrieved.
   * @return boolean value of the attribute; other keys
   *         are passed on to the superclass.
   * @throws IllegalArgumentException if the key is not defined for
   *         an element of this type.
   */
  boolean getAttributeAsBoolean(short key) throws IllegalArgumentException
  {
    // Same pattern as the int getter, for the three boolean attributes.
    boolean rc = false;
    switch(key)
    { case 10017 :rc = beep; break;
      case 10039 :rc = modal; break;
      case AttrType.A_DTMFTERM :rc = dtmfterm; break;
      default    :rc = super.getAttributeAsBoolean(key); break;
    } // end switch
    return(rc);
  }

  /**
   * &lt;record&gt;Defines the attributes to be associated with this node.
   *
   * @param attrs list of all the attributes associated with 
   *              this record node. 
   * @throws IllegalArgumentException if the attributes cannot be
   *         supported by this node for any reason.
   */
  void setAttributes(Attributes attrs) throws IllegalArgumentException
  {
    name = attrs.getValue("name");

    cond = attrs.getValue("cond");

    expr = attrs.getValue("expr");

    type = attrs.getValue("type");

    // The current field value is passed as the default, so a missing beep, modal or dtmfterm
    // attribute leaves the constructor default in place.
    beep         = AttrType.getBoolean(attrs.getValue("beep") ,beep);
    // Durations are converted with no explicit default here, unlike the booleans.
    maxtime      = AttrType.getDurationValue(attrs.getValue("maxtime"));
    modal        = AttrType.getBoolean(attrs.getValue("modal") ,modal);
    finalsilence = AttrType.getDurationValue(attrs.getValue("finalsilence"));
    dtmfterm     = AttrType.getBoolean(attrs.getValue("dtmfterm"),dtmfterm);
  }

  /**
   * &lt;record&gt;Method to get all the attributes for this node.
   *
   * @return array of attribute objects for this node.
   */
  Attr[] getAttributes()
  {
    return(new Attr[]
        {
          new Attr("name"        ,name)
        , new Attr("cond"        ,cond       )
        , new Attr("expr"        ,expr       )
        , new Attr("type"        ,type       )
        , new Attr("beep"        ,beep       )
        , new Attr("maxtime"     ,maxtime,"ms")
        , new Attr("modal"       ,modal      )
        , new Attr("finalsilence",finalsilence,"ms")
        , new Attr("dtmfterm"    ,dtmfterm   )
      });
  } // end getAttributes

  /**
   * Only type 17 children are checked, and they are cast to Egrammar. A scope other than -999
   * (unset) raises IllegalStateException.
   */
  void validate() throws IllegalStateException
  { if ( c == null ) return;  // nothing to scope
    for ( int i = 0; i < c.length; i++ )
    { // child grammars may not declare their own scope
      if ( c[i].type == GRAMMAR && (((Egrammar)c[i]).scope != -999) )
         throw new IllegalStateException("Grammar scope cannot be defined within container element");
    } // end for
  }

  // ---------------------------- Gscope methods

  public void enterScope(IContext context, short scopedef) throws CatchEvent
  {
  } // end enterScope

  /**
   * enterScope and exitScope are no-ops, so entering or leaving this element adds no scope
   * actions.
   */
  public void exitScope(IContext context, short scopedef) throws CatchEvent
  {
  } // end exitScope

  // ---------------------------- Execution

  /**
   * &lt;record&gt; Method to execute the record node.
   *  Disables grammars if the recording is modal, calls the
   *  context to record, and stores the result in the
   *  variables name$ and name.
   *
   * @param context that is the implementation for this
   *        interpreter.
   * @return a RecordResult object that contains the result
   *         of the record operation.
   * @throws CatchEvent if there are errors with the 
   *         context system.
   */
  Object exec(IContext context) throws CatchEvent
  {
    Logger   logger = SystemLogger.getLogger();
    RecordResult recResult = null;
    VarScope vs = context.getScope();

    if (SystemLogger.isEnabled(32) ) 
       logger.log(32, 50534, toStringTag());

    breakBefore(context);

    try 
    { // Turn off grammar processing, if modal
      // modal is checked here and again in finally, so the disable and enable calls always come in
      // pairs.
      if ( modal ) context.disableGrammars();
      // A null result skips all variable updates, and exec then returns null.
      recResult = context.record(this);

      // Both a result and a name are needed; without a name the recording still happens but no
      // variable is set.
      if ( recResult != null && name != null )
      {
        String termByte = recResult.getTermchar(),
               utter = recResult.getUtterance(),
               confidence = recResult.getConfidence();

        Object termValue = termByte,
               utterValue = utter,
               confidenceValue = confidence;

        // Missing strings become VarScope.UNDEFINED, so scripts see undefined rather than null for
        // termchar, utterance and confidence.
        if ( termByte == null ) termValue = VarScope.UNDEFINED;
        if ( utter == null ) utterValue = VarScope.UNDEFINED;
        if ( confidence == null ) confidenceValue = VarScope.UNDEFINED;

        // The shadow object takes the name plus "$"; for name "msg" scripts read msg$.duration,
        // msg$.recording and so on.
        Scriptable grp = vs.newObject(name+"$");

        vs.setValue(grp,"duration",recResult.getDuration());
        vs.setValue(grp,"size",recResult.getSize());
        vs.setValue(grp,"maxtime",recResult.isMaxtime());
        vs.setValue(grp,"termchar",termValue);
        vs.setValue(grp,"utterance",utterValue);
        vs.setValue(grp,"confidence",confidenceValue);
        vs.setValue(grp,"recording",recResult.getAudioURI());
        vs.setValue(grp,"recordingduration",recResult.getAudioDuration());
        vs.setValue(grp,"recordingsize",recResult.getAudioSize());
        vs.setValue(grp,"markname",recResult.getMarkName());
        vs.setValue(grp,"marktime",recResult.getMarkTime());
        // The recording data itself goes into the plain name variable, after the shadow properties
        // are set.
        vs.setValue(name,recResult.getData());
      }
    } // end try
    finally
    { // Turn grammar processing back on, if we turned it off
      // The finally block restores grammars even when record or a setValue call throws.
      if ( modal ) context.enableGrammars();
    } // end finally
    // The hangup check comes after the finally block, so grammars are re-enabled first, and a
    // disconnect replaces any result with the hangup event.
    if ( context.isDisconnected() ) throw new CatchEvent(CatchEvent.EVENT_HANGUP);
    if (SystemLogger.isEnabled(64)) 
       logger.log(64, 50534);
    // Returns the RecordResult, or null when the context gave none.
    if ( recResult != null ) return(recResult);
    return(null);
  } // end exec 

  static final long serialVersionUID = 5200L;
}
