/*
 * Holds one interpretation's input, grammar, semantic text and integer confidence, filled by
 * package-level setters and read by public getters; lessThan compares confidences.
 */
package com.ibm.voice.server.vc.nlsml;

public class NLSMLInterpretation {

    public NLSMLInput getInput() { return input; } ;
	public String getSemantic() { return semantic; } ;
    public String getGrammar() { return grammar; } ;
    public int getConfidence() { return confidence; } ;

    NLSMLInterpretation() {};

    void setInput(NLSMLInput the_input) {
		input = the_input;
	} ;
    void setSemantic(String the_semantic) {
		semantic = the_semantic;
	} ;
    void setGrammar(String the_grammar) {
		grammar = the_grammar;
	} ;
    void setConfidence(int the_confidence) {
		confidence = the_confidence;
	} ;

    /* Interpretations are less Than another if their confidence level is lower.*/
    boolean lessThan(NLSMLInterpretation intp) {
		// Strict comparison, so equal confidences give false both ways and neither ranks lower.
		if (confidence < intp.getConfidence()) {
			return true;
		} else {
			return false;
		}
	} ;

    private NLSMLInput input = null;
    private String grammar = null;
    private String semantic = null;
	/**
	 * Stays 100 unless setConfidence changes it.
	 */
	private int confidence = 100;
} // Interpretation
