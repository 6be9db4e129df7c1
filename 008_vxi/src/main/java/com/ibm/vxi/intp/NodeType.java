/*
 * Holds the numeric codes that nodes store. The element codes run from 1 to 63, and CDATA is 99.
 * The group codes are distinct powers of two, so several can be combined with bitwise OR and
 * tested with AND.
 */
package com.ibm.vxi.intp;

/**
 * Enumeration of IntP Node classes
 */
class NodeType
{
    /**
     * Element codes must stay distinct, because code such as Node.getProperty picks a node's kind
     * by comparing its type with these values.
     */
    final static short ASSIGN = 1;
    final static short AUDIO = 2;
    final static short BLOCK = 3;
    final static short CATCH = 4;
    final static short CHOICE = 5;
    final static short CLEAR = 6;
    final static short DISCONNECT = 7;
    final static short ELSE = 8;
    final static short ELSEIF = 9;
    final static short ENUMERATE = 10;
    final static short ERROR = 11;
    final static short EXIT = 12;
    final static short FIELD = 13;
    final static short FILLED = 14;
    final static short FORM = 15;
    final static short GOTO = 16;
    final static short GRAMMAR = 17;
    final static short HELP = 18;
    final static short IF = 19;
    final static short INITIAL = 20;
    final static short LINK = 21;
    final static short LOG = 22;
    final static short MENU = 23;
    final static short META = 24;
    final static short METADATA = 25;
    final static short NOINPUT = 26;
    final static short NOMATCH = 27;
    final static short OBJECT = 28;
    final static short OPTION = 29;
    final static short PARAM = 30;
    final static short PROMPT = 31;
    final static short PROPERTY = 32;
    final static short RECORD = 33;
    final static short REPROMPT = 34;
    final static short RETURN = 35;
    final static short SCRIPT = 36;
    final static short SUBDIALOG = 37;
    final static short SUBMIT = 38;
    final static short THROW = 39;
    final static short TRANSFER = 40;
    final static short VALUE = 41;
    final static short VAR = 42;
    final static short VXML = 43;

    // TTS
    final static short BREAK = 44;
    /**
     * Codes 44 to 53 continue the same numbering for speech-markup elements.
     */
    final static short EMPHASIS = 45;
    final static short MARK = 46;
    final static short PHONEME = 47;
    final static short PROSODY = 48;
    final static short SAYAS = 49;
    final static short VOICE = 50;

    final static short PARAGRAPH = 51;
    final static short SENTENCE = 52;
    final static short SUB = 53;

    // SRGS
    final static short RULEREF = 54;
    /**
     * Codes 54 to 61 cover grammar elements in the same sequence.
     */
    final static short TOKEN = 55;
    final static short TAG = 56;
    final static short ONEOF = 57;
    final static short ITEM = 58;
    final static short RULE = 59;
    final static short EXAMPLE = 60;
    final static short LEXICON = 61;
    
    /**
     * The codes continue the sequence after the grammar elements.
     */
    final static short FOREACH = 62;

    // other ...
    final static short DATA = 63;

    // not an element, but represents CDATA child node    
    final static short CDATA = 99;
    
    // clazz types
    final static short APP_ITEM = 0x0001;
    /**
     * Each group code uses its own bit, from 0x0001 up to 0x0400, so none overlaps another.
     */
    final static short DOC_ITEM = 0x0002;
    final static short DIALOG_ITEM = 0x0004;
    final static short FORM_ITEM = 0x0008;    
    final static short INPUT_ITEM = 0x0010;    
    final static short EXECUTE_ITEM = 0x0020;    
    final static short MISC_ITEM = 0x0040;
    final static short TTS_ITEM = 0x0080;    
    final static short SRGS_ITEM = 0x0100;
    final static short OUTPUT_ITEM = 0x0200;
    /**
     * 0x0400 is the highest bit in use, which leaves room in a short for more groups.
     */
    final static short CONTROL_ITEM = 0x0400;
}
