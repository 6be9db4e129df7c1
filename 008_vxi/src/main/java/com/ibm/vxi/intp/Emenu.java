/*
 * Models a menu element. setAttributes reads id, scope, accept and dtmf, and the getAttributeAs
 * methods answer for those before deferring to Node. validate runs on the children array c: it
 * numbers choices for DTMF, rejects scoped grammars inside choices, and then builds inline grammar
 * strings that each Echoice keeps in dtmfInline and voiceInline. enterScope and exitScope add and
 * remove each choice's scoped grammars under identical conditions, so they work as a pair. exec
 * collects input unless a result is passed in, then hands control to the matched choice or link.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;

final class Emenu extends Node implements ShadowVars, Gscope {
  String id = null;
  /**
   * Scope code: getAttributes reports 8 as "dialog" and every other value as "document", and
   * enterScope and exitScope compare it with 7 and 8.
   */
  int scope = 8;
  /**
   * Accept code: 1 is reported as "exact" and any other value as "approximate".
   */
  int accept = 1;
  /**
   * When true, validate hands out keys 1 to 9 to choices that lack their own dtmf value.
   */
  boolean dtmf = false;
  static final long serialVersionUID = 5200L;

  Emenu() {
    super(MENU, (short) (DOC_ITEM | DIALOG_ITEM));
  }

  String getAttributeAsString(short attr) throws IllegalArgumentException {
    switch(attr) {
      case AttrType.A_ID:
        return id;

      default:
        return super.getAttributeAsString(attr);
    }
  }

  int getAttributeAsInt(short attr) throws IllegalArgumentException {
    switch(attr) {
      case AttrType.A_ACCEPT:
        return accept;

      case AttrType.A_SCOPE:
        return scope;

      default:
        return super.getAttributeAsInt(attr);
    }
  }

  boolean getAttributeAsBoolean(short attr) throws IllegalArgumentException {
    switch(attr) {
      case AttrType.A_DTMF:
        return dtmf;

      default:
        return super.getAttributeAsBoolean(attr);
    }
  }

  void setAttributes(Attributes attributes) {
    id = attributes.getValue("id");
    scope = AttrType.getScopeValue(attributes);
    accept = AttrType.getAcceptValue(attributes);
    dtmf = AttrType.getBoolean(attributes.getValue("dtmf"), dtmf);
  }

  Attr[] getAttributes() {
    // Maps the numeric codes back to attribute words, so any scope other than 8 is written as
    // document and any accept other than 1 as approximate.
    return new Attr[]{
             new Attr("id", id),
             new Attr("scope", scope == 8 ?
                       "dialog" : "document"),
             new Attr("accept", accept == 1 ? "exact" :
                       "approximate"),
             new Attr("dtmf", dtmf)
           };
  }

  /** Overrides the base class method to perform checks for correctness. */
  void validate() throws IllegalStateException {
    // A menu with no children has nothing to check, and validate then also skips
    // createDynamicGrammars.
    if ( c == null ) {
      return;
    }

    if ( dtmf ) {
      // Next index into DTMFKEYS; it advances only when a key is assigned, so numbering stays
      // contiguous around choices with their own dtmf. Example: choices with dtmf null, "0", null
      // end up with "1", "0", "2". After nine assignments, later choices without dtmf stay null.
      int dtmfnum = 1;

      for ( int i = 0; i < c.length; i++ ) {
        if ( c[i].type == CHOICE ) {
          Echoice choice = (Echoice) c[i];

          /**
           * If dtmfnum is between 1 and 9, and no dtmf attrib is
           * specified for this choice, assign a dtmfnum as the dtmf
           * attrib and increment dtmfnum.
           */
          if ( ( choice.dtmf == null ) && ( dtmfnum < 10 ) ) {
            choice.dtmf = DTMFKEYS[dtmfnum++];
          }
          // else check the range.
          else if ( choice.dtmf != null ) {
            for ( int j = 0; j < choice.dtmf.length(); j++ ) {
              // every char must be one of '*', '#' or '0'.
              if ( "*#0".indexOf(choice.dtmf.charAt(j), 0) == -1 ) {
                throw new IllegalStateException(
                          "Choice specifies out of range dtmf value");
              }
            }
          }
        }
      }
    }

    // Runs whether or not dtmf is set: any grammar child of a choice whose scope field is not -999
    // aborts validation.
    for ( int i = 0; i < c.length; i++ ) {
      // Grammar scope cannot be set in the scope of menu.
      if ( ( c[i].type == CHOICE ) && ( c[i].c != null ) ) {
        Echoice choice = (Echoice) c[i];

        for ( int j = 0; j < choice.c.length; j++ ) {
          if ( ( choice.c[j].type == GRAMMAR ) &&
               ( ( (Egrammar) choice.c[j] ).scope != -999 ) ) {
            throw new IllegalStateException(
                 "Grammar scope cannot be defined within container element");
          }
        }
      }
    }

    // Must come after the DTMF numbering above, because the dtmf grammar is built from
    // choice.dtmf, including the keys just assigned.
    createDynamicGrammars(c);
  }

  /**
   * No earlier result is passed, so input is always collected afresh.
   */
  Object exec(IContext ctxt) throws CatchEvent {
    return exec(ctxt, null);
  }

  /** Overrides the base class exec. */
  Object exec(IContext ctxt, InputResult result) throws CatchEvent {
    Logger logger = SystemLogger.getLogger();

    Result r;
    ctxt.getScope();

    if ( SystemLogger.isEnabled(32) ) {
      logger.log(32, 50528, toStringTag());
    }

    // A caller-supplied result skips input collection; otherwise the menu collects input itself
    // and records it as the application's last result.
    r = result;
    if ( r == null ) {
      r = ctxt.collectInput(this);
      ctxt.setApplicationLastResult((InputResult) r);
    }

    // The target node decides who handles the input: this menu dispatches to the matching choice
    // (the grammar source itself, or a grammar's parent choice), a link runs itself, and any other
    // target leaves the collected result as the return value.
    Node evaltor = ((InputResult) r).getTargetNode();
    Node inputproc = ((InputResult) r).getGrammarSourceNode();

    if ( evaltor == this ) {
      if ( inputproc.type == CHOICE ) {
        r = (Result) inputproc.exec(ctxt);
      }
      else if ( ( inputproc.type == GRAMMAR ) && ( inputproc.p.type == CHOICE ) ) {
        r = (Result) inputproc.p.exec(ctxt);
      }
    }
    else if ( evaltor.type == LINK ) {
      r = (Result) evaltor.exec(ctxt);
    }

    if ( SystemLogger.isEnabled(64) ) {
      logger.log(64, 50528);
    }

    return r;
  }

  /**
   * Each choice child adds its scoped grammars only for the pairs event 2000 with scope 7 and
   * event 2001 with scope 8; other combinations add nothing.
   */
  public void enterScope(IContext ctxt, short event)
                              throws CatchEvent {
    Logger logger = SystemLogger.getLogger();

    if ( SystemLogger.isEnabled(32)) {
      logger.log(32, 50529);
    }

    if ( c != null ) {
      for ( int i = 0; i < c.length; i++ ) {
        if ( c[i].type == CHOICE ) {
          if ( ( event == 2000 ) &&
               ( getAttributeAsInt(AttrType.A_SCOPE) == 7 ) ) {
            ( (Grammar) c[i]).addScopedGrammars(ctxt, this);
          }
          else if ( ( event == 2001 ) &&
                    ( getAttributeAsInt(AttrType.A_SCOPE) ==
                      8 )
                  ) {
            ( (Grammar) c[i]).addScopedGrammars(ctxt, this);
          }
        }
      }
    }

    if ( SystemLogger.isEnabled(64)) {
      logger.log(64, 50529);
    }
  }

  /**
   * Uses the same event and scope test as enterScope, so grammars added on entry are removed on
   * the matching exit.
   */
  public void exitScope(IContext ctxt, short event)
                             throws CatchEvent {
    Logger logger = SystemLogger.getLogger();

    if ( SystemLogger.isEnabled(32)) {
      logger.log(32, 50530);
    }

    if ( c != null ) {
      for ( int i = 0; i < c.length; i++ ) {
        if ( c[i].type == CHOICE ) {
          if ( ( event == 2000 ) &&
               ( getAttributeAsInt(AttrType.A_SCOPE) == 7 ) ) {
            ( (Grammar) c[i]).removeScopedGrammars(ctxt);
          }
          else if ( ( event == 2001 ) &&
                    ( getAttributeAsInt(AttrType.A_SCOPE) ==
                      8 )
                  ) {
            ( (Grammar) c[i]).removeScopedGrammars(ctxt);
          }
        }
      }
    }

    if ( SystemLogger.isEnabled(64)) {
      logger.log(64, 50530);
    }
  }
  /**
   * Create the dynamic grammars for the children that are CHOICEs.
   */
  private void createDynamicGrammars(Node [] nodes) {
    // For each choice, gathers its CDATA text into term with newlines turned to spaces and the
    // ends trimmed, and notes whether it holds a nested grammar; term stays null when the choice
    // has no children.
    for ( int i = 0; i < nodes.length; i++ ) {
      if ( nodes[i].type == CHOICE ) {
        Echoice choice = (Echoice) nodes[i];

        String inline;
        boolean nested_grammar = false;
        // Both rule names use the menu's uid, so every choice in one menu gets the same rule
        // names, each in its own grammar document.
        String dtmf_name = "_dtmf_choice" + this.uid;
        String voice_name = "_voice_choice" + this.uid;

        String term = null;
        StringBuffer term_buffer = null;

        if ( choice.c != null ) {
          term_buffer = new StringBuffer();

          for ( int j = 0; j < choice.c.length; j++ ) {
            switch ( choice.c[j].type ) {
              case GRAMMAR :
                nested_grammar = true;
                break;

              case CDATA :
                term_buffer.append(choice.c[j].toString().
                                     replace('\n', ' '));
                break;
            }
          }
          term = term_buffer.toString().trim();
        }


        /**
         * Walk up to the root node.
         */
        Node rootne = null;

        for ( rootne = p; rootne.type != VXML; rootne = rootne.p ) {}

        /**
         * If dtmf attribute is present create a dynamic grammar
         * and remember it in the slot dtmfInline
         */
        if ( choice.dtmf != null ) {
          // The DTMF grammar matches the normalized key sequence and returns the choice text, or
          // the raw dtmf string when the choice has no children. Example: dtmf "1" with text
          // "Sports" yields the tag $="Sports".
          StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
          sb.append("<grammar version=\"1.0\"" +
                      " xmlns=\"http://www.w3.org/2001/06/grammar\"" +
                      " root=\"" + dtmf_name + "\"");
          sb.append(' ');
          sb.append("mode=\"").append("dtmf").append("\"");
          sb.append(">");
          sb.append("<rule scope=\"public\" id=");
          sb.append("\"");
          sb.append(dtmf_name);
          sb.append("\"");
          sb.append(">");
          sb.append("<item>");
          sb.append(normalizeDtmfAttr(choice.dtmf));
          sb.append("</item>");
          sb.append("<tag>");
          sb.append("$=");
          sb.append("\"");
          if ( term != null ) {
            sb.append(term);
          }
          else {
            sb.append(choice.dtmf);
          }
          sb.append("\"");
          sb.append("</tag>");
          sb.append("</rule>");
          sb.append("</grammar>");

          inline = sb.toString();
          choice.dtmfInline = inline;
        }

        /**
         * If the choice has text and no nested grammar, create a voice
         * grammar from the text and remember it in the slot voiceInline.
         */
        if ( ( nested_grammar == false ) && ( term != null ) ) {
          // Built only when the choice has text and no nested grammar takes over recognition.
          StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");

          sb.append("<grammar version=\"1.0\"" +
                      " xmlns=\"http://www.w3.org/2001/06/grammar\"" +
                      " root=\"" + voice_name + "\"");
          sb.append(' ');
          sb.append("mode=\"").append("voice").append("\"");
          sb.append(">");
          sb.append("<rule scope=\"public\" id=");
          sb.append("\"");
          sb.append(voice_name);
          sb.append("\"");
          sb.append(">");

          // Correct optional repeats need to be manually generated.
          if ( choice.accept == 2 ) {
            // With accept 2 each space-separated word becomes its own optional item, so "check
            // balance" yields two items with repeat 0-1 and can match either word alone or both in
            // order; the tag still returns the whole phrase.
            StringTokenizer st = new StringTokenizer(term, " ");

            while ( st.hasMoreTokens() ) {
              String t;
              t = st.nextToken().trim();
              if ( ( t == null ) || ( t.equals("") ) ) {
                continue;
              }
              sb.append("<item repeat=\"0-1\">");
              sb.append(t);
              sb.append("</item>");
            }
          }
          else {
            // Otherwise the whole phrase must be spoken as one item.
            sb.append("<item>");
            sb.append(term);
            sb.append("</item>");
          }
          sb.append("<tag>");
          sb.append("$=");
          sb.append("\"");
          sb.append(term);
          sb.append("\"");
          sb.append("</tag>");
          sb.append("</rule>");
          sb.append("</grammar>");
          inline = sb.toString();
          choice.voiceInline = inline;
        }
      }
    }

  }

  /**
   * Index 0 is an empty placeholder, so validate's counter, starting at 1 and stopping below 10,
   * picks "1" through "9".
   */
  public static final String[] DTMFKEYS = {
                                    "", "1", "2", "3", "4",
                                    "5", "6", "7", "8", "9"
                                  };
}
