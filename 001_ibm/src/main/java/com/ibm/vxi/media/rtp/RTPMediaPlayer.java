package com.ibm.vxi.media.rtp;

import com.ibm.voice.server.media.codec.Codec;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Accesses an audio file and provides the audio input data to the RTP sender.
 * 
 * MediaPlayer makes use of the Java sound API to provide the audio data from
 * a .wav file which is specified by the startPlayback method of the
 * RTPMediaModel.  It calls methods in RTPMediaModel to inform it of the current
 * playback state.  It is up to the implementor to determine when to set
 * isPlaying to false.  In this sample this is done when there are no more 
 * audio frames to read from the sound file.
 */
public class RTPMediaPlayer {
	
	// G.711 specifies 8-bit data to be transmitted at 8000 samples per second
	// the data is then encoded using either A-law or (more common) U-law
	// The sound file is converted to 16 bit 8 kHz mono signed PCM before
	// it is compressed.
	private AudioFormat inputFormat = 
	    new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0F, 16, 1, (16/8), 8000.0F, false);

	private AudioInputStream audioStream = null;
	
	private RTPMediaModel model = null;
	
	/**
	 * Creates an instance of RTPMediaPlayer
	 * @param model model that this instance of RTPMediaPlayer is associated
	 * with
	 */
	public RTPMediaPlayer(RTPMediaModel model){
	    this.model = model;
	}
	
	/**
	 * Plays the specified audio file.
	 * @param fileName name of the audio file to play
	 * @throws IOException
	 */
	public void play(String fileName) throws IOException {
		try {
			AudioInputStream previous = audioStream;
			audioStream = null;
			if (previous != null) {
			    previous.close();
			}

			AudioInputStream rawStream = AudioSystem.getAudioInputStream(new File(fileName));

			try {
			    audioStream = AudioSystem.getAudioInputStream(inputFormat, rawStream);
			} catch (RuntimeException re) {
			    rawStream.close();
			    throw re;
			}
		} catch (Exception e){
		    model.setPromptMessage("Fatal error! RTPMediaPlayer encountered error opening the audio file, reason = " + e.getMessage());
		    e.printStackTrace();
		}
	}

	/**
	 * Reads a buffer of 16 bit PCM audio data and calls the appropriate codec
	 * to compress it to 8 bit data.
	 * @param data byte array to receive the compressed audio data
	 * @param offset offset within the array at which to place the audio data
	 * @param length maximum number of bytes to place in the data array
	 * @param codec type of compression codec to use when compressing the audio
	 * @return number of bytes in the data array which contain audio data
	 */
	public int captureAudio(byte[] data, int offset, int length, int codec){
	    int byteCaptured = 0;

		if( audioStream != null ) {
		    try {
				// read 16 bit PCM audio data from the audio input stream
				int b16Length = length * 2;
				byte[] b16Data = new byte[b16Length];
			    
				int n = audioStream.read(b16Data,0,b16Data.length);
				if(n <= 0){
				    AudioInputStream finished = this.audioStream;
				    this.audioStream = null;	// destroys audio stream

				    this.model.setAudioPlaybackComplete();
				    this.model.setPromptMessage("Audio playback is completed.");
				    finished.close();
				}
	
				// b16 to b8
				Codec c = Codec.getCodec(codec);
			    byteCaptured = c.compress16to8(b16Data, 0, n, data, offset, length); 

		    }catch(Exception e){
			System.out.println("Warning! RTPMicrophone encountered error capturing audio data, reason = " + e.getMessage());
			e.printStackTrace();	
		    }
		}			
		
		return byteCaptured;
	}
}
