/*
 * Models a property element holding one name/value pair, and holds the known property names with
 * their default values. setAttributes reads and interns name and value. The static DEFAULTS map is
 * built once when the class loads. setDefaults copies defaults for a fixed subset of properties
 * into a caller's map, but only where a key is absent. toBoolean converts a property string and
 * raises error.semantic for anything other than true or false.
 */
package com.ibm.vxi.intp;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * This class defines the VoiceXML &lt;property&gt; node.
 *
 * The &lt;property&gt; node specifies a named property with the
 * associated value. This class also holds the predefined property
 * names and their default values.
 */
final class Eproperty extends Node { 

  /** String that names this node. */
  String name;
  /** Property value */
  String value = null;

  // define the property names
  static final String CONFIDENCELEVEL     = "confidencelevel"; 
  /**
   * Recognition and input-timing property names; each constant's value is the attribute name
   * string, so these can key property maps directly.
   */
  static final String SENSITIVITY         = "sensitivity";
  static final String SPEEDVSACCURACY     = "speedvsaccuracy";
  static final String COMPLETETIMEOUT     = "completetimeout";
  static final String INCOMPLETETIMEOUT   = "incompletetimeout";
  static final String MAXSPEECHTIMEOUT    = "maxspeechtimeout";
  static final String INTERDIGITTIMEOUT   = "interdigittimeout";
  static final String TERMTIMEOUT         = "termtimeout";
  static final String TERMCHAR            = "termchar";
  static final String BARGEIN             = "bargein";
  static final String BARGEINTYPE         = "bargeintype";
  static final String TIMEOUT             = "timeout";

  /**
   * Fetch tuning comes in groups of three per resource kind, a fetch hint, a max age and a max
   * stale, repeated for audio, document, data, grammar, object and script.
   */
  static final String AUDIOFETCHHINT      = "audiofetchhint";
  static final String AUDIOMAXAGE         = "audiomaxage";
  static final String AUDIOMAXSTALE       = "audiomaxstale";

  static final String DOCUMENTFETCHHINT   = "documentfetchhint";
  static final String DOCUMENTMAXAGE      = "documentmaxage";
  static final String DOCUMENTMAXSTALE    = "documentmaxstale";

  static final String DATAFETCHHINT       = "datafetchhint";
  static final String DATAMAXAGE          = "datamaxage";
  static final String DATAMAXSTALE        = "datamaxstale";

  static final String GRAMMARFETCHHINT    = "grammarfetchhint";
  static final String GRAMMARMAXAGE       = "grammarmaxage";
  static final String GRAMMARMAXSTALE     = "grammarmaxstale";

  static final String OBJECTFETCHHINT     = "objectfetchhint";
  static final String OBJECTMAXAGE        = "objectmaxage";
  static final String OBJECTMAXSTALE      = "objectmaxstale";

  static final String SCRIPTFETCHHINT     = "scriptfetchhint";
  static final String SCRIPTMAXAGE        = "scriptmaxage";
  static final String SCRIPTMAXSTALE      = "scriptmaxstale";

  /**
   * Properties that control audio played while fetching, plus the general fetch timeout.
   */
  static final String FETCHAUDIO          = "fetchaudio";
  static final String FETCHAUDIODELAY     = "fetchaudiodelay";
  static final String FETCHAUDIOMINIMUM   = "fetchaudiominimum";
  static final String FETCHTIMEOUT        = "fetchtimeout";

  /**
   * Input handling and recording property names.
   */
  static final String INPUTMODES          = "inputmodes";
  static final String UNIVERSALS          = "universals";
  static final String MAXNBEST            = "maxnbest";
  static final String RECORDUTTERANCE     = "recordutterance";
  static final String RECORDUTTERANCETYPE = "recordutterancetype";

