/*
 * Bundles the outcome of a transfer for return through the Result hierarchy. The constructor
 * stores call duration, input mode, utterance and audio recording details, and the package-private
 * getters return each value unchanged.
 */
package com.ibm.vxi.intp;

/**
* A Result object for passing back information about transfer results
*
*/
final class TransferResult extends Result
{
	
	private Long duration ;
	private String utterance ; 
	private String inputmode;
	
	private String audioURI;
	private Integer audioDuration;
	private Integer audioSize;

	public TransferResult(Node node, 
                          long duration,
                          String inputmode,
                          String utterance,
                          Object aux,
			  String audioURI,
			  Integer audioDuration,
			  Integer audioSize)
	{
		// The result code 1008 and the aux object are stored by the Result base class, not here.
		super(node, (short) 1008, aux) ;
		// The primitive duration is boxed once so that getDuration returns a Long, like the other
		// boxed fields.
		this.duration = new Long(duration) ;
		this.inputmode = inputmode;
		this.utterance = utterance ;

		this.audioURI = audioURI;
		this.audioDuration = audioDuration;
		this.audioSize = audioSize;
	}

	Long getDuration()
	{
		return duration ;
	}

	String getUtterance()
	{
		return utterance ;
	}

	String getInputMode()
	{
		return inputmode;
	}

	String getAudioURI()
	{
		return audioURI;
	}

	Integer getAudioDuration()
	{
		return audioDuration;
	}

	Integer getAudioSize()
	{
		return audioSize;
	}
}
