/*
 * Carries one recognition outcome from a grammar to its listeners: a result type, optional
 * parallel arrays of words, confidence values and semantic scripts, and audio recording details
 * that can be attached later through setters. Events with a matching grammar use the five-argument
 * constructor. Outcomes without one, such as no input, use the one-argument constructor, which
 * puts a shared placeholder grammar in as the source. The arrays are stored and returned by
 * reference, so the event, its builder and its readers all share the same arrays.
 */
package com.ibm.vxi.srvc.asr;

import com.ibm.vxi.srvc.Grammar;

import java.util.EventObject;
import java.util.HashMap;

/**
 * <code>GrammarEvent</code> is the event object that represents grammar
 * matches by speech input or DTMF input.
 * The information available with this event includes the utterance, the confidence
 * level, the semantic interpretation script, and the result type (ACCEPTED, 
 * REJECTED, NOINPUT, MAXSPEECHTIMEOUT).
 *
 *
 * <b>Environment:</b><i> Voice, Interpreter</i><br>
 *
 */

public class GrammarEvent extends EventObject {
  /** Result type assigned before recognition starts */
  public static final int RESULT_ACCEPTED = 1;
  /** Result type when the user input does not match any of the grammars */
  public static final int RESULT_REJECTED = 2;
  /** Result type when the user does not speak within a certain period after a prompt */
  public static final int RESULT_NOINPUT = 3;
  /** Result type when maxspeechtimeout expires */
  public static final int RESULT_MAXSPEECHTIMEOUT = 4;
  
  /** The result type */
  private int id;
  /** An array representing the utterance of the matched active; null if result type is NOINPUT */
  private String[] utterance;
  /** An array of float containing the confidence levels of respective words in <code>utterance</code> */
  private float[] confLevel;
  /** An array of string representing the SI for respective words in <code>utterance</code> */
  private String[] siScript;
  
  /**
   * The audio fields start null and stay null until a setter runs; null means no recording details
   * were supplied, and toString never reports them.
   */
  private String audioURI = null;
  
  private Integer audioSize = null;

  private Integer audioDuration = null;
  /**
   * Construct a GrammarEvent.
   * @param source the <code>Grammar</code> that generates the event.
   * @param id the event type.
   * @param utterance the utterance of the matched active.
   * @param confLevel the list of the confidence levels of the matched active.
   * @param siScript the SI or semantic script attached to the utterance.
   */
  public GrammarEvent(Grammar source, int id, String[] utterance, float[] confLevel, String[] siScript) {
    // EventObject throws IllegalArgumentException for a null source, which is why the one-argument
    // constructor passes NULLGRAM instead of null.
    super(source);
    this.id = id;
    // The arrays are kept as given, without copying or checking. The three arrays need not be the
    // same length, and any of them may be null.
    this.utterance = utterance;
    this.confLevel = confLevel;
    this.siScript = siScript;
    audioURI = null;
    audioDuration = null;
    audioSize = null;
  }

 
  /**
   * Construct a GrammarEvent.
   * @param id the event type.
   */
  public GrammarEvent(int id) {
    // NULLGRAM is a static field set when the class is initialised, so it already has its value
    // here even though it is declared below. The resulting event has null utterance, confidence
    // and script arrays.
    this(NULLGRAM, id, null, null, null);
  }

    /**
     * Get the event type.
     * @return the result type.
     */
  public int getId() {
    return id;
  }
  
  /**
   * Get the utterrance.
   * @return an array of string representing the utterance of the matched active; null if result type is NOINPUT.
   */
  public String[] getUtterance() {
    return utterance;
  }

    /**
     * Get the confidence level of the match.
     * @return an array of floats containing the confidence levels of the matching grammar.
     * The value of the array element is within the range [-1,1]. Value -1 indicates result rejection.
     */
  public float[] getConfidenceLevel() {
    // Returned by reference: writing into this array changes what the event and every other holder
    // see.
    return confLevel;
  }
  
    /**
     * Get the semantic interpretation scripts.
     * @return an array of string representing the semantic interpretation script 
     * for respective words in utterence.
     */
  public String[] getSIScript() {
    return siScript;
  }

    /** 
     * Convert the object to String.
     * @return a String representation of the events' data.
     */
  public String toString() {
    // Output order is id, then utterance, then siScript, then confLevel; each array is skipped
    // when null and walked on its own length. For id 1, utterance {"yes"}, no scripts and
    // confLevel {0.9f} the result is "[GrammarEvent (id=1) (utterance[0]=yes) (confLevel[0]=0.9)
    // ]". A null element inside an array prints as "null".
    StringBuffer buffer = new StringBuffer(128);

    buffer.append("[GrammarEvent (id="); 
    buffer.append(id).append(") ");
    if (utterance != null) {
      for (int x = 0; x < utterance.length; x++) {
        buffer.append("(utterance[").append(x).append("]="); 
        buffer.append(utterance[x]); 
        buffer.append(") ");
      }
    }
    if (siScript != null) {
      for (int x = 0; x < siScript.length; x++) {
        buffer.append("(siScript[").append(x).append("]="); 
        buffer.append(siScript[x]); 
        buffer.append(") ");
      }
    }
    if (confLevel != null) {
      for (int x = 0; x < confLevel.length; x++) {
        buffer.append("(confLevel[").append(x).append("]="); 
        buffer.append(confLevel[x]); 
        buffer.append(") ");
      }
    }
    buffer.append(']');
    return buffer.toString();
  }
  /**
   * Get the URI of the recorded audio.
   *
   * @return the URI of the audio recording
   */
  public String getAudioURI(){
	  return audioURI;
  }
	/**
	 * Sets the audioURI
	 *
	 * @param audioURI the URI of the recorded audio
	 */
	public void setAudioURI(String audioURI){
	  this.audioURI = audioURI;
	}
  /**
   * Get the  size of the recorded audio.
   *
   * @return the  size of the audio recording
   */
  public Integer getAudioSize(){
	  return audioSize;
  }
  
	/**
	 * Sets the audioSize
	 *
	 * @param audioSize the size of the recorded audio
	 */
	public void setAudioSize(Integer audioSize){
	  this.audioSize = audioSize;
	}
	/**
	 * Sets the audioDuration
	 *
	 * @param audioDuration the duration of the recorded audio
	 */
	public void setAudioDuration(Integer audioDuration){
		this.audioDuration = audioDuration;
	}
  /**
   * Get the  duration of the recorded audio.
   *
   * @return the  duration of the audio recording
   */
  public Integer getAudioDuration(){
	 return audioDuration;
  }

  /**
   * Shared placeholder source for events built without a grammar; every such event returns this
   * same instance from getSource, and its getHttpEquivDecl always returns null.
   */
  private static Grammar NULLGRAM = new Grammar(){
    /**
     * Get HTTP-EQUIV declaration from the grammar's URL.
     *
     * @return grammar HTTP-EQUIV declaration.
     */
     public HashMap getHttpEquivDecl(){
	return null;
     }
    final String eyecatch = "null grammar";
  };

}