  /**
   * the default property names and their default values.
   */
  static final HashMap DEFAULTS;
  /**
   * Many entries map to null, which HashMap allows. A recognized property with no default
   * therefore answers containsKey with true and get with null, while an unknown name answers
   * false.
   */
  static
  { DEFAULTS = new HashMap(37);
    DEFAULTS.put(MAXNBEST          ,"1");
    DEFAULTS.put(INPUTMODES        ,"dtmf voice");
    DEFAULTS.put(BARGEIN           ,"true");
    // A null value registers the name without giving it a default value.
    DEFAULTS.put(BARGEINTYPE       ,null);
    DEFAULTS.put(TERMCHAR          ,"#");
    DEFAULTS.put(TERMTIMEOUT       ,"0s");
    DEFAULTS.put(INTERDIGITTIMEOUT ,null);
    DEFAULTS.put(SPEEDVSACCURACY   ,"0.5");
    DEFAULTS.put(SENSITIVITY       ,"0.5");
    DEFAULTS.put(CONFIDENCELEVEL   ,"0.5");
    DEFAULTS.put(COMPLETETIMEOUT   ,null);
    DEFAULTS.put(INCOMPLETETIMEOUT ,null);
    DEFAULTS.put(MAXSPEECHTIMEOUT  ,null);
    DEFAULTS.put(TIMEOUT           ,null);

    // Audio, data, grammar, object and script fetch hints default to "prefetch", and the document
    // hint defaults to "safe".
    DEFAULTS.put(AUDIOFETCHHINT    ,"prefetch");
    DEFAULTS.put(AUDIOMAXAGE       ,null);
    DEFAULTS.put(AUDIOMAXSTALE     ,null);

    DEFAULTS.put(DOCUMENTFETCHHINT ,"safe");
    DEFAULTS.put(DOCUMENTMAXAGE    ,null);
    DEFAULTS.put(DOCUMENTMAXSTALE  ,null);

    DEFAULTS.put(DATAFETCHHINT     ,"prefetch");
    DEFAULTS.put(DATAMAXAGE        ,null);
    DEFAULTS.put(DATAMAXSTALE      ,null);

    DEFAULTS.put(GRAMMARFETCHHINT  ,"prefetch");
    DEFAULTS.put(GRAMMARMAXAGE     ,null);
    DEFAULTS.put(GRAMMARMAXSTALE   ,null);

    DEFAULTS.put(OBJECTFETCHHINT   ,"prefetch");
    DEFAULTS.put(OBJECTMAXAGE      ,null);
    DEFAULTS.put(OBJECTMAXSTALE    ,null);

    DEFAULTS.put(SCRIPTFETCHHINT   ,"prefetch");
    DEFAULTS.put(SCRIPTMAXAGE      ,null);
    DEFAULTS.put(SCRIPTMAXSTALE    ,null);

    DEFAULTS.put(FETCHAUDIO        ,null);
    DEFAULTS.put(FETCHAUDIODELAY   ,null);
    DEFAULTS.put(FETCHAUDIOMINIMUM ,null);
    DEFAULTS.put(FETCHTIMEOUT      ,null);

    DEFAULTS.put(UNIVERSALS        ,"none");
    DEFAULTS.put(RECORDUTTERANCE   ,"false");
  } // end static initializer

  /**
   * Constructor for property nodes.
   */
  Eproperty()
  { super(PROPERTY,(short) (DOC_ITEM | FORM_ITEM));
    // name stays null until setAttributes runs; value is initialized to null at its declaration.
    name = null;
  }

  /**
   * Method to access attributes in this node as Strings.
   *
   * This method will be activated for the following ValueKeys:
   * <ul>
   * <li> name
   * <li> value
   * </ul>
   *
   * @param key short valuekey for the property attribute that is 
   *             being retrieved.
   * @return string associated with the attribute; other keys are
   *         passed on to the superclass.
   * @throws IllegalArgumentException if the key is not defined for
   *         an element of this type.
   */
  String getAttributeAsString(short key) throws IllegalArgumentException
  { switch(key)
    { case AttrType.A_NAME :  return name;
      case AttrType.A_VALUE :  return value;
      default    :  return super.getAttributeAsString(key);
    }
  }

