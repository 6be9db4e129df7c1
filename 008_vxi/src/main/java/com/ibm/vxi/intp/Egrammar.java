/*
 * Models a grammar element, given either as an external src or as inline child content.
 * setAttributes parses the fetch, language, mode, scope and weight attributes, and validate then
 * rewrites inline content into a single text child. addScopedGrammars and removeScopedGrammars
 * register and drop the grammar with the IContext, as Eform.enterScope and exitScope call them.
 * External sources are fetched first unless isFetchable rules them out, and toString prints inline
 * SRGS XML as a grammar element around the original content.
 */
package com.ibm.vxi.intp;

import com.ibm.vxi.resmgr.FetchProperties;
import com.ibm.vxi.utils.Logger;
import com.ibm.vxi.utils.SystemLogger;

import java.net.URI;
import java.util.Locale;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

class Egrammar extends Node implements Grammar {
  static final long serialVersionUID = 5200L;

  /*
   * xml gram
   */
  static final String XML_HEADER_OPEN = "<?xml version=\"1.0\"?>";
  
  /*
   * static variables used for type attribute
   */
  static final String SRGS_XML      = "application/srgs+xml";
  static final String SRGS_ABNF     = "application/srgs";
  static final String IBM_FSG       = "application/x-ibmfsg";
  static final String IBM_NGRAM     = "application/x-ibm-ngram";

  /*
   * static variables used for src attribute
   */
  static final String IBMFSG        = ".fsg";
  static final String SRGSGRXML     = ".grxml";
  static final String ABNFGRAM      = ".gram";
  static final String BUILTIN       = "builtin:";
  static final String DTMFGRAM      = "dtmf/";
  /**
   * VOICGRAM and DTMFGRAM are searched for inside a builtin src to fix the mode; when both appear,
   * voice wins.
   */
  static final String VOICGRAM      = "grammar/";

  /*
   * static variables used for inline SRGS XML processing
   */
  static final String START_RULE    = "<rule scope=\"public\" id=";
  static final String END_RULE      = "</rule>";
  static final String START_ITEM    = "<item>";
  static final String START_ITEM_REPEAT    = "<item repeat=\"0-1\">";
  static final String END_ITEM      = "</item>";
  static final String START_TAG     = "<tag>";
  static final String END_TAG       = "</tag>";
  static final String SISR_DOLLAR   = "$=";
  static final String EQUALS        = "=\"";
  /**
   * validate builds the wrapper for inline SRGS XML from XML_HEADER_OPEN, START_GRAMMAR, the
   * xml:lang, mode, tag-format and xml:base prefixes, QUOTE, GREATER_THAN and END_GRAMMAR.
   */
  static final String START_GRAMMAR = "<grammar version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" root=\"";
  static final String ATTRXMLLANG   = "xml:lang=\"";
  static final String ATTRMODE      = "mode=\"";
  static final String ATTRTAGFMT    = "tag-format=\"";
  static final String ATTRXMLBASE   = "xml:base=\"";
  static final String END_GRAMMAR   = "</grammar>";
  static final String QUOTE         = "\"";
  static final String GREATER_THAN  = ">";

  String version;
  String root;
  String src;
  String type;

  String tagformat;
  String parms;

  Locale xmlLang;
  URI base;

  int fhint;
  int ftimeo;
  long maxage;
  long maxstale;
  int scope;
  int mode;

  float weight;
  
  int inlineID;

  /**
   * -999 and -99999 mark the fetch settings and scope as unset, and mode 9 is voice. Weight 1.0 is
   * passed to AttrType.getFloat as the value to keep when no weight attribute is given.
   */
  Egrammar() {
    super(GRAMMAR, FORM_ITEM);

    type = src = root = version = tagformat = null;
    base = null;
    xmlLang = null;

    ftimeo = -999;
    fhint = -999;

    maxage = -99999L;
    maxstale = -99999L;

    scope = -999;

//
// default mode value is "voice"
//
    mode = 9;

    weight = 1.0f;

    inlineID = 0;
    
    parms = null;
  }

  float getAttributeAsFloat(short k)
    throws IllegalArgumentException {
    float v = 0.0f;
    switch (k) {
      case AttrType.A_WEIGHT:
        v = weight;
        break;
      default:
        v = super.getAttributeAsFloat(k);
        break;
    }
    return v;
  }

