package com.ibm.vxi.intp;

import com.ibm.vxi.srvc.asr.GrammarEvent;
import com.ibm.vxi.srvc.tel.DTMFEvent;

/**
 * Result object for user input which contains the results of recognition. The
 * platform recognition results consist of 0 or more guesses. All the
 * values of all the guesses must be either String values or null. The 
 * confidences may be null. All arrays must be the same length when they
 * are not null.
 * 
 * <pre>
 *  Result(d) as Form(d) = Field(d)
 *
 * <!ATTLIST Result(d) inputmode (voice|dtmf) #IMPLIED>
 * <!ELEMENT utterance  PCDATA #IMPLIED>
 * <!--ATTLIST utterance confidence NUMBER #IMPLIED-->
 * <!--ATTLIST utterance timestamp TIME #IMPLIED-->
 * <!ELEMENT interpretation ANY #IMPLIED>
 * <!ELEMENT model (utterance, interpretation) #IMPLIED>
 * <!ELEMENT record (#PCDATA | audio)>
 * </pre>
 */

final class InputResult extends Result {
    private Object        siResult;
    private String        inputmode;
    private String[]      utterance;
    private String[]      interpret;
    private Float[]       confidence;
    private Node          grammarSourceNode;
    private Node          targetNode;
    private String        audioURI;
    private Integer       audioDuration;
    private Integer       audioSize;

    
    InputResult(Node ent,
                GrammarEvent event,
                Node grammarSourceNode,
                Node targetNode) {
        super(ent, (short) 1003, null);
        float[] conf;

        if (event.getUtterance() != null) {
            data = event.getUtterance()[0];
        }

        this.inputmode        = "voice";
        this.utterance        = event.getUtterance();
        this.interpret        = event.getSIScript();
        this.confidence       = null;
        this.grammarSourceNode  = grammarSourceNode;              
        this.targetNode       = targetNode;
        this.siResult         = null;
        this.audioURI         = event.getAudioURI();
        this.audioSize        = event.getAudioSize();
        this.audioDuration    = event.getAudioDuration();
        
        conf = event.getConfidenceLevel();
        if (conf != null) {
            confidence = new Float[conf.length];
            for (int i=0; i < conf.length; i++) {
                this.confidence[i] = new Float(conf[i]);
            }            
        }        
    }

    
    InputResult(Node ent,
                DTMFEvent event,
                Node grammarSourceNode,
                Node targetNode) {

        super(ent, (short) 1003, event.getKeyTones());
        
        this.inputmode        = "dtmf";
        this.grammarSourceNode  = grammarSourceNode;
        this.targetNode       = targetNode;
        this.siResult         = null;
        this.audioURI         = null;
        this.audioDuration    = null;
        this.audioSize        = null;
        
        if (event.getKeyTones() != null) {
            this.utterance      =  new String[] {event.getKeyTones()};
            this.interpret      =  new String[] {event.getSIScript()};
            this.confidence     =  new Float[] {CONFIDENT};
        } else {
            this.utterance      =  null;
            this.interpret      =  null;
            this.confidence     =  null;
        }
    }

    
    /**
     * @return the item that initiated the grammar
     */
    public Node getGrammarSourceNode() {
        return grammarSourceNode;
    }

    
    /**
     * @return the field part of the recognition result 
     */
    public Node getTargetNode() {
        return targetNode;
    }

    
    /**
     * Return the number of guesses available in this recognition result.
     */
    int getNumberOfGuesses() {
        return (utterance != null) ? utterance.length : 0;
    }

    
    /**
     * Get inputmode. Return voice or dtmf.
     */
    String getInputmode() {
        return inputmode;
    }

    
    /**
     * Get the interpretation of the utterance from the recognition result.
     * The interpretation must be a String. In VoiceXML, this is an ECMAScript
     * expression.
     */
    String getInterpretation(int i) {
        return interpret != null ? interpret[i] : null;
    }
    
    
    /**
     * Get the interpretation of the utterance from the first recognition result.
     * The interpretation must be a String. In VoiceXML, this is an ECMAScript
     * expression
     */
    String getInterpretation() {
        return interpret != null ? interpret[0] : null;
    }

    
    /**
     * Get the transcribed utterance from the recognition result.
     */
    String getUtterance(int i) {
        return utterance != null ? utterance[i] : null;
    }

    
    /**
     * Get the transcribed utterance from the first recognition result.
     */
    String getUtterance() {
        return utterance != null ? utterance[0] : null;
    }
    
    
    /**
     * Get confidence.  
     *
     * @param i index of the guess
     */
    Float getConfidence(int i) {
        return confidence != null ? confidence[i] : null;
    }

    
    /**
     * Get confidence of the first guess
     * 
     */  
    Float getConfidence() {
        return (confidence != null) ? confidence[0] : null;
    }
    
    
    /**
     * Get Speech Server transcription.
     * Media Resource specific.
     */  
    Object getSIResult() {
        return siResult;
    }

    
    /**
     * Set Speech Server transcription.
     * Media Resource specific.
     */  
    void setSIResult(Object siResult) {
        this.siResult = siResult;
    }
    
    
    /**
     * Returns the url of the audio recording associated
     * with the user utterance. This method is intended
     * for use with AUDIO scripting langauge.
     *
     * @return the audio recording url.
     */
    String getAudioURI() {
        return audioURI;
    }
    
    
    /**
     * Returns the duration, in milliseconds, of the audio recording
     * associated with the user utterance. This method is
     * intended for use with AUDIO scripting langauge.
     *
     * @return the audio recording duration.
     */
    Integer getAudioDuration() {
        return audioDuration;
    }

    
    /**
     * Returns the size, in bytes, of the audio recording
     * associated with the user utterance. This method is
     * intended for use with AUDIO scripting langauge.
     *
     * @return the audio recording size.
     */
    Integer getAudioSize() {
        return audioSize;
    }

    
    public String toString() {
        StringBuffer b = new StringBuffer(128);
        b.append("[InputResult (inputmode=");
        b.append(inputmode).append(") ");
        if (utterance != null) {
            for(int i = 0; i < utterance.length; i++) {
                b.append("(utterance[").append(i).append("]=");
                b.append(utterance[i]);
                b.append(") ");
            }
        }
        if (interpret != null) {
            for(int i = 0; i < interpret.length; i++) {
                b.append("(interpret[").append(i).append("]=");
                if (interpret[i] != null) {
                    b.append(interpret[i].substring(0, Math.min(30, interpret[i].length()))).append(".....");
                }
                b.append(") ");
            }
        }
        if (confidence != null) {
            for(int i = 0; i < confidence.length; i++) {
                b.append("(confidence[").append(i).append("]=");
                b.append(confidence[i]);
                b.append(") ");
            }
        }
        b.append("audioURI(").append(audioURI).append(") "); 
        b.append("audioDuration(").append(audioDuration).append(") ");
        b.append("audioSize(").append(audioSize).append(") ");
        b.append("grammar(").append(grammarSourceNode).append(") ");
        b.append(']');
        return b.toString();
    }
    
    
    private final static Float CONFIDENT = new Float(1.0f);
    
}
