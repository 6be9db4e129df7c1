package com.ibm.voice.server.vc.nlsml;

public class NLSMLInput {

    //
    // constant values for the input Mode
    //
    public final static int MODE_SPEECH = 1;
	public final static int MODE_DTMF = 2;
	
	//
	// Accessor to question if we had a Nomatch error condition.
	//
	public boolean isNomatch() { return nomatch; }

	//
	// Accessor to question if we had a Noinput error condition.
	//
	
	public boolean isNoinput() { return noinput; }
	
	//
	// Accessor to get the start time of when input was received.
	//
	public String getTimestampStart() { return timestampStart; }
	
	//
	// Accessor to the end timestamp for the matching content. 
	//
	public String getTimestampEnd() { return timestampEnd; }	
	
	// Accessor to the confidence level.
	public float getConfidence() { return confidence; }

	// Accessor for the actual matching content
	public String getContent()   { return content; }
	
	// Accessor for the input mode
	public int getMode() { return mode; }
	
    // local init
    NLSMLInput() {};
	
    // set methods for the various properties
	void setNoinput(boolean the_noinput) {
		noinput = the_noinput;
	} ;
	
	void setNomatch(boolean the_nomatch) {
		nomatch = the_nomatch;
	} ;
	void setTimestampEnd(String the_timestampEnd) {
		timestampEnd = the_timestampEnd;
	} ;
	void setTimestampStart(String the_timestampStart) {
		timestampStart = the_timestampStart;
	} ;
	void setContent(String the_content) {
		content = the_content;
	} ;
	void setConfidence(float the_confidence) {
		confidence = the_confidence;
	} ;
	void setMode(int the_mode) {
		mode = the_mode;
	} ;
	
    private boolean nomatch = false;
    private boolean noinput = false;
    private String timestampStart = null;
    private String timestampEnd = null;
    private float confidence = (float)1.0;
	private int mode = MODE_SPEECH;
	private String content = null;
	
	} // Input