  String getAttributeAsString(short k)
    throws IllegalArgumentException {
    String v = null;
    switch (k) {
      case AttrType.A_TAGFORMAT:
        v = tagformat;
        break;
      case AttrType.A_VERSION:
        v = version;
        break;
      case AttrType.A_PARMS:
        v = parms;
        break;
      case AttrType.A_ROOT:
        v = root;
        break;
      case AttrType.A_SRC:
        v = src;
        break;
      case AttrType.A_TYPE:
        v = type;
        break;
      case AttrType.A_LANG:
        v = (xmlLang != null) ? xmlLang.toString() : null;
        break;
      case AttrType.A_BASE:
        v = (base != null) ? base.toString() : null;
        break;
      default:
        v = super.getAttributeAsString(k);
        break;
    }
    return v;
  }

  int getAttributeAsInt(short k)
    throws IllegalArgumentException {
    int v = 0;
    switch (k) {
      case AttrType.A_FETCHHINT:
        v = fhint;
        break;
      case AttrType.A_FETCHTIMEOUT:
        v = ftimeo;
        break;
      case AttrType.A_SCOPE:
        v = scope;
        break;
      case AttrType.A_MODE:
        v = mode;
        break;
      default:
        v = super.getAttributeAsInt(k);
        break;
    }
    return v;
  }

  long getAttributeAsLong(short k) throws IllegalArgumentException {

    long v = 0L;
    switch (k) {
      case AttrType.A_MAXAGE:
        v = maxage;
        break;
      case AttrType.A_MAXSTALE:
        v = maxstale;
        break;
      default:
        v = super.getAttributeAsLong(k);
        break;
    }
    return v;
  }

  void setAttributes(Attributes a) throws IllegalArgumentException {
    /*
     * fetch attributes: need to do them first
     */
    fhint = AttrType.getFetchHintValue(a);
    ftimeo = AttrType.getDurationValue(a.getValue("fetchtimeout"));

    // As in Egoto, maxage and maxstale are kept in milliseconds unless they hold the unset -99999,
    // e.g. 60 becomes 60000.
    maxage = AttrType.getLong(a.getValue("maxage"));
    if (maxage != -99999L) {
      maxage *= 1000L;
    }
    maxstale = AttrType.getLong(a.getValue("maxstale"));
    if (maxstale != -99999L) {
      maxstale *= 1000L;
    }

    version = a.getValue("version");
    xmlLang = AttrType.getXMLLangValue(a);
    root = a.getValue("root");

    mode = AttrType.getGrammarModeValue(a);
    
    src = a.getValue("src");
    base = AttrType.getURIValue(a.getValue("xml:base"));
    type = a.getValue("type");
    tagformat = a.getValue("tag-format");
    weight = AttrType.getFloat(a.getValue("weight"), weight);

    parms = a.getValue("parms");
    
    /*
     * without a scope attribute, a grammar inside a form
     * takes the form's scope
     */
    if (a.getValue("scope") == null
      && p.type == FORM) {
      // The form's scope is read through its getAttributeAsInt, so a form left at its default
      // gives 8. Reaching this branch reads p.type, so the parent must be attached before
      // setAttributes runs.
      scope = p.getAttributeAsInt(AttrType.A_SCOPE);
    } else {
      scope = AttrType.getScopeValue(a);
    }
    
    /*
     * for builtin, the mode follows from the builtin type
     */
    if (src != null) {
      // A builtin src is checked by validateBuiltin first. One naming grammar/ then forces voice
      // (9) and one naming dtmf/ forces DTMF (10), overriding any mode attribute.
      if (src.startsWith(Egrammar.BUILTIN)) {
        validateBuiltin(src);
        if (src.indexOf(Egrammar.VOICGRAM) > -1) {
          mode = 9;
        } else if (src.indexOf(Egrammar.DTMFGRAM) > -1) {
          mode = 10;
        }
      }
    }
  }

