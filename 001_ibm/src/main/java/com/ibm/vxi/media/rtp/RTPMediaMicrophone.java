package com.ibm.vxi.media.rtp;

import com.ibm.voice.server.media.codec.Codec;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * RTPMediaMicrophone handles capturing speech audio signal from microphone.
 * 
 */
public class RTPMediaMicrophone {
    private AudioFormat        microphoneFormat = new AudioFormat(
                                                       AudioFormat.Encoding.PCM_SIGNED, 
                                                       8000.0F, 16, 1, 2, 8000.0F, false);
    private TargetDataLine     microphoneLine   = null;
    private AudioInputStream   audioStream      = null;
    private RTPMediaModel      model            = null;

    /**
     * 
     * @param model
     *            RTPMedia model object that this audio capture device belongs
     *            to.
     */
    public RTPMediaMicrophone(RTPMediaModel model) {
        try {
            this.model = model;

            initMicrophoneLine();
            
        } catch (Exception e) {
            System.out
                    .println("Fatal error! RTPMicrophone encountered error openning capturing data line, reason = "
                            + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 
     * @param byteArray1
     *            byte array holding the data.
     * @param offset
     *            offset to start copying into.
     * @param length
     *            length to copy.
     * @param codecFormat
     *            Audio format
     * @return number of bytes, copied into by this method.
     */
    public int captureAudio(byte[] byteArray1, int offset, int length,
            int codecFormat) {
        int returnNumBytes = 0;
        
        if(audioStream == null) {
            return 0;
        }
        
        try {

            // 16-bit samples take two bytes each, so read twice as many bytes.
            byte[] tempByteArray = new byte[length * 2];
            int tempNumBytes = audioStream.read(tempByteArray, 0,
                    tempByteArray.length);

            // Compressing the 16-bit linear audio data byte array to 8-bits
            // codecFormat.
            returnNumBytes = Codec.getCodec(codecFormat).compress16to8(
                    tempByteArray, 0, tempNumBytes, byteArray1, offset, length);

        } catch (Exception e) {
            System.out
                    .println("Warning! RTPMicrophone encountered error capturing audio data, reason = "
                            + e.getMessage());
            e.printStackTrace();
        }

        return returnNumBytes;
    }

	static Class targetDataLineClass; 
	private void initMicrophoneLine() throws LineUnavailableException {
		if(microphoneLine != null) {
			return;
		}

		Class targetLineClass = targetDataLineClass;
		if (targetLineClass == null) {
			try {
				targetLineClass = Class.forName("javax.sound.sampled.TargetDataLine");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			targetDataLineClass = targetLineClass;
		}
		DataLine.Info info = new DataLine.Info(targetLineClass, microphoneFormat);
	    try {
	      microphoneLine = (TargetDataLine) AudioSystem.getLine(info);
	      microphoneLine.open(microphoneFormat, model.getMicrophoneBufferSize());
	      microphoneLine.start();
	      microphoneLine.open(microphoneFormat, microphoneLine.getBufferSize());
	      audioStream = new AudioInputStream(microphoneLine);
	    } catch (LineUnavailableException e) {
			System.out
			.println("unable to get a line for the microphone");
			e.printStackTrace();
			System.exit(1);
	    }	    	    	    

	}    

}
