/*
 * Builds two lookup tables, one for VoiceXML 2.0 documents and one for 2.1, that map element names
 * to interpreter node classes, and creates a node for an element name on request. The static
 * initializer loads each node class by name once, caches it in a static Class field and puts it
 * into map20 and then map21, so the two tables share Class objects except where map21 uses a _21
 * class. Callers first pick a table with a getMap overload, then call makeNode on it for each
 * element name. Each call returns a fresh instance built by the class's no-argument constructor.
 * Both tables are filled during class initialization, and the methods shown only read them
 * afterwards.
 */
package com.ibm.vxi.intp;

import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * A class implementing an associative memory of Node element classes
 * indexed by VoiceXML element names. The NodeMap produces a new node
 * object given a VoiceXML element name.
 *
 * @see com.ibm.vxi.intp.Node
 */
final class NodeMap extends HashMap {

    /**
     * Private, so the only instances are the two static tables below. n is passed to HashMap as
     * its initial capacity; it is a sizing hint, and the map still grows if more keys are put than
     * that capacity allows before resizing.
     */
    private NodeMap(int n) {
        super(n);
    }

  /**
   * Create a new object representing the given element name.
   *
   * @param name The VoiceXML element name.
   *
   * @return The new object for the element name.
   *
   * @throws SAXException if the node class cannot be instantiated.
   */
  public Node makeNode(String name) throws SAXException {
      // Stays null only until the lookup succeeds; every path that does not assign it ends in an
      // exception, so a null is never returned from the try block.
      Node node = null;

      try {
          // The name must be a key of this table, because get returns the stored Class for the
          // cast and newInstance call. Class.newInstance runs the public no-argument constructor,
          // so each call yields a new, separate Node. For example, makeNode("p") and
          // makeNode("paragraph") both build a new instance of the same paragraph class, since
          // both keys map to one cached Class.
          node = (Node) ((Class) get(name)).newInstance();
      } catch (InstantiationException ie) {
          // InstantiationException comes from a class that cannot be constructed this way, for
          // instance one that is abstract or has no nullary constructor. It is wrapped so the
          // parse-time caller sees a SAXException that names the element, with the original as its
          // cause.
          throw new SAXException("NodeMap::failed to create element <" +
                                 name + ">", ie);
      } catch (IllegalAccessException iae) {
          // IllegalAccessException means the constructor is not accessible from this package; it
          // is reported the same way as the case above so callers need only one catch.
          throw new SAXException("NodeMap::failed to create element <" +
                                 name + ">", iae);
      }
      // The same Node is also created for repeated names; nothing is cached at instance level,
      // only the Class objects.
      return node;
  }

  /**
   * Returns a map based on the document version.
   */
  public static NodeMap getMap(int version) {
    // Integer form of the version: 20 selects the 2.0 table and 21 the 2.1 table. For example,
    // getMap(21) returns map21, while getMap(2) or getMap(0) fall through to the last branch.
    if (version == 20) {
      return map20;
    }
    else if (version == 21) {
      return map21;
    }
    else {
      // Any other number gives null, so callers must check the result before calling makeNode on
      // it.
      return null;
    }
  }

  /**
   * Returns a map based on the document version.
   */
  public static NodeMap getMap(String version) {
    // String form of the version, matched with equals, so the text must be exactly "2.0" or "2.1";
    // " 2.0" or "2.00" do not match.
    if (version != null) {
      if (version.equals("2.0")) {
        return map20;
      }
      else if (version.equals("2.1")) {
        return map21;
      }
      else {
        // An unknown version string gives null, unlike a missing one, which is handled below.
        return null;
      }
    }
    // A null version string is treated as 2.0. Traced: getMap((String) null) returns map20,
    // getMap("2.1") returns map21, getMap("3.0") returns null.
    return map20;
  }

  /**
   * Returns the default (2.0) map.
   */
  public static NodeMap getMap() {
    // Same table as getMap(20) and getMap("2.0"); useful where no version is known.
    return map20;
  }

  /*
   * maps from element name to node class, one per document version
   */
  private static final NodeMap map20 = new NodeMap(62);
  /**
   * Both tables are declared above the static block, and static initializers run in text order, so
   * they exist before the block fills them. map21 gets a larger capacity hint because it holds
   * every map20 name plus the two 2.1-only names.
   */
  private static final NodeMap map21 = new NodeMap(63);