  /**
   * Method to set particular attributes to associate with a
   * property node.
   *
   * @param attrs  list of attributes for this node.
   */
  void setAttributes(Attributes attrs)
  {
    // intern is called directly on both returned strings, so both name and value must be present.
    // Equal names then share one String instance.
    name    = attrs.getValue("name").intern();

    value   = attrs.getValue("value").intern();
  }

  /**
   * Method to get all the attributes that have been associated with
   * a property node.
   *
   * The name and value attributes are returned.
   *
   * @return all attributes for this property node.
   */
  Attr[] getAttributes()
  { return(new Attr[]
      {  new Attr("name",        name )
       , new Attr("value",       value)
      } );
  }

  /**
   * Converts string to the proper boolean value.
   *
   * @param s String boolean value as defined in VoiceXML spec.
   * @return boolean value corresponding to the string.
   * @throws CatchEvent of error.semantic event if value is not boolean.
   */
  static boolean toBoolean(String s) throws CatchEvent
  { boolean rc = true;

    // The match ignores case, so "TRUE" and "False" are accepted. Any other text, for example
    // "yes", raises error.semantic, and s must not be null.
    if ( s.equalsIgnoreCase("false") )
       rc = false;
    else
    if ( s.equalsIgnoreCase("true") )
       rc = true;
    else 
       throw new CatchEvent("error.semantic","property value must be 'true' or 'false':"+s);

    // The initial true is always overwritten or bypassed by the throw; it only satisfies definite
    // assignment.
    return(rc);
  }

  /** 
   * Method to establish the default property values for the
   * properties not yet present in the map.
   *
   * @param p HashMap of properties.
   * @return HashMap with default names set.
   */
  static HashMap setDefaults(HashMap p)
  {
    // Only these ten properties are filled in here; other names in DEFAULTS, such as the fetch
    // hints, are not copied. A key that is already present keeps its value even if that value is
    // null. For example, {bargein:"false"} keeps "false" and gains maxnbest "1", inputmodes "dtmf
    // voice", termchar "#" and the rest of this list.
    if (!p.containsKey(MAXNBEST)          ) p.put(MAXNBEST          ,DEFAULTS.get(MAXNBEST));
    if (!p.containsKey(INPUTMODES)        ) p.put(INPUTMODES        ,DEFAULTS.get(INPUTMODES));
    if (!p.containsKey(BARGEIN)           ) p.put(BARGEIN           ,DEFAULTS.get(BARGEIN));
    if (!p.containsKey(TERMCHAR)          ) p.put(TERMCHAR          ,DEFAULTS.get(TERMCHAR));
    if (!p.containsKey(TERMTIMEOUT)       ) p.put(TERMTIMEOUT       ,DEFAULTS.get(TERMTIMEOUT));
    if (!p.containsKey(CONFIDENCELEVEL)   ) p.put(CONFIDENCELEVEL   ,DEFAULTS.get(CONFIDENCELEVEL));
    if (!p.containsKey(SENSITIVITY)       ) p.put(SENSITIVITY       ,DEFAULTS.get(SENSITIVITY));
    if (!p.containsKey(SPEEDVSACCURACY)   ) p.put(SPEEDVSACCURACY   ,DEFAULTS.get(SPEEDVSACCURACY));
    if (!p.containsKey(UNIVERSALS)        ) p.put(UNIVERSALS        ,DEFAULTS.get(UNIVERSALS));
    if (!p.containsKey(RECORDUTTERANCE)   ) p.put(RECORDUTTERANCE   ,DEFAULTS.get(RECORDUTTERANCE));
    // The map passed in is changed in place, and the same instance is returned.
    return(p);
  }

  static final long serialVersionUID = 5200L;
}