  Attr[] getAttributes() {
    String qual = null;

    // Only 7 and 8 have names; any other scope, such as the unset -999, leaves qual null.
    switch(scope) {
      case 7: {
        qual = "document";
        break;
      }
      case 8: {
        qual = "dialog";
        break;
      }
    }

    return new Attr[] {
      new Attr("fetchhint", fhint),
      new Attr("fetchtimeout", ftimeo, "ms"),
      new Attr("maxage",
        (maxage == -99999L) ?
          -99999L : maxage/1000L),
      new Attr("maxstale",
        (maxstale == -99999L) ?
          -99999L : maxstale/1000L),
      new Attr("version", version),
      new Attr("xml:lang", xmlLang),
      new Attr("root", root),
      new Attr("mode",
        (mode == 9) ? "voice" : "dtmf"),
      new Attr("scope", qual),
      new Attr("src", src),
      new Attr("xml:base", base),
      new Attr("type", type),
      new Attr("tag-format", tagformat),
      new Attr("weight", weight),
      new Attr("parms", parms)
    };
  }

  void validate() throws IllegalStateException {
    /*
     * two possible cases - inline and external grammars
     */
    if (src != null
      && c != null) {
      throw new IllegalStateException("Grammar specifies both inline and external sources");
    } else if (src == null
      && c == null) {
      throw new IllegalStateException("Grammar doesn't specify inline or external sources");
    }

    /*
     * we know which one at this point!
     */
    if (c != null) {
      // A first child that is not CDATA means the content is SRGS XML elements; otherwise the
      // children are joined as grammar text in the branch below.
      if (c[0].type != CDATA) {
        /*
         * inline SRGS XML grammars
         * the SRGS-XML grammar must be wrapped in <grammar>
         * XML element as per spec.
         * 
         * first we convert to wrapped SRGS-XML grammar,
         * then the usual XML-SRGS processing is used.
         */
        if (root == null) {
          throw (new IllegalStateException(
              "Missing 'root' attribute for inline SRGS XML grammar"));
        }
        if (version != null 
            && version.equals("1.0")) {
          if (type != null 
              && !type.equals(SRGS_XML)) {
            throw new IllegalStateException("grammar type and content mismatch");
          }
          // An unset type becomes SRGS_XML, which toString later checks before printing this
          // grammar in its own format.
          type = SRGS_XML;
          // copy over the lines
          StringBuffer sbuf = new StringBuffer(XML_HEADER_OPEN);
          // an enclosing node of type 43 must exist
          Node node = p;
          while (node.type != VXML) {
            node = node.p;
          }

          // For root main, xml:lang en_US and voice mode, the result begins <?xml
          // version="1.0"?><grammar version="1.0" xmlns=... root="main" xml:lang="en-US"
          // mode="voice">, with the locale's underscore turned into a hyphen.
          sbuf.append(START_GRAMMAR).append(root).append(QUOTE);
          //
          // language attribute is only legal for voice grammar.
          //
          if(xmlLang != null && mode == 9) {
            sbuf.append(' ').append(ATTRXMLLANG)
                .append(xmlLang.toString().replace('_','-'))
                .append(QUOTE);
          }
          sbuf.append(' ');
          if(mode == 9) {
            sbuf.append(ATTRMODE).append("voice").append(QUOTE);
          } else {
            sbuf.append(ATTRMODE).append("dtmf").append(QUOTE);
          }
          if(tagformat != null) {
            sbuf.append(' ').
                 append(ATTRTAGFMT).append(tagformat).append(QUOTE).
                 append(' ');
          }
          if(base != null) {
            sbuf.append(' ').append(ATTRXMLBASE)
                .append(base)
                .append(QUOTE);
          }
          sbuf.append(GREATER_THAN).append('\n');
          // Each child is appended through its string form and then detached from this node and
          // from the array. c is nulled before addChild so that the old children do not remain
          // alongside the new text node.
          for(int i = 0; i < c.length; i++) {
            sbuf.append(c[i]);
            c[i].p = null;
            c[i] = null;
          }
          sbuf.append(END_GRAMMAR);
          c = null;
          Node text = new TcharData(sbuf.toString());
          text.uid = text.hashCode();
          addChild(text);
        } else {
          throw (new IllegalStateException("Missing or invalid Grammar version - must be 1.0"));
        }
      } else {
        // The first piece is trimmed and followed by a newline, the rest are appended unchanged,
        // and trim strips the whole buffer again.
        StringBuffer sbuf  = new StringBuffer(c[0].toString().trim());
        
        sbuf.append('\n');
        for (int i = 1; i < c.length; i++) {
          sbuf.append(c[i]);
          c[i].p = null;
          c[i] = null;
        }
        /*
         * the mode is taken from the grammar text
         */
        if (sbuf.indexOf("mode dtmf;") > -1) {
          mode = 10;
        } else {
          mode = 9;
        }
        c = null;
        Node text = new TcharData(trim(sbuf));
        text.uid = text.hashCode();
        addChild(text);
      }
    } else {
      // An external src ending in .fsg with no type is typed as IBM_FSG, which isFetchable then
      // refuses to fetch.
      if (type == null && src.endsWith(Egrammar.IBMFSG)) {
        type = IBM_FSG;
      }
    }
  }