  /**
   * Element names used as keys in both tables. HashMap compares keys with String.equals, so
   * lookups are case-sensitive: "Assign" will not find the entry stored under "assign".
   */
  static final String $assign     = "assign";
  static final String $block      = "block";
  static final String $catch      = "catch";
  static final String $choice     = "choice";
  static final String $clear      = "clear";
  static final String $disconnect = "disconnect";
  static final String $else       = "else";
  static final String $elseif     = "elseif";
  static final String $enumerate  = "enumerate";
  static final String $error      = "error";
  static final String $exit       = "exit";
  static final String $field      = "field";
  static final String $filled     = "filled";
  static final String $form       = "form";
  static final String $goto       = "goto";
  static final String $grammar    = "grammar";
  static final String $help       = "help";
  static final String $if         = "if";
  static final String $initial    = "initial";
  static final String $link       = "link";
  static final String $log        = "log";
  static final String $menu       = "menu";
  static final String $meta       = "meta";
  static final String $metadata   = "metadata";
  static final String $noinput    = "noinput";
  static final String $nomatch    = "nomatch";
  static final String $object     = "object";
  static final String $option     = "option";
  static final String $param      = "param";
  static final String $prompt     = "prompt";
  static final String $property   = "property";
  static final String $record     = "record";
  static final String $reprompt   = "reprompt";
  static final String $return     = "return";
  static final String $script     = "script";
  static final String $subdialog  = "subdialog";
  static final String $submit     = "submit";
  static final String $throw      = "throw";
  static final String $transfer   = "transfer";
  static final String $value      = "value";
  static final String $var        = "var";
  static final String $vxml       = "vxml";
                                     
  // new in 2.1
  static final String $foreach    = "foreach";
  /**
   * Put only into map21, so makeNode on the 2.0 table cannot find "data" or "foreach".
   */
  static final String $data       = "data";

  // In-line names for Speech Synthesis Markup Language, V1.0
  static final String $audio      = "audio";
  /**
   * Speech synthesis names are kept in the same tables as the VoiceXML names, so a single makeNode
   * call serves both kinds of element.
   */
  static final String $break      = "break";
  static final String $emphasis   = "emphasis";
  static final String $mark       = "mark";
  static final String $phoneme    = "phoneme";
  static final String $prosody    = "prosody";
  /**
   * The key has a hyphen, "say-as", while the Java field name cannot; lookups must use the
   * hyphenated element name.
   */
  static final String $sayas      = "say-as";
  static final String $voice      = "voice";
  static final String $paragraph  = "paragraph";
  /**
   * Short form of paragraph; in both tables it is bound to the same Class as "paragraph", so the
   * two spellings produce the same node type.
   */
  static final String $p          = "p";
  static final String $sentence   = "sentence";
  /**
   * Short form of sentence; bound to the same Class as "sentence" in both tables.
   */
  static final String $s          = "s";
  static final String $sub        = "sub";
  
  // In-line names for Speech Recognition Grammar Format, V1.0
  static final String $ruleref    = "ruleref";
  /**
   * Speech recognition grammar names; "one-of", like "say-as", keeps its hyphen in the key.
   */
  static final String $token      = "token";
  static final String $tag        = "tag";
  static final String $oneof      = "one-of";
  static final String $item       = "item";
  
