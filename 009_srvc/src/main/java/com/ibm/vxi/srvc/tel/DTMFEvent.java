/*
 * Describes one DTMF outcome as a result type, the pressed-key string and its semantic script,
 * with the grammar that produced it as the event source. The one-argument constructor is for
 * outcomes with no grammar, such as a rejection or no input. It supplies a shared placeholder
 * grammar so the source is never null, and it leaves the key tones and script null.
 */
package com.ibm.vxi.srvc.tel;

import com.ibm.vxi.srvc.Grammar;

import java.util.EventObject;
import java.util.HashMap;

/**
 * <code>DTMFEvent</code> is the event object that represents the DTMF input
 * occured during <i>recognition</i> processing.
 *
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */

public class DTMFEvent extends EventObject {
  /** Result type assigned before recognition starts */
  public static final int RESULT_ACCEPTED = 1;
  /** Result type when the user input does not match any of the grammars */
  public static final int RESULT_REJECTED = 2;
  /** Result type when no DTMF is received within DTMF digit segment (NetFax)where previous digits have matched a grammar */
  public static final int RESULT_NOINPUT = 3;

  /** The result type */
  private int id;
  /**
   * A string of DTMF keys; null if result type is NOINPUT
   */
  private String keyTones;
  /** A String the semantic interpretation script for the key tones */
  private String siScript;


  /**
   * Construct a DTMFEvent.
   * @param source the <code>Grammar</code> that generates the event.
   * @param eventId the event type.
   * @param keyTones the DTMF key tones.
   * @param siScript the SI script attached to utterance.
   */
  public DTMFEvent(Grammar source, int eventId, String keyTones, String siScript) {
    // EventObject throws IllegalArgumentException for a null source, so callers without a grammar
    // must use the one-argument constructor.
    super(source);
    this.id = eventId;
    this.keyTones = keyTones;
    this.siScript = siScript;
  }

 
  /**
   * Construct a DTMFEvent.
   * @param eventId the event type.
   */
  public DTMFEvent(int eventId) {
    // NO_GRAMMAR_MATCH is set during class initialisation, before any instance can be built, even
    // though it is declared further down.
    this(NO_GRAMMAR_MATCH, eventId, null, null);
  }

    /**
     * Get the event type.
     * @return the result type.
     */
  public int getId() {
    return id;
  }
  
  /**
   * Get the DTMF key tones.
   * @return a String representing the utterance of the matched active; null if the recognizer rejects or result type is NOINPUT. key1 key2...'
   */
  public String getKeyTones() {
    return keyTones;
  }
  
    /**
     * Get the semantic interpretation script.
     * @return String the semantic interpretation script for the key tones.
     */
  public String getSIScript() {
    return siScript;
  }

 
    /** 
     * Convert the object to String.
     * @return a String representation of the events' data.
     */
  public String toString() {
    // Null fields are appended as the text "null", so new DTMFEvent(3) gives "[DTMFEvent (id=3)
    // (keyTones=null) (siScript=null) ]". The source grammar is not included.
    StringBuffer buffer = new StringBuffer(64);

    buffer.append("[DTMFEvent (id="); buffer.append(id).append(") ");
    buffer.append("(keyTones="); buffer.append(keyTones).append(") ");
    buffer.append("(siScript="); buffer.append(siScript).append(") ");
    buffer.append(']');
    return buffer.toString();
  }


  /** Grammar object registered as source for no match DTMF events */
  private static final Grammar NO_GRAMMAR_MATCH = new Grammar(){
     /** Get HTTP-EQUIV declaration from the grammar's URL.
      * @return grammar HTTP-EQUIV declaration.
      */
      public HashMap getHttpEquivDecl(){
        return null;
      }
     public String toString(){
       return "NO MATCHING GRAMMAR";
     }
  };

}