  /**
   * throws IllegalArgumentException if the parameters are invalid
   * 
   * format of builtin:
   * builtin:type?param1=val1; .... parmn=valn;
   */
  static final void validateBuiltin(String src) 
    throws IllegalArgumentException {
    StringTokenizer stok = null;
    String token = null;
    int lend = -1;
    int leq = -1;
    /*
     * record min and max values, and see
     * if exact length (must be int)
     */
    int maxlength = Integer.MAX_VALUE;
    // MIN_VALUE and MAX_VALUE mean "not given", so the cross checks below only compare values that
    // were actually set.
    int minlength = Integer.MIN_VALUE;
    int length = Integer.MIN_VALUE;
    int value = -1;

    // Only digits builtins are checked. The text after 'digits?' is split on ';', and each part
    // must be name=value with an integer of at least 1. So minlength=0 fails here, and a
    // non-numeric value makes parseInt throw NumberFormatException, itself an
    // IllegalArgumentException.
    lend = src.indexOf("digits?");
    if (lend > -1) {
      lend = lend + "digits?".length();
      stok = new StringTokenizer(src.substring(lend),";");
      while (stok.hasMoreTokens()) {
        token = stok.nextToken();
        leq = token.indexOf('=');
        if (leq > -1) {
          value = Integer.parseInt(token.substring(leq+1));
        } else {
          throw new IllegalArgumentException("builtin specifies parameter without value:" + token);
        }
        if (value < 1) {
          throw new IllegalArgumentException("builtin parameter has invalid value");
        }
        // Names are matched with startsWith on the raw token, so an unrecognised name passes once
        // its value is valid, and a token with leading spaces matches no name.
        if (token.startsWith("minlength")) {
          minlength = value;
        } else if (token.startsWith("maxlength")) {
          maxlength = value;
        } else if (token.startsWith("length")) {
          length = value;
        }
      }
      // if we get here, need to check for
      // valid min, max and length specifications
      if (minlength > maxlength) {
        // For example, digits?minlength=5;maxlength=3 is rejected here.
        throw new IllegalArgumentException("minlength parameter is greater then maxlength");
      }
      // A given length must equal any given minlength and maxlength: digits?length=4;minlength=3
      // fails this check, while length=4;minlength=4 passes.
      if (length > Integer.MIN_VALUE 
        && minlength > Integer.MIN_VALUE 
        && length != minlength) {
        throw new IllegalArgumentException("length parameter conflicts with minlength");
      }
      if (length > Integer.MIN_VALUE 
        && maxlength < Integer.MAX_VALUE 
        && length != maxlength) {
        throw new IllegalArgumentException("length parameter conflicts with maxlength");
      }
    }
  }

  /**
   * Its own xml:lang, like its own xml:base below, takes precedence; otherwise the inherited
   * lookup answers.
   */
  Locale getXMLLang(IContext cx) {
    return ((xmlLang != null) ? xmlLang : super.getXMLLang(cx));
  }

  URI getXMLBase(IContext cx) {
    return ((base != null) ? base : super.getXMLBase(cx));
  }