  // Grammar in-line names for Speech Recognition Grammar Format, V1.0
  static final String $rule       = "rule";
  /**
   * These grammar names are put into both tables with the same classes.
   */
  static final String $example    = "example";
  static final String $lexicon    = "lexicon";
  
  
  /**
   * Wraps Class.forName, which also initializes the loaded class, so each node class's static
   * setup runs while NodeMap itself is being initialized.
   */
  private static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // The checked ClassNotFoundException is turned into an Error because a static initializer
      // may not complete with a checked exception. The Error propagates out of NodeMap's
      // initialization, so a missing node class makes NodeMap unusable rather than leaving a table
      // with a gap.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /*
   * 2.0
   */
  static Class assignClass;
  /**
   * Cache of loaded classes, one field per node class. They have no initializers, so they start as
   * null when the static block runs; the first put that needs a class loads it and stores it here,
   * and later puts reuse the stored value.
   */
  static Class blockClass;
  static Class catchClass;
  static Class choiceClass;
  static Class clearClass;
  static Class disconnectClass;
  static Class elseClass;
  static Class elseifClass;
  static Class enumerateClass;
  static Class errorClass;
  static Class exitClass;
  static Class fieldClass;
  static Class filledClass;
  static Class formClass;
  static Class gotoClass;
  static Class grammarClass;
  static Class helpClass;
  static Class ifClass;
  static Class initialClass;
  static Class linkClass;
  static Class logClass;
  static Class menuClass;
  static Class metaClass;
  static Class metadataClass;
  static Class noinputClass;
  static Class nomatchClass;
  static Class objectClass;
  static Class optionClass;
  static Class paramClass;
  static Class promptClass;
  static Class propertyClass;
  static Class recordClass;
  static Class repromptClass;
  static Class returnClass;
  static Class scriptClass;
  static Class subdialogClass;
  static Class submitClass;
  static Class throwClass;
  static Class transferClass;
  static Class valueClass;
  static Class varClass;
  static Class vxmlClass;

  // In-line classes for Speech Synthesis Markup language  
  static Class audioClass;
  /**
   * Cache fields for the speech synthesis node classes; p and s have no fields of their own
   * because they share paragraphClass and sentenceClass.
   */
  static Class breakClass;
  static Class emphasisClass;
  static Class markClass;
  static Class phonemeClass;
  static Class prosodyClass;
  static Class sayasClass;
  static Class voiceClass;
  /**
   * Filled once by the "paragraph" entry and read again by "p", in both tables.
   */
  static Class paragraphClass;
  static Class sentenceClass;
  static Class subClass;
  
  /**
   * Cache fields for the grammar in-line node classes, shared by both tables.
   */
  static Class rulerefClass;
  static Class tokenClass;
  static Class tagClass;
  static Class oneofClass;
  static Class itemClass;
  
  /**
   * Cache fields for the grammar additions, also shared by both tables.
   */
  static Class ruleClass;
  static Class exampleClass;
  static Class lexiconClass;

  /**
   * Classes used only by map21. dataClass and foreachClass back the 2.1-only names; the _21 fields
   * hold the separate classes that replace the 2.0 class for an existing name.
   */
  static Class dataClass;
  /**
   * Kept apart from disconnectClass so that the two tables can bind the same name to different
   * classes without one cache entry overwriting the other.
   */
  static Class disconnect21Class;
  static Class foreachClass;
  static Class grammar21Class;
  static Class script21Class;
  static Class transfer21Class;
  static Class mark21Class;

