package com.ibm.vxi.intp;

import com.ibm.vxi.srvc.aud.RecordInfo;

/**
 * a Result object for the <record> element.
 */
final class RecordResult extends Result {
	/**
	 * Constructor
	 * 
	 * @param lnode the VXML record node.
	 * @param info the recording data.
	 * @param termchar the termchar value, if any.
	 * @param utterance the utterance data, if any.
	 * @param confidence the confidence data, if any.
	 * @param resdata the xml document with the embedded interpreter results.
	 * @param recordingURI the URI of the recording, if specified.
	 * @param recordingDuration the duration of the recording, if specified.
	 * @param recordingSize the size of the recording, if specified.
	 */
	RecordResult(final Node lnode,
                 final RecordInfo info,
                 final String termchar,
                 final String utterance,
                 final String confidence,
                 final String resdata,
                 final String recordingURI,
                 final Integer recordingDuration,
                 final Integer recordingSize) {
		super(lnode, RECORD_RESULT, resdata);
		duration = new Long(info.getDuration());
		size = new Integer(info.getSize());
		maxtime = new Boolean(info.isMaxTime());
		this.termchar = termchar;
		this.utterance = utterance;
		this.confidence = confidence;
		this.audioURI = recordingURI;
        this.audioDuration = recordingDuration;
        this.audioSize = recordingSize;
	}

	/**
	 * Get the duration value.
	 * 
	 * @return the duration value, or <code>null</code> if not set.
	 */
	Long getDuration() {
		return duration;
	}

	/**
	 * Get the size value.
	 * 
	 * @return the size value, or <code>null</code> if not set.
	 */
	Integer getSize() {
		return size;
	}

	/**
	 * is this a max time event
	 * 
	 * @return <code>true</code> if the event was converted to a max time.
	 */
	Boolean isMaxtime() {
		return maxtime;
	}
	
	/**
	 * Get the termchar data.
	 * 
	 * @return the termchar value.
	 */
	String getTermchar() {
		return termchar;
	}

	/**
	 * Get the utterance data, if any.
	 * 
	 * @return the utterance data or <code>null</code>.
	 */
	String getUtterance() {
		return utterance;
	}

	/**
	 * Get the confidence data, if any.
	 * 
	 * @return the confidence data or <code>null</code>.
	 */
	String getConfidence() {
		return confidence;
	}
	
	/**
	 * Get the URI of the recording, if any.
	 * 
	 * @return the URI of the recording or <code>null</code>.
	 */
	String getAudioURI() {
		return audioURI;
	}
	
	/**
	 * Get the recording duration, if any.
	 * 
	 * @return the duration of the recording or <code>null</code>.
	 */
	Integer getAudioDuration() {
		return audioDuration;
	}

	/**
	 * Get the recording size, if any.
	 * 
	 * @return the size of the recording or <code>null</code>.
	 */
	Integer getAudioSize() {
		return audioSize;
	}

	/**
	 * return the <record> used for this result
	 */
	public Node getMatched() {
		return node;
	}

	/** the recorded duration in milliseconds */
	private Long duration;

	/** the recorded size in octets */
	private Integer size;

	/** flag for max vs min reached */
	private Boolean maxtime;

	/** the termchar value */
	private String termchar;

	/** the utterance data */
	private String utterance;

	/** the confidence data */
	private String confidence;
	
	/** the URI of the recorded audio */
	private String audioURI;
	
	/** the duration of the recorded audio */
	private Integer audioDuration;
	
	/** the size of the recorded audio */
	private Integer audioSize;

}