  public void addScopedGrammars(IContext cx, Node p) throws CatchEvent {
    Logger s = SystemLogger.getLogger();
    FetchProperties.FetchEvent result = null;
    int state;

    if (SystemLogger.isEnabled(32)) {
      s.log(32, 50520);
    }

    // Inline grammars pass the single text child that validate left in c[0], so validate must have
    // run first.
    if(src == null) { // inline grammars
      cx.addGrammar(this, p, c[0].toString());
    } else if(isFetchable(type, src)){
      // State 1 registers the grammar together with the fetch result. States -1 and 2 are handed
      // to CatchEvent.makeEvent without registering, and any other state adds nothing.
      result = cx.fetchGrammar(this, src, false);
      if(result != null) {
        state = result.getState();
        switch(state) {
          case 1: {
            cx.addGrammar(this, p, result, src);
            break;
          }
          case -1:
          case 2: {
            CatchEvent.makeEvent(result);
            break;
          }
        }
      } else {
        // With no fetch result, or for sources isFetchable rejects, the grammar is still
        // registered with a null event and the src string.
        cx.addGrammar(this, p, (FetchProperties.FetchEvent) null, src);
      }
    } else {
      cx.addGrammar(this, p, (FetchProperties.FetchEvent) null, src);
    }

    if (SystemLogger.isEnabled(64)) {
      s.log(64, 50520);
    }
  }

  public void removeScopedGrammars(IContext cx) 
    throws CatchEvent {
    Logger s = SystemLogger.getLogger();

    if (SystemLogger.isEnabled(32)) {
      s.log(32, 50521);
    }

    // Only this node is passed to removeGrammar, unlike addGrammar, which also receives the owning
    // node.
    cx.removeGrammar(this);
    
    if (SystemLogger.isEnabled(64)) {
      s.log(64, 50521);
    }
  }

  public String toString(int d) {
    /*
     * inline SRGS XML grammars get their own output
     */
    if((c != null)&&(type != null)&&(type.equals(SRGS_XML))) {
      StringBuffer sbuf = new StringBuffer(Util.pad(d));
      String s = this.getClass().getName();
      // The tag name is the simple class name minus its first character, so
      // com.ibm.vxi.intp.Egrammar gives grammar; it is cut again at its last underscore, if there
      // is one.
      String token = s.substring(s.lastIndexOf('.')+2);

      if (token.indexOf('_') > -1) {
        token = token.substring(0,token.lastIndexOf('_'));
      }

      sbuf.append("<").append(token);
      Attr[] arr = getAttributes();
      Attr a = null;

      if (arr != null) {
        for (int i = 0; i < arr.length; i++) {
          a = arr[i];
          if (a.toString() != null) {
            sbuf.append(' ').append(a);
          }
        }
      }
      sbuf.append('>').append('\n');
      s = c[0].toString();
      // Skips the XML header, the wrapper's opening grammar tag and the newline validate put after
      // it. The output is then this element's own tag followed by the original content and the
      // wrapper's closing tag.
      sbuf.append(s.substring(s.indexOf('>', s.indexOf("?>")+2)+2)).append('\n');

      return(sbuf.toString());
    } else {
      return(super.toString(d));
    }
  }
 
  /**
   * trim a StringBuffer
   */
  static final String trim(StringBuffer sbuf) {
    String s = null;
    int len = sbuf.length();
    int st = 0;
    
    // Characters up to ' ' are stripped from both ends. A buffer made up only of such characters
    // is returned whole rather than as an empty string.
    while((st < len) && (sbuf.charAt(st) <= ' ')) {
      st++;
    }
    while((st < len) && (sbuf.charAt(len - 1) <= ' ')) {
      len--;
    }
    
    if(st < len) {
      s = sbuf.substring(st, len);
    } else {
      s = sbuf.toString();
    }
    
    return(s);
  }

  static final boolean isFetchable(String type, String src) {
    boolean b = true;
    
    // A type of IBM_FSG or IBM_NGRAM blocks fetching. With no type, only a builtin: src blocks it,
    // and src must then be non-null; builtin:digits given a type such as SRGS_XML still counts as
    // fetchable.
    if(type != null) {
      /*
       * IBM FSG and n-gram grammars are not fetched
       */
      if(type.equals(IBM_FSG)
        || type.equals(IBM_NGRAM)) {
        b = false;
      }
    } else {    // type == null
      if(src.startsWith(BUILTIN)) {
        b = false;
      } 
    }
    
    return(b);
  }
}