  static {
    // 2.0
    map20.put($assign,
              assignClass == null ?
              (assignClass = classForName("com.ibm.vxi.intp.Eassign")) :
              assignClass);
    // Each entry follows one pattern: if the cache field is null, load the class and assign it
    // inside the expression, otherwise use the field. Traced: blockClass is null here, so Eblock
    // is loaded and stored; when map21 reaches "block", blockClass is set and the same Class
    // object is put again without a second load.
    map20.put($block,
              blockClass == null ?
              (blockClass = classForName("com.ibm.vxi.intp.Eblock")) :
              blockClass);
    map20.put($catch,
              catchClass == null ?
              (catchClass = classForName("com.ibm.vxi.intp.Ecatch")) :
              catchClass);
    map20.put($choice,
              choiceClass == null ?
              (choiceClass = classForName("com.ibm.vxi.intp.Echoice")) :
              choiceClass);
    map20.put($clear,
              clearClass == null ?
              (clearClass = classForName("com.ibm.vxi.intp.Eclear")) :
              clearClass);
    // In the 2.0 table "disconnect" uses the shared disconnectClass; map21 binds the same name to
    // disconnect21Class instead.
    map20.put($disconnect,
              disconnectClass == null ?
              (disconnectClass =
               classForName("com.ibm.vxi.intp.Edisconnect")) :
              disconnectClass);
    map20.put($else,
              elseClass == null ?
              (elseClass = classForName("com.ibm.vxi.intp.Eelse")) :
              elseClass);
    map20.put($elseif,
              elseifClass == null ?
              (elseifClass = classForName("com.ibm.vxi.intp.Eelseif")) :
              elseifClass);
    map20.put($enumerate,
              enumerateClass == null ?
              (enumerateClass = classForName("com.ibm.vxi.intp.Eenumerate")) :
              enumerateClass);
    map20.put($error, 
              errorClass == null ?
              (errorClass = classForName("com.ibm.vxi.intp.Eerror")) :
              errorClass);
    map20.put($exit,
              exitClass == null ?
              (exitClass = classForName("com.ibm.vxi.intp.Eexit")) :
              exitClass);
    map20.put($field,
              fieldClass == null ?
              (fieldClass = classForName("com.ibm.vxi.intp.Efield")) :
              fieldClass);
    map20.put($filled,
              filledClass == null ?
              (filledClass = classForName("com.ibm.vxi.intp.Efilled")) :
              filledClass);
    map20.put($form,
              formClass == null ?
              (formClass = classForName("com.ibm.vxi.intp.Eform")) :
              formClass);
    map20.put($goto,
              gotoClass == null ?
              (gotoClass = classForName("com.ibm.vxi.intp.Egoto")) :
              gotoClass);
    // The 2.0 grammar class; map21 binds "grammar" to grammar21Class, so grammarClass is used only
    // by this table.
    map20.put($grammar,
              grammarClass == null ?
              (grammarClass = classForName("com.ibm.vxi.intp.Egrammar")) :
              grammarClass);
    map20.put($help,
              helpClass == null ?
              (helpClass = classForName("com.ibm.vxi.intp.Ehelp")) :
              helpClass);
    map20.put($if,
              ifClass == null ?
              (ifClass = classForName("com.ibm.vxi.intp.Eif")) :
              ifClass);
    map20.put($initial,
              initialClass == null ?
              (initialClass = classForName("com.ibm.vxi.intp.Einitial")) :
              initialClass);
    map20.put($link,
              linkClass == null ?
              (linkClass = classForName("com.ibm.vxi.intp.Elink")) :
              linkClass);
    map20.put($log,
              logClass == null ?
              (logClass = classForName("com.ibm.vxi.intp.Elog")) :
              logClass);
    map20.put($menu,
              menuClass == null ?
              (menuClass = classForName("com.ibm.vxi.intp.Emenu")) :
              menuClass);
    map20.put($meta,
              metaClass == null ?
              (metaClass = classForName("com.ibm.vxi.intp.Emeta")) :
              metaClass);
    map20.put($metadata,
              metadataClass == null ?
              (metadataClass = classForName("com.ibm.vxi.intp.Emetadata")) :
              metadataClass);
    map20.put($noinput,
              noinputClass == null ?
              (noinputClass = classForName("com.ibm.vxi.intp.Enoinput")) :
              noinputClass);
    map20.put($nomatch,
              nomatchClass == null ?
              (nomatchClass = classForName("com.ibm.vxi.intp.Enomatch")) :
              nomatchClass);
    map20.put($object,
              objectClass == null?
              (objectClass = classForName("com.ibm.vxi.intp.Eobject")) :
              objectClass);
    map20.put($option,
              optionClass == null ?
              (optionClass = classForName("com.ibm.vxi.intp.Eoption")) :
              optionClass);
    map20.put($param,
              paramClass == null ?
              (paramClass = classForName("com.ibm.vxi.intp.Eparam")) :
              paramClass);
    map20.put($prompt,
              promptClass == null ?
              (promptClass = classForName("com.ibm.vxi.intp.Eprompt")) :
              promptClass);
    map20.put($property,
              propertyClass == null ?
              (propertyClass = classForName("com.ibm.vxi.intp.Eproperty")) :
              propertyClass);
    map20.put($record,
              recordClass == null ?
              (recordClass = classForName("com.ibm.vxi.intp.Erecord")) :
              recordClass);
    map20.put($reprompt,
              repromptClass == null ?
              (repromptClass = classForName("com.ibm.vxi.intp.Ereprompt")) :
              repromptClass);
    map20.put($return,
              returnClass == null ?
              (returnClass = classForName("com.ibm.vxi.intp.Ereturn")) :
              returnClass);
    // The 2.0 script class; map21 uses script21Class for the same name.
    map20.put($script,
              scriptClass == null ?
              (scriptClass = classForName("com.ibm.vxi.intp.Escript")) :
              scriptClass);
    map20.put($subdialog,
              subdialogClass == null ?
              (subdialogClass = classForName("com.ibm.vxi.intp.Esubdialog")) :
              subdialogClass);
    map20.put($submit,
              submitClass == null ?
              (submitClass = classForName("com.ibm.vxi.intp.Esubmit")) :
              submitClass);
    map20.put($throw,
              throwClass == null ?
              (throwClass = classForName("com.ibm.vxi.intp.Ethrow")) :
              throwClass);
    // The 2.0 transfer class; map21 uses transfer21Class for the same name.
    map20.put($transfer,
              transferClass == null ?
              (transferClass = classForName("com.ibm.vxi.intp.Etransfer")) :
              transferClass);
    map20.put($value,
              valueClass == null ?
              (valueClass = classForName("com.ibm.vxi.intp.Evalue")) :
              valueClass);
    map20.put($var,
              varClass == null ?
              (varClass = classForName("com.ibm.vxi.intp.Evar")) :
              varClass);
    // Last of the core VoiceXML names for the 2.0 table; the speech synthesis entries follow.
    map20.put($vxml,
              vxmlClass == null ?
              (vxmlClass = classForName("com.ibm.vxi.intp.Evxml")) :
              vxmlClass);

    // In-line elements for Speech Synthesis Markup Language, V1.0
    map20.put($audio,
              audioClass == null ?
              (audioClass = classForName("com.ibm.vxi.intp.Eaudio")) :
              audioClass);
    map20.put($break,
              breakClass == null ?
              (breakClass = classForName("com.ibm.vxi.intp.Ebreak")) :
              breakClass);
    map20.put($emphasis,
              emphasisClass == null ?
              (emphasisClass = classForName("com.ibm.vxi.intp.Eemphasis")) :
              emphasisClass);
    // The 2.0 mark class; map21 binds "mark" to mark21Class.
    map20.put($mark,
              markClass == null ?
              (markClass = classForName("com.ibm.vxi.intp.Emark")) :
              markClass);
    map20.put($phoneme,
              phonemeClass == null ?
              (phonemeClass = classForName("com.ibm.vxi.intp.Ephoneme")) :
              phonemeClass);
    map20.put($prosody,
              prosodyClass == null ?
              (prosodyClass = classForName("com.ibm.vxi.intp.Eprosody")) :
              prosodyClass);
    map20.put($sayas,
              sayasClass == null ?
              (sayasClass = classForName("com.ibm.vxi.intp.Esayas")) :
              sayasClass);
    map20.put($voice,
              voiceClass == null ?
              (voiceClass = classForName("com.ibm.vxi.intp.Evoice")) :
              voiceClass);
    map20.put($paragraph,
              paragraphClass == null ?
              (paragraphClass = classForName("com.ibm.vxi.intp.Eparagraph")) :
              paragraphClass);
    // paragraphClass was set by the "paragraph" entry just above, so the test is false and the
    // cached Class is reused; no second load happens.
    map20.put($p,
              paragraphClass == null ?
              (paragraphClass = classForName("com.ibm.vxi.intp.Eparagraph")) :
              paragraphClass);
    map20.put($sentence,
              sentenceClass == null ?
              (sentenceClass = classForName("com.ibm.vxi.intp.Esentence")) :
              sentenceClass);
    // Like "p" above, sentenceClass is already set by "sentence", so "s" gets the same Class
    // object.
    map20.put($s,
              sentenceClass == null ?
              (sentenceClass = classForName("com.ibm.vxi.intp.Esentence")) :
              sentenceClass);
    map20.put($sub,
              subClass == null ?
              (subClass = classForName("com.ibm.vxi.intp.Esub")) :
              subClass);
              
    // new in-line elements for Speech Recognition Grammar Format, V1.0
    map20.put($ruleref,
              rulerefClass == null ?
              (rulerefClass = classForName("com.ibm.vxi.intp.Eruleref")) :
              rulerefClass);
    // Grammar in-line elements get the same cache pattern; nothing loaded here differs between the
    // two tables.
    map20.put($token,
              tokenClass == null ?
              (tokenClass = classForName("com.ibm.vxi.intp.Etoken")) :
              tokenClass);
    map20.put($tag,
              tagClass == null ?
              (tagClass = classForName("com.ibm.vxi.intp.Etag")) :
              tagClass);
    map20.put($oneof,
              oneofClass == null ?
              (oneofClass = classForName("com.ibm.vxi.intp.Eoneof")) :
              oneofClass);
    map20.put($item,
              itemClass == null ?
              (itemClass = classForName("com.ibm.vxi.intp.Eitem")) :
              itemClass);
              
    // Grammar additions.
    map20.put($rule,
              ruleClass == null ?
              (ruleClass = classForName("com.ibm.vxi.intp.Erule")) :
              ruleClass);
    // Grammar additions end the 2.0 table; map21 is filled next with the same sequence plus its
    // own entries.
    map20.put($example,
              exampleClass == null ?
              (exampleClass = classForName("com.ibm.vxi.intp.Eexample")) :
              exampleClass);    
    map20.put($lexicon,
              lexiconClass == null ?
              (lexiconClass = classForName("com.ibm.vxi.intp.Elexicon")) :
              lexiconClass);
    
    
    // 2.1    
    map21.put($assign,
              assignClass == null ?
              (assignClass = classForName("com.ibm.vxi.intp.Eassign")) :
              assignClass);
    // From here on most cache fields are already set by the 2.0 entries, so map21 mostly reuses
    // Class objects instead of loading them. The loads that still happen are the 2.1-only classes
    // and the _21 replacements.
    map21.put($block,
              blockClass == null ?
              (blockClass = classForName("com.ibm.vxi.intp.Eblock")) :
              blockClass);
    map21.put($catch,
              catchClass == null ?
              (catchClass = classForName("com.ibm.vxi.intp.Ecatch")) :
              catchClass);
    map21.put($choice,
              choiceClass == null ?
              (choiceClass = classForName("com.ibm.vxi.intp.Echoice")) :
              choiceClass);
    map21.put($clear,
              clearClass == null ?
              (clearClass = classForName("com.ibm.vxi.intp.Eclear")) :
              clearClass);
    // Only in map21; dataClass is null here, so Edata is loaded at this point, during NodeMap
    // initialization.
    map21.put($data,
              dataClass == null ?
              (dataClass = classForName("com.ibm.vxi.intp.Edata")) :
              dataClass);
    // Uses its own cache field, so this load does not disturb disconnectClass, which map20 already
    // holds.
    map21.put($disconnect,
              disconnect21Class == null ?
              (disconnect21Class =
               classForName("com.ibm.vxi.intp.Edisconnect_21")) :
              disconnect21Class);
    map21.put($else,
              elseClass == null ?
              (elseClass = classForName("com.ibm.vxi.intp.Eelse")) :
              elseClass);
    map21.put($elseif,
              elseifClass == null ?
              (elseifClass = classForName("com.ibm.vxi.intp.Eelseif")) :
              elseifClass);
    map21.put($enumerate,
              enumerateClass == null ?
              (enumerateClass = classForName("com.ibm.vxi.intp.Eenumerate")) :
              enumerateClass);
    map21.put($error, 
              errorClass == null ?
              (errorClass = classForName("com.ibm.vxi.intp.Eerror")) :
              errorClass);
    map21.put($exit,
              exitClass == null ?
              (exitClass = classForName("com.ibm.vxi.intp.Eexit")) :
              exitClass);
    map21.put($field,
              fieldClass == null ?
              (fieldClass = classForName("com.ibm.vxi.intp.Efield")) :
              fieldClass);
    map21.put($filled,
              filledClass == null ?
              (filledClass = classForName("com.ibm.vxi.intp.Efilled")) :
              filledClass);
    // Only in map21; foreachClass is loaded here for the first time.
    map21.put($foreach,
              foreachClass == null ?
              (foreachClass = classForName("com.ibm.vxi.intp.Eforeach")) :
              foreachClass);
    map21.put($form,
              formClass == null ?
              (formClass = classForName("com.ibm.vxi.intp.Eform")) :
              formClass);
    map21.put($goto,
              gotoClass == null ?
              (gotoClass = classForName("com.ibm.vxi.intp.Egoto")) :
              gotoClass);
    // grammar21Class is still null here, so a separate class is loaded; the 2.0 table keeps
    // grammarClass for the same key.
    map21.put($grammar,
              grammar21Class == null ?
              (grammar21Class = classForName("com.ibm.vxi.intp.Egrammar_21")) :
              grammar21Class);
    map21.put($help,
              helpClass == null ?
              (helpClass = classForName("com.ibm.vxi.intp.Ehelp")) :
              helpClass);
    map21.put($if,
              ifClass == null ?
              (ifClass = classForName("com.ibm.vxi.intp.Eif")) :
              ifClass);
    map21.put($initial,
              initialClass == null ?
              (initialClass = classForName("com.ibm.vxi.intp.Einitial")) :
              initialClass);
    map21.put($link,
              linkClass == null ?
              (linkClass = classForName("com.ibm.vxi.intp.Elink")) :
              linkClass);
    map21.put($log,
              logClass == null ?
              (logClass = classForName("com.ibm.vxi.intp.Elog")) :
              logClass);
    map21.put($menu,
              menuClass == null ?
              (menuClass = classForName("com.ibm.vxi.intp.Emenu")) :
              menuClass);
    map21.put($meta,
              metaClass == null ?
              (metaClass = classForName("com.ibm.vxi.intp.Emeta")) :
              metaClass);
    map21.put($metadata,
              metadataClass == null ?
              (metadataClass = classForName("com.ibm.vxi.intp.Emetadata")) :
              metadataClass);
    map21.put($noinput,
              noinputClass == null ?
              (noinputClass = classForName("com.ibm.vxi.intp.Enoinput")) :
              noinputClass);
    map21.put($nomatch,
              nomatchClass == null ?
              (nomatchClass = classForName("com.ibm.vxi.intp.Enomatch")) :
              nomatchClass);
    map21.put($object,
              objectClass == null?
              (objectClass = classForName("com.ibm.vxi.intp.Eobject")) :
              objectClass);
    map21.put($option,
              optionClass == null ?
              (optionClass = classForName("com.ibm.vxi.intp.Eoption")) :
              optionClass);
    map21.put($param,
              paramClass == null ?
              (paramClass = classForName("com.ibm.vxi.intp.Eparam")) :
              paramClass);
    map21.put($prompt,
              promptClass == null ?
              (promptClass = classForName("com.ibm.vxi.intp.Eprompt")) :
              promptClass);
    map21.put($property,
              propertyClass == null ?
              (propertyClass = classForName("com.ibm.vxi.intp.Eproperty")) :
              propertyClass);
    map21.put($record,
              recordClass == null ?
              (recordClass = classForName("com.ibm.vxi.intp.Erecord")) :
              recordClass);
    map21.put($reprompt,
              repromptClass == null ?
              (repromptClass = classForName("com.ibm.vxi.intp.Ereprompt")) :
              repromptClass);
    map21.put($return,
              returnClass == null ?
              (returnClass = classForName("com.ibm.vxi.intp.Ereturn")) :
              returnClass);
    // Replaces the 2.0 script class for this table only, through script21Class.
    map21.put($script,
              script21Class == null ?
              (script21Class = classForName("com.ibm.vxi.intp.Escript_21")) :
              script21Class);
    map21.put($subdialog,
              subdialogClass == null ?
              (subdialogClass = classForName("com.ibm.vxi.intp.Esubdialog")) :
              subdialogClass);
    map21.put($submit,
              submitClass == null ?
              (submitClass = classForName("com.ibm.vxi.intp.Esubmit")) :
              submitClass);
    map21.put($throw,
              throwClass == null ?
              (throwClass = classForName("com.ibm.vxi.intp.Ethrow")) :
              throwClass);
    // Replaces the 2.0 transfer class for this table only, through transfer21Class.
    map21.put($transfer,
              transfer21Class == null ?
              (transfer21Class =
               classForName("com.ibm.vxi.intp.Etransfer_21")) :
              transfer21Class);
    map21.put($value,
              valueClass == null ?
              (valueClass = classForName("com.ibm.vxi.intp.Evalue")) :
              valueClass);
    map21.put($var,
              varClass == null ?
              (varClass = classForName("com.ibm.vxi.intp.Evar")) :
              varClass);
    map21.put($vxml,
              vxmlClass == null ?
              (vxmlClass = classForName("com.ibm.vxi.intp.Evxml")) :
              vxmlClass);

    // In-line elements for Speech Synthesis Markup Language, V1.0
    map21.put($audio,
              audioClass == null ?
              (audioClass = classForName("com.ibm.vxi.intp.Eaudio")) :
              audioClass);
    map21.put($break,
              breakClass == null ?
              (breakClass = classForName("com.ibm.vxi.intp.Ebreak")) :
              breakClass);
    map21.put($emphasis,
              emphasisClass == null ?
              (emphasisClass = classForName("com.ibm.vxi.intp.Eemphasis")) :
              emphasisClass);
    // The only speech synthesis name whose class differs between the two tables; map20 keeps
    // markClass.
    map21.put($mark,
              mark21Class == null ?
              (mark21Class = classForName("com.ibm.vxi.intp.Emark_21")) :
              mark21Class);
    map21.put($phoneme,
              phonemeClass == null ?
              (phonemeClass = classForName("com.ibm.vxi.intp.Ephoneme")) :
              phonemeClass);
    map21.put($prosody,
              prosodyClass == null ?
              (prosodyClass = classForName("com.ibm.vxi.intp.Eprosody")) :
              prosodyClass);
    map21.put($sayas,
              sayasClass == null ?
              (sayasClass = classForName("com.ibm.vxi.intp.Esayas")) :
              sayasClass);
    map21.put($voice,
              voiceClass == null ?
              (voiceClass = classForName("com.ibm.vxi.intp.Evoice")) :
              voiceClass);
    map21.put($paragraph,
              paragraphClass == null ?
              (paragraphClass = classForName("com.ibm.vxi.intp.Eparagraph")) :
              paragraphClass);
    // As in the 2.0 table, "p" and "paragraph" share paragraphClass, which is already loaded at
    // this point.
    map21.put($p,
              paragraphClass == null ?
              (paragraphClass = classForName("com.ibm.vxi.intp.Eparagraph")) :
              paragraphClass);
    map21.put($sentence,
              sentenceClass == null ?
              (sentenceClass = classForName("com.ibm.vxi.intp.Esentence")) :
              sentenceClass);
    // As in the 2.0 table, "s" and "sentence" share sentenceClass.
    map21.put($s,
              sentenceClass == null ?
              (sentenceClass = classForName("com.ibm.vxi.intp.Esentence")) :
              sentenceClass);
    map21.put($sub,
              subClass == null ?
              (subClass = classForName("com.ibm.vxi.intp.Esub")) :
              subClass);
              
    // new in-line elements for Speech Recognition Grammar Format, V1.0
    map21.put($ruleref,
              rulerefClass == null ?
              (rulerefClass = classForName("com.ibm.vxi.intp.Eruleref")) :
              rulerefClass);
    map21.put($token,
              tokenClass == null ?
              (tokenClass = classForName("com.ibm.vxi.intp.Etoken")) :
              tokenClass);
    map21.put($tag,
              tagClass == null ?
              (tagClass = classForName("com.ibm.vxi.intp.Etag")) :
              tagClass);
    map21.put($oneof,
              oneofClass == null ?
              (oneofClass = classForName("com.ibm.vxi.intp.Eoneof")) :
              oneofClass);
    map21.put($item,
              itemClass == null ?
              (itemClass = classForName("com.ibm.vxi.intp.Eitem")) :
              itemClass);
              
    // Grammar additions.
    map21.put($rule,
              ruleClass == null ?
              (ruleClass = classForName("com.ibm.vxi.intp.Erule")) :
              ruleClass);
    map21.put($example,
              exampleClass == null ?
              (exampleClass = classForName("com.ibm.vxi.intp.Eexample")) :
              exampleClass);               
    // Last entry; once the static block completes, both tables are full before any getMap call can
    // return them.
    map21.put($lexicon,
              lexiconClass == null ?
              (lexiconClass = classForName("com.ibm.vxi.intp.Elexicon")) :
              lexiconClass);
  }
}
